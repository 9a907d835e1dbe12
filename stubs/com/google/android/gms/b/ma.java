// Stand-in: helper del wire format protobuf-nano (ma), che passano a com.google.protobuf.nano.WireFormatNano.
package com.google.android.gms.b;

import com.google.protobuf.nano.WireFormatNano;

public final class ma {

    public static final long[] b = WireFormatNano.EMPTY_LONG_ARRAY;

    /** parseUnknownField: salta il campo sconosciuto, false sul tag di fine gruppo */
    public static boolean a(lp input, int tag) throws lw {
        return lp.call(() -> WireFormatNano.parseUnknownField(input.in, tag));
    }

    /** getRepeatedFieldArrayLength */
    public static int b(lp input, int tag) throws lw {
        return lp.call(() -> WireFormatNano.getRepeatedFieldArrayLength(input.in, tag));
    }
}
