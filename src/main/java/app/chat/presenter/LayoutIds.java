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
}
