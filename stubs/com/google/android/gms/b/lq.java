// Stand-in: buffer di scrittura protobuf-nano (lq), che passa a com.google.protobuf.nano.CodedOutputByteBufferNano.
package com.google.android.gms.b;

import com.google.protobuf.nano.CodedOutputByteBufferNano;

import java.io.IOException;

public final class lq {

    /** Spazio esaurito nel buffer (OutOfSpaceException) */
    public static class a extends IOException {
        public a(String message) {
            super(message);
        }
    }

    interface Write {
        void run() throws IOException;
    }

    private final CodedOutputByteBufferNano out;

    public lq(CodedOutputByteBufferNano out) {
        this.out = out;
    }

    private static void call(Write write) throws a {
        try {
            write.run();
        } catch (IOException e) {
            throw new a(e.getMessage());
        }
    }

    /** writeInt64 */
    public void a(int field, long value) throws a {
        call(() -> out.writeInt64(field, value));
    }

    /** writeInt64 */
    public void b(int field, long value) throws a {
        call(() -> out.writeInt64(field, value));
    }

    /** writeInt32 */
    public void a(int field, int value) throws a {
        call(() -> out.writeInt32(field, value));
    }

    /** writeBool */
    public void a(int field, boolean value) throws a {
        call(() -> out.writeBool(field, value));
    }

    /** writeFloat */
    public void a(int field, float value) throws a {
        call(() -> out.writeFloat(field, value));
    }

    /** writeString */
    public void a(int field, String value) throws a {
        call(() -> out.writeString(field, value));
    }

    /** writeMessage */
    public void a(int field, lx value) throws a {
        call(() -> out.writeMessage(field, value));
    }

    /** computeInt32Size */
    public static int b(int field, int value) {
        return CodedOutputByteBufferNano.computeInt32Size(field, value);
    }

    /** computeBoolSize */
    public static int b(int field, boolean value) {
        return CodedOutputByteBufferNano.computeBoolSize(field, value);
    }

    /** computeFloatSize */
    public static int b(int field, float value) {
        return CodedOutputByteBufferNano.computeFloatSize(field, value);
    }

    /** computeStringSize */
    public static int b(int field, String value) {
        return CodedOutputByteBufferNano.computeStringSize(field, value);
    }

    /** computeMessageSize */
    public static int c(int field, lx value) {
        return CodedOutputByteBufferNano.computeMessageSize(field, value);
    }

    /** computeInt64Size */
    public static int d(int field, long value) {
        return CodedOutputByteBufferNano.computeInt64Size(field, value);
    }

    /** computeInt64SizeNoTag */
    public static int d(long value) {
        return CodedOutputByteBufferNano.computeInt64SizeNoTag(value);
    }
}
