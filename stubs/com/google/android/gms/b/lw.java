// Stand-in: eccezione di parsing protobuf-nano (lw), come InvalidProtocolBufferNanoException.
package com.google.android.gms.b;

import java.io.IOException;

public class lw extends IOException {

    public lw(String message) {
        super(message);
    }
}
