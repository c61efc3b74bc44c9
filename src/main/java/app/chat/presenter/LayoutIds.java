/*
 * Holds one int field for each generated layout resource id, each copied from the matching
 * R.layout field, so other code can name a layout through this class. The class is final and has
 * only static fields.
 */
package app.chat.presenter;

/**
 * Aliases generated layout ids; values change with the R class.
 */
public final class LayoutIds {
    public static final int layoutMain = R.layout.activity_main;
    /**
     * Despite its name, layoutItem points at the input_view layout, not at an item row.
     */
    public static final int layoutItem = R.layout.input_view;
    public static final int listDialog = R.layout.list_dialog;
    public static final int listItem = R.layout.list_item;
    public static final int agreementDialog = R.layout.agreement_dialog;
    public static final int settingActivity = R.layout.setting_activity;
    public static final int dialogFeedback = R.layout.dialog_feedback;
    public static final int confirmDialog = R.layout.confirm_dialog;
    public static final int activityFindOtherUser = R.layout.activity_find_other_user;
    public static final int itemOtherUser = R.layout.item_other_user;
    public static final int activityReportedUser = R.layout.activity_reported_user;
    public static final int itemReportedUser = R.layout.item_reported_user;
    /**
     * Field names mix camelCase and snake_case, so a layout's alias cannot always be guessed from
     * its resource name.
     */
    public static final int dialog_send_mail = R.layout.dialog_send_mail;
    public static final int pointTransfer = R.layout.point_transfer;
    public static final int dialogReport = R.layout.dialog_report;
    public static final int dialogPhoneVerify = R.layout.dialog_phone_verify;
    /**
     * A and C hold the ids of the layouts named a and c.
     */
    public static final int A = R.layout.a;
    public static final int C = R.layout.c;
    public static final int itemChatRow = R.layout.item_chat_row;
    public static final int activity_chatting = R.layout.activity_chatting;
    public static final int activity_room = R.layout.activity_room;
    public static final int dialog_facetalk_description = R.layout.dialog_facetalk_description;
    public static final int dialog_voicetalk_description = R.layout.dialog_voicetalk_description;
    public static final int item_message_other_typing = R.layout.item_message_other_typing;
    /**
     * Because each value is read from R.layout, it follows whatever id the R class assigns.
     */
    public static final int layout_attach_view = R.layout.layout_attach_view;
}
