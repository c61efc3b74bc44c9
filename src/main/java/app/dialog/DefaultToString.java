/*
 * A label function that renders any value with String.valueOf, giving "null" for null;
 * ListDialogFragment falls back to it.
 */
package app.dialog;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class DefaultToString extends Lambda<String> implements Function1<Object, String> {
    public static final DefaultToString INSTANCE = new DefaultToString();

    DefaultToString() {
        super(1);
    }

    @Override
    public final String invoke(Object obj) {
        return String.valueOf(obj);
    }
}
