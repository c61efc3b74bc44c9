/*
 * Holds two public int constants, first and second, for layout lookups.
 */
package app.resids;

/**
 * Layout resource ids.
 */
public final class LayoutResIds {
    public static final int first = 2131558452;
    public static final int second = 2131558453;
}
