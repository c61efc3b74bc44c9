/*
 * Holds one compile-time int constant named style.
 */
package app.chat.presenter;

public final class StyleIds {
    public static final int style = 2131820544;
}
