// Stand-in: buffer di lettura protobuf-nano (lp), che passa a com.google.protobuf.nano.CodedInputByteBufferNano.
package com.google.android.gms.b;

import com.google.protobuf.nano.CodedInputByteBufferNano;

import java.io.IOException;

public final class lp {

    interface Read<T> {
        T run() throws IOException;
    }

    final CodedInputByteBufferNano in;

    public lp(CodedInputByteBufferNano in) {
        this.in = in;
    }

    static <T> T call(Read<T> read) throws lw {
        try {
            return read.run();
        } catch (lw e) {
            throw e;
        } catch (IOException e) {
            throw new lw(e.getMessage());
        }
    }

    /** readTag */
    public int a() throws lw {
        return call(in::readTag);
    }

    /** readMessage */
    public void a(lx message) throws lw {
        call(() -> {
            in.readMessage(message);
            return null;
        });
    }

    /** readFloat */
    public float c() throws lw {
        return call(in::readFloat);
    }

    /** pushLimit */
    public int c(int byteLimit) throws lw {
        return call(() -> in.pushLimit(byteLimit));
    }

    /** readInt64 */
    public long d() throws lw {
        return call(in::readInt64);
    }

    /** popLimit */
    public void d(int oldLimit) {
        in.popLimit(oldLimit);
    }

    /** readInt64 */
    public long e() throws lw {
        return call(in::readInt64);
    }

    /** rewindToPosition */
    public void e(int position) {
        in.rewindToPosition(position);
    }

    /** readInt32 */
    public int f() throws lw {
        return call(in::readInt32);
    }

    /** readBool */
    public boolean g() throws lw {
        return call(in::readBool);
    }

    /** readString */
    public String h() throws lw {
        return call(in::readString);
    }

    /** readRawVarint32 */
    public int k() throws lw {
        return call(in::readRawVarint32);
    }

    /** getBytesUntilLimit */
    public int o() {
        return in.getBytesUntilLimit();
    }

    /** getPosition */
    public int q() {
        return in.getPosition();
    }
}
