// Stand-in: eccezione di parsing protobuf-nano (lw), che passa a InvalidProtocolBufferNanoException.
package com.google.android.gms.b;

import com.google.protobuf.nano.InvalidProtocolBufferNanoException;

public class lw extends InvalidProtocolBufferNanoException {

    public lw(String message) {
        super(message);
    }
}
