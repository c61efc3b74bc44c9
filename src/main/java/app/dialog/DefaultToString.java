package app.dialog;

import oc.l_2;

import pc.i_2;

/**
 * Default label via String.valueOf, so a null item shows as "null".
 */
final class DefaultToString extends i_2 implements l_2<Object, String> {
    public static final DefaultToString INSTANCE = new DefaultToString();

    DefaultToString() {
        super(1);
    }

    @Override
    public final String a(Object obj) {
        return String.valueOf(obj);
    }
}
