/*
 * Holds the theme value that SheetFragment applies when inflating its content view.
 */
package app.chat.presenter;

public final class ThemeIds {
    public static final int theme = 2131951626;
}
