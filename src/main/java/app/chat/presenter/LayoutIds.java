package app.chat.presenter;

/**
 * Aliases generated layout ids; values change with the R class.
 */
public final class LayoutIds {
    public static final int layoutMain = R.layout.activity_main;
    public static final int layoutItem = R.layout.input_view;
    public static final int listDialog = R.layout.list_dialog;
    public static final int listItem = R.layout.list_item;
    public static final int agreementDialog = R.layout.agreement_dialog;
    // settings, FAQ and feedback, premium, account
    public static final int settingActivity = R.layout.setting_activity;
    public static final int dialogFeedback = R.layout.dialog_feedback;
    public static final int confirmDialog = R.layout.confirm_dialog;
    // chat rows, sending, media
    public static final int itemChatRow = R.layout.item_chat_row;
}
