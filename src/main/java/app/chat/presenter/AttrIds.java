/*
 * Holds a single compile-time int constant named attr.
 */
package app.chat.presenter;

public final class AttrIds {
    public static final int attr = 2130771980;
}
