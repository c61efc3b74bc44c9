/*
 * Holds three public int constants, first to third, for string lookups.
 */
package app.resids;

/**
 * String resource ids.
 */
public final class TextResIds {
    public static final int first = 2131886188;
    public static final int second = 2131886189;
    public static final int third = 2131886417;
}
