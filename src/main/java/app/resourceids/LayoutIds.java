package app.resourceids;

/**
 * Aliases generated layout ids; values change with the R class.
 */
public final class LayoutIds {
    public static final int layoutMain = R.layout.activity_main;
    public static final int layoutItem = R.layout.input_view;
}
