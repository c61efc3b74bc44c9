package app.chat.presenter;

/**
 * Menu resources shown as titled action lists (ActionMenuDialog); values follow the R class.
 */
public final class MenuTitleIds {
    // users
    public static final int findUserMenuTitle = R.menu.find_user_menu;
    public static final int reportedUserMenuTitle = R.menu.reported_user_menu;
}
