// Stand-in: helper interni protobuf-nano (lv), che passano a com.google.protobuf.nano.InternalNano.
package com.google.android.gms.b;

import com.google.protobuf.nano.InternalNano;

public final class lv {

    /** Lock per l'inizializzazione pigra degli array vuoti */
    public static final Object a = InternalNano.LAZY_INIT_LOCK;

    public static boolean a(long[] first, long[] second) {
        return InternalNano.equals(first, second);
    }

    public static boolean a(Object[] first, Object[] second) {
        return InternalNano.equals(first, second);
    }

    public static int a(long[] data) {
        return InternalNano.hashCode(data);
    }

    public static int a(Object[] data) {
        return InternalNano.hashCode(data);
    }
}
