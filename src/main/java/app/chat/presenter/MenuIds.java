package app.chat.presenter;

/**
 * Aliases generated menu ids; values follow the R class.
 */
public final class MenuIds {
    public static final int menu_copy = R.menu.menu_copy;
    public static final int menu_chatting = R.menu.menu_chatting;
    public static final int menu_room = R.menu.menu_room;
}
