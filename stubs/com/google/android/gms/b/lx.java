// Stand-in: base dei messaggi protobuf-nano di Play services (lx), che passa a com.google.protobuf.nano.MessageNano.
package com.google.android.gms.b;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.MessageNano;

import java.io.IOException;

public abstract class lx extends MessageNano {

    /** Dimensione serializzata in cache, -1 se da calcolare */
    protected volatile int S = -1;

    /** writeTo: i campi noti li scrivono le sottoclassi */
    public void a(lq output) throws lq.a {
    }

    /** computeSerializedSize */
    protected int b() {
        return 0;
    }

    /** mergeFrom */
    public abstract lx b(lp input) throws IOException;

    @Override
    public int getCachedSize() {
        if (S < 0) {
            getSerializedSize();
        }
        return S;
    }

    @Override
    public int getSerializedSize() {
        S = b();
        return S;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        a(new lq(output));
    }

    @Override
    public MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
        return b(new lp(input));
    }
}
