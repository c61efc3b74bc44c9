package app.chat.presenter;

/**
 * Each constant aliases a generated id; values follow the R class.
 */
public final class ViewIds {
    public static final int inputId = R.id.input_edit_text;
    public static final int buttonId = R.id.input_button;
    public static final int imageId = R.id.detail_image;
    public static final int listId = R.id.list_view;
    public static final int header = R.id.header;
    public static final int footer = R.id.footer;
    public static final int policyText = R.id.policy_text;
    public static final int agreeButton = R.id.agree_button;
    // users, mail, points, report, gender, nickname, phone verify
    public static final int avatarImage = R.id.avatar_image;
    public static final int nicknameText = R.id.nickname_text;
    public static final int countryText = R.id.country_text;
    public static final int signedAtText = R.id.signed_at_text;
    public static final int editTextNickname = R.id.edit_text_nickname;
    public static final int otherUserList = R.id.other_user_list;
    public static final int bulkMessageButton = R.id.bulk_message_button;
    public static final int searchPropertyLayout = R.id.search_property_layout;
    public static final int searchPropertyText = R.id.search_property_text;
    public static final int reportedUserList = R.id.reported_user_list;
    public static final int menuSendMail = R.id.menu_send_mail;
    public static final int menuBlock = R.id.menu_block;
    public static final int menuReport = R.id.menu_report;
    public static final int text_view_title = R.id.text_view_title;
    public static final int text_view_point = R.id.text_view_point;
    public static final int edit_text_content = R.id.edit_text_content;
    public static final int button_cancel = R.id.button_cancel;
    public static final int button_send = R.id.button_send;
    public static final int buttonCancel = R.id.button_cancel;
    public static final int textViewPointBalance = R.id.text_view_point_balance;
    public static final int editTextPointAmount = R.id.edit_text_point_amount;
    public static final int buttonTransfer = R.id.button_transfer;
    public static final int radioGroupReason = R.id.radio_group_reason;
    public static final int radioButtonReasonFirst = R.id.radio_button_reason_first;
    public static final int radioButtonReasonSecond = R.id.radio_button_reason_second;
    public static final int radioButtonDirect = R.id.radio_button_direct;
    public static final int radioButtonReasonFourth = R.id.radio_button_reason_fourth;
    public static final int radioButtonReasonFifth = R.id.radio_button_reason_fifth;
    public static final int editTextReason = R.id.edit_text_reason;
    public static final int buttonReport = R.id.button_report;
    public static final int editTextPhoneNumber = R.id.edit_text_phone_number;
    public static final int buttonSendCode = R.id.button_send_code;
    public static final int editTextVerifyCode = R.id.edit_text_verify_code;
    public static final int textTimer = R.id.text_timer;
    public static final int buttonVerify = R.id.button_verify;
    public static final int D2 = R.id.D2;
    public static final int y2 = R.id.y2;
    public static final int x2 = R.id.x2;
    public static final int E2 = R.id.E2;
    public static final int B2 = R.id.B2;
    public static final int A2 = R.id.A2;
    public static final int C2 = R.id.C2;
    public static final int h4 = R.id.h4;
    public static final int f3 = R.id.f3;
    public static final int p1 = R.id.p1;
    public static final int e3 = R.id.e3;
    public static final int n4 = R.id.n4;
    public static final int v3 = R.id.v3;
    public static final int J = R.id.J;
    public static final int K = R.id.K;
    public static final int G = R.id.G;
    public static final int Y = R.id.Y;
    public static final int v = R.id.v;
    public static final int u = R.id.u;
}
