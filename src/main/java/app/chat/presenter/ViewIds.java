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
    // settings, FAQ and feedback, premium, account
    public static final int switchAlarm = R.id.switch_alarm;
    public static final int switchSearch = R.id.switch_search;
    public static final int switchRoomAccept = R.id.switch_room_accept;
    public static final int switchAskGender = R.id.switch_ask_gender;
    public static final int switchVibration = R.id.switch_vibration;
    public static final int switchTheme = R.id.switch_theme;
    public static final int switchSendByEnter = R.id.switch_send_by_enter;
    public static final int textAppVersion = R.id.text_app_version;
    public static final int layoutLanguage = R.id.layout_language;
    public static final int textLanguage = R.id.text_language;
    public static final int textBlockedUsers = R.id.text_blocked_users;
    public static final int textDeleteAccount = R.id.text_delete_account;
    public static final int textReportedUsers = R.id.text_reported_users;
    public static final int textPrivacyPolicy = R.id.text_privacy_policy;
    public static final int textEula = R.id.text_eula;
    public static final int textAutoGreeting = R.id.text_auto_greeting;
    public static final int textPremium = R.id.text_premium;
    public static final int layoutEmpty1 = R.id.layout_empty1;
    public static final int layoutEmpty2 = R.id.layout_empty2;
    public static final int layoutEmpty3 = R.id.layout_empty3;
    public static final int layoutEmpty4 = R.id.layout_empty4;
    public static final int layoutEmpty6 = R.id.layout_empty6;
    public static final int layoutEmpty7 = R.id.layout_empty7;
    public static final int layoutAvatar = R.id.layout_avatar;
    public static final int editTextFeedback = R.id.edit_text_feedback;
    public static final int buttonSend = R.id.button_send;
    public static final int buttonCancel = R.id.button_cancel;
    public static final int buttonYes = R.id.button_yes;
    public static final int buttonNo = R.id.button_no;
}
