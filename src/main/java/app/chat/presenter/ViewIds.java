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
}
