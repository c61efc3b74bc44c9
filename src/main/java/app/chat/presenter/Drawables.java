package app.chat.presenter;

/**
 * Aliases generated drawable ids; values follow the R class.
 */
public final class Drawables {
    // gender select
    public static final int v = R.drawable.v;
    public static final int b = R.drawable.b;
    public static final int u = R.drawable.u;
    public static final int a = R.drawable.a;
    public static final int w = R.drawable.w;
}
