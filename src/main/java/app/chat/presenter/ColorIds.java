package app.chat.presenter;

/**
 * Aliases generated colour ids; values follow the R class.
 */
public final class ColorIds {
    public static final int femaleBorder = R.color.lightPink;
    public static final int femaleBackground = R.color.pink;
    public static final int maleBorder = R.color.lightBlue;
    public static final int maleBackground = R.color.blue;
}
