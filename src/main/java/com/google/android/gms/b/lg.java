/*
 * Declares nano protobuf message classes nested in lg: d holds a list of e, e holds scalar fields
 * plus lists of b, g and a, b holds a list of c, and a holds two f messages. Every class follows
 * the same lifecycle: the constructor calls clear, mergeFrom appends decoded wire data, and
 * writeTo emits set fields in field-number order. computeSerializedSize must count exactly the
 * bytes writeTo emits. A null boxed field means absent and is neither written nor counted. The
 * emptyArray caches give the zero-length defaults that clear assigns to list fields.
 */
package com.google.android.gms.b;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * Acts only as a namespace for the message classes; it declares no methods of its own, and each
 * nested class is implicitly public and static.
 */
public interface lg {

    /**
     * Holds two repeated int64 lists, field 1 in a and field 2 in b. mergeFrom accepts both the
     * unpacked form, one tag per value, and the packed form, one length-delimited block; writeTo
     * only produces the unpacked form.
     */
    final class f extends MessageNano {
        /**
         * After clear this is the shared zero-length long array rather than null, though every
         * method below still tolerates null.
         */
        public long[] a; // long
        public long[] b; // long

        /**
         * Calling clear here means a new instance starts with empty lists and a stale size cache,
         * the same state a reused instance reaches through clear.
         */
        public f() {
            clear();
        }

        /**
         * Returns this so calls can be chained, as in new f().clear().mergeFrom(input). mergeFrom
         * only appends, so clear is how a reused instance starts from empty.
         */
        public f clear() {
            a = WireFormatNano.EMPTY_LONG_ARRAY;
            b = WireFormatNano.EMPTY_LONG_ARRAY;
            // A value of -1 marks the cached size as stale, so the next
            // MessageNano.getSerializedSize call recomputes it through computeSerializedSize.
            cachedSize = -1;
            return this;
        }

        /**
         * Writes each value under its own tag, 8 for field 1 and 16 for field 2, in array order. A
         * negative long is sign-extended and costs ten varint bytes.
         */
        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            // A null or empty list writes nothing, so an empty list and an absent one give
            // identical bytes.
            if (a != null && a.length > 0) {
                for (int i = 0; i < a.length; i++) {
                    output.writeInt64(1, a[i]);
                }
            }
            if (b != null && b.length > 0) {
                for (int i = 0; i < b.length; i++) {
                    output.writeInt64(2, b[i]);
                }
            }
            // The base class contribution follows the declared fields.
            super.writeTo(output);
        }

        /**
         * The result must equal the exact byte count writeTo emits, because callers such as
         * MessageNano.toByteArray size their output buffer from it; a mismatch makes serialization
         * fail or leave bytes unused.
         */
        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (a != null && a.length > 0) {
                int dataSize = 0;
                for (int i = 0; i < a.length; i++) {
                    // The NoTag variant counts only the varint bytes of the value: 1 costs one
                    // byte, 300 costs two, and any negative value costs ten.
                    dataSize += CodedOutputByteBufferNano.computeInt64SizeNoTag(a[i]);
                }
                size += dataSize;
                // Tags 8 and 16 both fit in one varint byte, so each element adds exactly one tag
                // byte. For example, a = {1, 300} gives dataSize 1 + 2 = 3, plus 2 tag bytes, for
                // 5 in all.
                size += 1 * a.length;
            }
            if (b != null && b.length > 0) {
                int dataSize = 0;
                for (int i = 0; i < b.length; i++) {
                    dataSize += CodedOutputByteBufferNano.computeInt64SizeNoTag(b[i]);
                }
                size += dataSize;
                // The constant 1 depends on the field number staying at 15 or below; a higher
                // number needs a two-byte tag and this term would undercount.
                size += 1 * b.length;
            }
            return size;
        }

        /**
         * Reads tags until readTag returns 0 or an unknown tag cannot be skipped, dispatching each
         * known tag to its field. Decoded values are appended to whatever the lists already hold,
         * and the method returns this.
         */
        public f mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                // readTag yields 0 at the end of the buffer or of the current pushed limit, which
                // is how a nested read stops at its length prefix.
                if (tag == 0) {
                    break;
                }
                // Tag 8 is field 1 with wire type 0, a single unpacked varint.
                if (tag == 8) {
                    // The library counts the run of consecutive tag-8 entries starting at this one
                    // and then rewinds, so the whole run fits in one allocation instead of one per
                    // value.
                    int length8 = WireFormatNano.getRepeatedFieldArrayLength(input, 8);
                    // Existing values survive: the new array has room for the old length plus the
                    // run.
                    int len8 = a == null ? 0 : a.length;
                    long[] numBuf8 = new long[length8 + len8];
                    if (len8 != 0) {
                        System.arraycopy(a, 0, numBuf8, 0, len8);
                    }
                    int idx8 = len8;
                    // Every value except the last is followed by readTag, which consumes the next
                    // entry's tag; the count guarantees that tag is 8. For example, with 2
                    // existing values and a run of 3, the buffer has 5 slots, indices 2 and 3 are
                    // filled here, and index 4 is filled below.
                    while (idx8 < numBuf8.length - 1) {
                        numBuf8[idx8] = input.readInt64();
                        input.readTag();
                        idx8++;
                    }
                    // The run always contains the current entry, so length8 is at least 1 and idx8
                    // is a valid slot. The tag after the last value is left unread for the outer
                    // loop to dispatch.
                    numBuf8[idx8] = input.readInt64();
                    a = numBuf8;
                } else if (tag == 10) {
                    // packed values: count them first, then rewind and read them into the array
                    int limit10 = input.pushLimit(input.readRawVarint32());
                    // Tag 10 is field 1 with wire type 2, the packed form. The pushed limit
                    // confines the reads to the declared byte length, and the saved position lets
                    // the counting pass rewind.
                    int pos10 = input.getPosition();
                    int cnt10 = 0;
                    // The counting pass decodes values only to learn how many there are. For
                    // example, a 3-byte block holding 1 (one byte) and 300 (two bytes) gives cnt10
                    // = 2.
                    while (input.getBytesUntilLimit() > 0) {
                        input.readInt64();
                        cnt10++;
                    }
                    // Going back to the block start lets the second pass decode the same values
                    // into the sized array.
                    input.rewindToPosition(pos10);
                    int len10 = a == null ? 0 : a.length;
                    long[] numBuf10 = new long[cnt10 + len10];
                    if (len10 != 0) {
                        System.arraycopy(a, 0, numBuf10, 0, len10);
                    }
                    int idx10 = len10;
                    // Packed values share one tag, so no readTag is needed between them; this loop
                    // reads exactly cnt10 values.
                    while (idx10 < numBuf10.length) {
                        numBuf10[idx10] = input.readInt64();
                        idx10++;
                    }
                    a = numBuf10;
                    // The enclosing limit must be restored after the block, or the outer loop
                    // would see the end of the block as the end of the message.
                    input.popLimit(limit10);
                } else if (tag == 16) {
                    // Tag 16 is field 2 as a single varint; the handling matches tag 8 but appends
                    // to b.
                    int length16 = WireFormatNano.getRepeatedFieldArrayLength(input, 16);
                    int len16 = b == null ? 0 : b.length;
                    long[] numBuf16 = new long[length16 + len16];
                    if (len16 != 0) {
                        System.arraycopy(b, 0, numBuf16, 0, len16);
                    }
                    int idx16 = len16;
                    // Each value but the last consumes the following tag-16 tag, for the same
                    // reason as in the field 1 run.
                    while (idx16 < numBuf16.length - 1) {
                        numBuf16[idx16] = input.readInt64();
                        input.readTag();
                        idx16++;
                    }
                    numBuf16[idx16] = input.readInt64();
                    b = numBuf16;
                } else if (tag == 18) {
                    // packed values: count them first, then rewind and read them into the array
                    int limit18 = input.pushLimit(input.readRawVarint32());
                    // Tag 18 is field 2 in packed form; the count, rewind and fill passes match
                    // tag 10 but grow b.
                    int pos18 = input.getPosition();
                    int cnt18 = 0;
                    while (input.getBytesUntilLimit() > 0) {
                        input.readInt64();
                        cnt18++;
                    }
                    input.rewindToPosition(pos18);
                    int len18 = b == null ? 0 : b.length;
                    long[] numBuf18 = new long[cnt18 + len18];
                    if (len18 != 0) {
                        System.arraycopy(b, 0, numBuf18, 0, len18);
                    }
                    int idx18 = len18;
                    while (idx18 < numBuf18.length) {
                        numBuf18[idx18] = input.readInt64();
                        idx18++;
                    }
                    b = numBuf18;
                    input.popLimit(limit18);
                } else if (!WireFormatNano.parseUnknownField(input, tag)) {
                    break;
                }
            }
            return this;
        }

        /**
         * Two instances are equal when both are f and each list matches through
         * InternalNano.equals; hashCode below mixes the same two fields.
         */
        @Override
        public boolean equals(Object other) {
            if (other == this) {
                return true;
            }
            if (!(other instanceof f)) {
                return false;
            }
            f typed = (f) other;
            if (!InternalNano.equals(a, typed.a)) {
                return false;
            }
            if (!InternalNano.equals(b, typed.b)) {
                return false;
            }
            return true;
        }

        /**
         * Starts at 17, folds in the class name hash, then multiplies by 31 before adding each
         * field's hash. Arithmetic overflow wraps silently in int.
         */
        @Override
        public int hashCode() {
            int hash = 17;
            hash = 31 * hash + getClass().getName().hashCode();

            hash = 31 * hash + InternalNano.hashCode(a);

            hash = 31 * hash + InternalNano.hashCode(b);

            return hash;
        }
    }

    /**
     * Holds an int32 at field 1, two nested f messages at fields 2 and 3, and a bool at field 4;
     * each is null when absent.
     */
    final class a extends MessageNano {
        /**
         * Caches the shared zero-length array for emptyArray; volatile makes the double-checked
         * locking there publish the array correctly.
         */
        private static volatile a[] e;
        public Integer a; // int32
        public f b; // message
        public f c; // message
        public Boolean d; // bool

        /**
         * The first call creates the array under the library-wide lock, and later calls return the
         * same instance without locking. A zero-length array has no slots to change, so one
         * instance serves every caller.
         */
        public static a[] emptyArray() {
            if (e == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    // The second check inside the lock stops two threads that both passed the
                    // first check from creating two arrays.
                    if (e == null) {
                        e = new a[0];
                    }
                }
            }
            return e;
        }

        public a() {
            clear();
        }

        public a clear() {
            // Null marks each field absent, so writeTo and computeSerializedSize skip it.
            a = null;
            b = null;
            c = null;
            d = null;
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (a != null) {
                // An int32 is written as a varint, and a negative value is sign-extended to ten
                // bytes.
                output.writeInt32(1, a.intValue());
            }
            if (b != null) {
                // Writes the tag, then a length prefix, then the nested f bytes.
                output.writeMessage(2, b);
            }
            if (c != null) {
                output.writeMessage(3, c);
            }
            if (d != null) {
                output.writeBool(4, d.booleanValue());
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (a != null) {
                // Counts tag plus varint: a = 1 costs 2 bytes, while a = -1 costs 11.
                size += CodedOutputByteBufferNano.computeInt32Size(1, a.intValue());
            }
            if (b != null) {
                // Covers the tag, the length varint and the nested message's own serialized size.
                size += CodedOutputByteBufferNano.computeMessageSize(2, b);
            }
            if (c != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(3, c);
            }
            if (d != null) {
                // A bool always costs two bytes, one tag byte and one payload byte.
                size += CodedOutputByteBufferNano.computeBoolSize(4, d.booleanValue());
            }
            return size;
        }

        /**
         * Scalar fields take the last value seen if a tag repeats. Nested messages merge, as
         * described below.
         */
        public a mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                if (tag == 0) {
                    break;
                }
                if (tag == 8) {
                    a = input.readInt32();
                } else if (tag == 18) {
                    // The f is created only on first sight, so a second tag-18 entry merges into
                    // the same f and appends to its lists instead of replacing it.
                    if (b == null) {
                        b = new f();
                    }
                    // readMessage reads the length prefix and limits the nested parse to those
                    // bytes, so the nested loop ends at tag 0.
                    input.readMessage(b);
                } else if (tag == 26) {
                    if (c == null) {
                        c = new f();
                    }
                    input.readMessage(c);
                } else if (tag == 32) {
                    d = input.readBool();
                } else if (!WireFormatNano.parseUnknownField(input, tag)) {
                    break;
                }
            }
            return this;
        }

        /**
         * A null field matches only a null field; non-null fields compare through their own
         * equals, which for b and c is f.equals.
         */
        @Override
        public boolean equals(Object other) {
            if (other == this) {
                return true;
            }
            if (!(other instanceof a)) {
                return false;
            }
            a typed = (a) other;
            if (a == null) {
                if (typed.a != null) {
                    return false;
                }
            } else {
                if (!a.equals(typed.a)) {
                    return false;
                }
            }

            if (b == null) {
                if (typed.b != null) {
                    return false;
                }
            } else {
                if (!b.equals(typed.b)) {
                    return false;
                }
            }

            if (c == null) {
                if (typed.c != null) {
                    return false;
                }
            } else {
                if (!c.equals(typed.c)) {
                    return false;
                }
            }

            if (d == null) {
                if (typed.d != null) {
                    return false;
                }
            } else {
                if (!d.equals(typed.d)) {
                    return false;
                }
            }

            return true;
        }

        /**
         * A null field multiplies the running hash by 31 and adds nothing. For example, an
         * all-null instance hashes to 31^4 times (31 * 17 + class name hash), with int overflow.
         */
        @Override
        public int hashCode() {
            int hash = 17;
            hash = 31 * hash + getClass().getName().hashCode();

            if (a == null) {
                hash = 31 * hash;
            } else {
                hash = 31 * hash + a.hashCode();
            }

            if (b == null) {
                hash = 31 * hash;
            } else {
                hash = 31 * hash + b.hashCode();
            }

            if (c == null) {
                hash = 31 * hash;
            } else {
                hash = 31 * hash + c.hashCode();
            }

            if (d == null) {
                hash = 31 * hash;
            } else {
                hash = 31 * hash + d.hashCode();
            }

            return hash;
        }
    }

    /**
     * Holds strings at fields 1 and 2, an int64 at field 3 and a float at field 4; each is null
     * when absent.
     */
    final class c extends MessageNano {
        /**
         * Shared zero-length array cache, filled by emptyArray at the end of this class and used
         * as the default list in b.
         */
        private static volatile c[] e;
        public String a; // string
        public String b; // string
        public Long c; // int64
        public Float d; // float

        public c() {
            clear();
        }

        public c clear() {
            a = null;
            b = null;
            c = null;
            d = null;
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (a != null) {
                // Strings go on the wire as a length prefix followed by their UTF-8 bytes.
                output.writeString(1, a);
            }
            if (b != null) {
                output.writeString(2, b);
            }
            if (c != null) {
                output.writeInt64(3, c.longValue());
            }
            if (d != null) {
                // A float uses wire type 5, a fixed four bytes, rather than a varint.
                output.writeFloat(4, d.floatValue());
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (a != null) {
                // The count uses the UTF-8 byte length, not the char count, so "é" contributes two
                // payload bytes, not one.
                size += CodedOutputByteBufferNano.computeStringSize(1, a);
            }
            if (b != null) {
                size += CodedOutputByteBufferNano.computeStringSize(2, b);
            }
            if (c != null) {
                size += CodedOutputByteBufferNano.computeInt64Size(3, c.longValue());
            }
            if (d != null) {
                // A float always costs five bytes, one tag byte plus four payload bytes, whatever
                // its value.
                size += CodedOutputByteBufferNano.computeFloatSize(4, d.floatValue());
            }
            return size;
        }

        public c mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                if (tag == 0) {
                    break;
                }
                // Tag 10 is field 1 with wire type 2 (length-delimited), as strings require.
                if (tag == 10) {
                    a = input.readString();
                } else if (tag == 18) {
                    b = input.readString();
                } else if (tag == 24) {
                    c = input.readInt64();
                } else if (tag == 37) {
                    d = input.readFloat();
                } else if (!WireFormatNano.parseUnknownField(input, tag)) {
                    break;
                }
            }
            return this;
        }

        /**
         * Float.equals compares bit patterns, so NaN equals NaN here while 0.0f and -0.0f differ.
         */
        @Override
        public boolean equals(Object other) {
            if (other == this) {
                return true;
            }
            if (!(other instanceof c)) {
                return false;
            }
            c typed = (c) other;
            if (a == null) {
                if (typed.a != null) {
                    return false;
                }
            } else {
                if (!a.equals(typed.a)) {
                    return false;
                }
            }

            if (b == null) {
                if (typed.b != null) {
                    return false;
                }
            } else {
                if (!b.equals(typed.b)) {
                    return false;
                }
            }

            if (c == null) {
                if (typed.c != null) {
                    return false;
                }
            } else {
                if (!c.equals(typed.c)) {
                    return false;
                }
            }

            if (d == null) {
                if (typed.d != null) {
                    return false;
                }
            } else {
                if (!d.equals(typed.d)) {
                    return false;
                }
            }

            return true;
        }

        /**
         * Field order here fixes the hash value; reordering the steps changes every hash without
         * changing equality.
         */
        @Override
        public int hashCode() {
            int hash = 17;
            hash = 31 * hash + getClass().getName().hashCode();

            if (a == null) {
                hash = 31 * hash;
            } else {
                hash = 31 * hash + a.hashCode();
            }

            if (b == null) {
                hash = 31 * hash;
            } else {
                hash = 31 * hash + b.hashCode();
            }

            if (c == null) {
                hash = 31 * hash;
            } else {
                hash = 31 * hash + c.hashCode();
            }

            if (d == null) {
                hash = 31 * hash;
            } else {
                hash = 31 * hash + d.hashCode();
            }

            return hash;
        }

        /**
         * Called from b.clear, so the first clear of any b creates this array.
         */
        public static c[] emptyArray() {
            if (e == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (e == null) {
                        e = new c[0];
                    }
                }
            }
            return e;
        }
    }

    /**
     * Holds a list of c at field 1, a string at field 2, int64 values at fields 3 and 4, and an
     * int32 at field 5.
     */
    final class b extends MessageNano {
        /**
         * Cache for emptyArray, used by e.clear as the default for its b list.
         */
        private static volatile b[] f;
        public c[] a; // message[]
        public String b; // string
        public Long c_3; // int64
        public Long d; // int64
        public Integer e; // int32

        public b() {
            clear();
        }

        public b clear() {
            // The default is the shared zero-length array; mergeFrom never writes into it and
            // instead replaces a with a new array.
            a = c.emptyArray();
            b = null;
            c_3 = null;
            d = null;
            e = null;
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            // Null elements are skipped here and in computeSerializedSize alike, which keeps the
            // two counts equal; such elements vanish on a round trip rather than coming back as
            // null.
            if (a != null && a.length > 0) {
                for (int i = 0; i < a.length; i++) {
                    c element = a[i];
                    if (element != null) {
                        output.writeMessage(1, element);
                    }
                }
            }
            if (b != null) {
                output.writeString(2, b);
            }
            if (c_3 != null) {
                output.writeInt64(3, c_3.longValue());
            }
            if (d != null) {
                output.writeInt64(4, d.longValue());
            }
            if (e != null) {
                output.writeInt32(5, e.intValue());
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (a != null && a.length > 0) {
                for (int i = 0; i < a.length; i++) {
                    c element = a[i];
                    if (element != null) {
                        // Each element adds its tag byte, its length varint and its own size.
                        size += CodedOutputByteBufferNano.computeMessageSize(1, element);
                    }
                }
            }
            if (b != null) {
                size += CodedOutputByteBufferNano.computeStringSize(2, b);
            }
            if (c_3 != null) {
                size += CodedOutputByteBufferNano.computeInt64Size(3, c_3.longValue());
            }
            if (d != null) {
                size += CodedOutputByteBufferNano.computeInt64Size(4, d.longValue());
            }
            if (e != null) {
                size += CodedOutputByteBufferNano.computeInt32Size(5, e.intValue());
            }
            return size;
        }

        public b mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                if (tag == 0) {
                    break;
                }
                // Tag 10 is field 1, one length-delimited c per entry. Repeated messages are never
                // packed, so each element carries its own tag.
                if (tag == 10) {
                    // The run count includes this entry, so the loops below fill at least one
                    // slot.
                    int length10 = WireFormatNano.getRepeatedFieldArrayLength(input, 10);
                    int len10 = a == null ? 0 : a.length;
                    c[] numBuf10 = new c[length10 + len10];
                    if (len10 != 0) {
                        System.arraycopy(a, 0, numBuf10, 0, len10);
                    }
                    int idx10 = len10;
                    // Each pass builds a fresh c, fills it from the next length-delimited block
                    // and then consumes the following tag-10 tag.
                    while (idx10 < numBuf10.length - 1) {
                        numBuf10[idx10] = new c();
                        input.readMessage(numBuf10[idx10]);
                        input.readTag();
                        idx10++;
                    }
                    // The last element of the run is read without consuming the next tag, leaving
                    // it for the outer loop.
                    numBuf10[idx10] = new c();
                    input.readMessage(numBuf10[idx10]);
                    a = numBuf10;
                } else if (tag == 18) {
                    b = input.readString();
                } else if (tag == 24) {
                    c_3 = input.readInt64();
                } else if (tag == 32) {
                    d = input.readInt64();
                } else if (tag == 40) {
                    e = input.readInt32();
                } else if (!WireFormatNano.parseUnknownField(input, tag)) {
                    break;
                }
            }
            return this;
        }

        @Override
        public boolean equals(Object other) {
            if (other == this) {
                return true;
            }
            if (!(other instanceof b)) {
                return false;
            }
            b typed = (b) other;

            // The c lists compare element by element through InternalNano, which calls each c's
            // equals.
            if (!InternalNano.equals(a, typed.a)) {
                return false;
            }
            if (b == null) {
                if (typed.b != null) {
                    return false;
                }
            } else {
                if (!b.equals(typed.b)) {
                    return false;
                }
            }

            if (c_3 == null) {
                if (typed.c_3 != null) {
                    return false;
                }
            } else {
                if (!c_3.equals(typed.c_3)) {
                    return false;
                }
            }

            if (d == null) {
                if (typed.d != null) {
                    return false;
                }
            } else {
                if (!d.equals(typed.d)) {
                    return false;
                }
            }

            if (e == null) {
                if (typed.e != null) {
                    return false;
                }
            } else {
                if (!e.equals(typed.e)) {
                    return false;
                }
            }

            return true;
        }

        @Override
        public int hashCode() {
            int hash = 17;
            hash = 31 * hash + getClass().getName().hashCode();

            // The list hash comes from InternalNano.hashCode, which matches the element-wise
            // equality above.
            hash = 31 * hash + InternalNano.hashCode(a);

            if (b == null) {
                hash = 31 * hash;
            } else {
                hash = 31 * hash + b.hashCode();
            }

            if (c_3 == null) {
                hash = 31 * hash;
            } else {
                hash = 31 * hash + c_3.hashCode();
            }

            if (d == null) {
                hash = 31 * hash;
            } else {
                hash = 31 * hash + d.hashCode();
            }

            if (e == null) {
                hash = 31 * hash;
            } else {
                hash = 31 * hash + e.hashCode();
            }

            return hash;
        }

        /**
         * The pattern matches a.emptyArray: a lazy single creation under the shared lock.
         */
        public static b[] emptyArray() {
            if (f == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (f == null) {
                        f = new b[0];
                    }
                }
            }
            return f;
        }
    }

    /**
     * Holds an int64 at field 1, strings at fields 2 and 3, an int64 at field 4 and a float at
     * field 5.
     */
    final class g extends MessageNano {
        /**
         * Cache for emptyArray, used by e.clear as the default for its g list.
         */
        private static volatile g[] f;
        public Long a; // int64
        public String b; // string
        public String c; // string
        public Long d; // int64
        public Float e; // float

        public g() {
            clear();
        }

        public g clear() {
            a = null;
            b = null;
            c = null;
            d = null;
            e = null;
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (a != null) {
                output.writeInt64(1, a.longValue());
            }
            if (b != null) {
                output.writeString(2, b);
            }
            if (c != null) {
                output.writeString(3, c);
            }
            if (d != null) {
                output.writeInt64(4, d.longValue());
            }
            if (e != null) {
                // Field 5 is a fixed32 float, so its wire size never depends on the value.
                output.writeFloat(5, e.floatValue());
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (a != null) {
                size += CodedOutputByteBufferNano.computeInt64Size(1, a.longValue());
            }
            if (b != null) {
                size += CodedOutputByteBufferNano.computeStringSize(2, b);
            }
            if (c != null) {
                size += CodedOutputByteBufferNano.computeStringSize(3, c);
            }
            if (d != null) {
                size += CodedOutputByteBufferNano.computeInt64Size(4, d.longValue());
            }
            if (e != null) {
                // Always five bytes, one tag byte and four payload bytes.
                size += CodedOutputByteBufferNano.computeFloatSize(5, e.floatValue());
            }
            return size;
        }

        public g mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                if (tag == 0) {
                    break;
                }
                // Tag 8 is field 1 as a varint, read as a 64-bit value.
                if (tag == 8) {
                    a = input.readInt64();
                } else if (tag == 18) {
                    b = input.readString();
                } else if (tag == 26) {
                    c = input.readString();
                } else if (tag == 32) {
                    d = input.readInt64();
                } else if (tag == 45) {
                    e = input.readFloat();
                } else if (!WireFormatNano.parseUnknownField(input, tag)) {
                    break;
                }
            }
            return this;
        }

        /**
         * Float comparison for e follows Float.equals bit semantics, the same as in c.
         */
        @Override
        public boolean equals(Object other) {
            if (other == this) {
                return true;
            }
            if (!(other instanceof g)) {
                return false;
            }
            g typed = (g) other;
            if (a == null) {
                if (typed.a != null) {
                    return false;
                }
            } else {
                if (!a.equals(typed.a)) {
                    return false;
                }
            }

            if (b == null) {
                if (typed.b != null) {
                    return false;
                }
            } else {
                if (!b.equals(typed.b)) {
                    return false;
                }
            }

            if (c == null) {
                if (typed.c != null) {
                    return false;
                }
            } else {
                if (!c.equals(typed.c)) {
                    return false;
                }
            }

            if (d == null) {
                if (typed.d != null) {
                    return false;
                }
            } else {
                if (!d.equals(typed.d)) {
                    return false;
                }
            }

            if (e == null) {
                if (typed.e != null) {
                    return false;
                }
            } else {
                if (!e.equals(typed.e)) {
                    return false;
                }
            }

            return true;
        }

        @Override
        public int hashCode() {
            int hash = 17;
            hash = 31 * hash + getClass().getName().hashCode();

            if (a == null) {
                hash = 31 * hash;
            } else {
                hash = 31 * hash + a.hashCode();
            }

            if (b == null) {
                hash = 31 * hash;
            } else {
                hash = 31 * hash + b.hashCode();
            }

            if (c == null) {
                hash = 31 * hash;
            } else {
                hash = 31 * hash + c.hashCode();
            }

            if (d == null) {
                hash = 31 * hash;
            } else {
                hash = 31 * hash + d.hashCode();
            }

            if (e == null) {
                hash = 31 * hash;
            } else {
                hash = 31 * hash + e.hashCode();
            }

            return hash;
        }

        /**
         * Returns the shared zero-length g array, creating it only on the first call.
         */
        public static g[] emptyArray() {
            if (f == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (f == null) {
                        f = new g[0];
                    }
                }
            }
            return f;
        }
    }

    /**
     * Holds the largest field set: scalars and strings at field numbers 1 to 28, lists of b, g and
     * a at fields 2, 3 and 29, with no field at 15 or 27.
     */
    final class e extends MessageNano {
        /**
         * Cache for emptyArray, which d.clear uses as its default list.
         */
        private static volatile e[] B;
        /**
         * List of a messages at field 29, written last because it has the highest field number.
         */
        public a[] A; // message[]
        public Integer a_4; // int32
        public b[] b_3; // message[]
        public g[] c; // message[]
        public Long d; // int64
        public Long e; // int64
        public Long f; // int64
        /**
         * Field 26, so although it is declared with the low-numbered fields, writeTo emits it
         * after y.
         */
        public Long g_2; // int64
        public Long h; // int64
        public String i; // string
        public String j; // string
        public String k; // string
        public String l; // string
        public Integer m; // int32
        public String n; // string
        public String o; // string
        public String p; // string
        public Long q; // int64
        public Long r; // int64
        public String s; // string
        public Boolean t; // bool
        public String u; // string
        public Long v; // int64
        public Integer w; // int32
        public String x; // string
        public String y; // string
        public Boolean z; // bool

        public e() {
            clear();
        }

        public e clear() {
            a_4 = null;
            // Each list field starts as its class's shared empty array, so the first clear also
            // initializes those caches.
            b_3 = b.emptyArray();
            c = g.emptyArray();
            d = null;
            e = null;
            f = null;
            g_2 = null;
            h = null;
            i = null;
            j = null;
            k = null;
            l = null;
            m = null;
            n = null;
            o = null;
            p = null;
            q = null;
            r = null;
            s = null;
            t = null;
            u = null;
            v = null;
            w = null;
            x = null;
            y = null;
            z = null;
            // The order of resets here has no effect, since every assignment is independent.
            A = a.emptyArray();
            cachedSize = -1;
            return this;
        }

        /**
         * Emits fields in ascending field-number order, not declaration order, so g_2 (26) comes
         * after y (25). Numbers 15 and 27 are never written.
         */
        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (a_4 != null) {
                output.writeInt32(1, a_4.intValue());
            }
            if (b_3 != null && b_3.length > 0) {
                // The int i declared in this loop shadows the String field i, which is why the
                // field is written as this.i further down.
                for (int i = 0; i < b_3.length; i++) {
                    b element = b_3[i];
                    if (element != null) {
                        output.writeMessage(2, element);
                    }
                }
            }
            if (c != null && c.length > 0) {
                for (int i = 0; i < c.length; i++) {
                    g element = c[i];
                    if (element != null) {
                        output.writeMessage(3, element);
                    }
                }
            }
            if (d != null) {
                output.writeInt64(4, d.longValue());
            }
            if (e != null) {
                output.writeInt64(5, e.longValue());
            }
            if (f != null) {
                output.writeInt64(6, f.longValue());
            }
            if (h != null) {
                output.writeInt64(7, h.longValue());
            }
            // this.i is the String field, written with tag 8 << 3 | 2.
            if (this.i != null) {
                output.writeString(8, this.i);
            }
            if (j != null) {
                output.writeString(9, j);
            }
            if (k != null) {
                output.writeString(10, k);
            }
            if (l != null) {
                output.writeString(11, l);
            }
            if (m != null) {
                output.writeInt32(12, m.intValue());
            }
            if (n != null) {
                output.writeString(13, n);
            }
            if (o != null) {
                output.writeString(14, o);
            }
            if (p != null) {
                // Field 16 needs a two-byte tag (130), which computeStringSize accounts for on its
                // side.
                output.writeString(16, p);
            }
            if (q != null) {
                output.writeInt64(17, q.longValue());
            }
            if (r != null) {
                output.writeInt64(18, r.longValue());
            }
            if (s != null) {
                output.writeString(19, s);
            }
            if (t != null) {
                output.writeBool(20, t.booleanValue());
            }
            if (u != null) {
                output.writeString(21, u);
            }
            if (v != null) {
                output.writeInt64(22, v.longValue());
            }
            if (w != null) {
                output.writeInt32(23, w.intValue());
            }
            if (x != null) {
                output.writeString(24, x);
            }
            if (y != null) {
                output.writeString(25, y);
            }
            if (g_2 != null) {
                output.writeInt64(26, g_2.longValue());
            }
            if (z != null) {
                // Field 28, after which only the list of a at field 29 remains.
                output.writeBool(28, z.booleanValue());
            }
            if (A != null && A.length > 0) {
                for (int i = 0; i < A.length; i++) {
                    a element = A[i];
                    if (element != null) {
                        output.writeMessage(29, element);
                    }
                }
            }
            super.writeTo(output);
        }

        /**
         * Each branch must mirror the matching branch of writeTo, with the same null checks and
         * element skipping, or the total will not match the bytes written.
         */
        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (a_4 != null) {
                size += CodedOutputByteBufferNano.computeInt32Size(1, a_4.intValue());
            }
            if (b_3 != null && b_3.length > 0) {
                for (int i = 0; i < b_3.length; i++) {
                    b element = b_3[i];
                    if (element != null) {
                        size += CodedOutputByteBufferNano.computeMessageSize(2, element);
                    }
                }
            }
            if (c != null && c.length > 0) {
                for (int i = 0; i < c.length; i++) {
                    g element = c[i];
                    if (element != null) {
                        size += CodedOutputByteBufferNano.computeMessageSize(3, element);
                    }
                }
            }
            if (d != null) {
                size += CodedOutputByteBufferNano.computeInt64Size(4, d.longValue());
            }
            if (e != null) {
                size += CodedOutputByteBufferNano.computeInt64Size(5, e.longValue());
            }
            if (f != null) {
                size += CodedOutputByteBufferNano.computeInt64Size(6, f.longValue());
            }
            if (h != null) {
                size += CodedOutputByteBufferNano.computeInt64Size(7, h.longValue());
            }
            if (this.i != null) {
                size += CodedOutputByteBufferNano.computeStringSize(8, this.i);
            }
            if (j != null) {
                size += CodedOutputByteBufferNano.computeStringSize(9, j);
            }
            if (k != null) {
                size += CodedOutputByteBufferNano.computeStringSize(10, k);
            }
            if (l != null) {
                size += CodedOutputByteBufferNano.computeStringSize(11, l);
            }
            if (m != null) {
                size += CodedOutputByteBufferNano.computeInt32Size(12, m.intValue());
            }
            if (n != null) {
                size += CodedOutputByteBufferNano.computeStringSize(13, n);
            }
            if (o != null) {
                size += CodedOutputByteBufferNano.computeStringSize(14, o);
            }
            if (p != null) {
                // Field 16 and above cost two tag bytes; computeStringSize derives that from the
                // field number.
                size += CodedOutputByteBufferNano.computeStringSize(16, p);
            }
            if (q != null) {
                size += CodedOutputByteBufferNano.computeInt64Size(17, q.longValue());
            }
            if (r != null) {
                size += CodedOutputByteBufferNano.computeInt64Size(18, r.longValue());
            }
            if (s != null) {
                size += CodedOutputByteBufferNano.computeStringSize(19, s);
            }
            if (t != null) {
                size += CodedOutputByteBufferNano.computeBoolSize(20, t.booleanValue());
            }
            if (u != null) {
                size += CodedOutputByteBufferNano.computeStringSize(21, u);
            }
            if (v != null) {
                size += CodedOutputByteBufferNano.computeInt64Size(22, v.longValue());
            }
            if (w != null) {
                size += CodedOutputByteBufferNano.computeInt32Size(23, w.intValue());
            }
            if (x != null) {
                size += CodedOutputByteBufferNano.computeStringSize(24, x);
            }
            if (y != null) {
                size += CodedOutputByteBufferNano.computeStringSize(25, y);
            }
            if (g_2 != null) {
                size += CodedOutputByteBufferNano.computeInt64Size(26, g_2.longValue());
            }
            if (z != null) {
                size += CodedOutputByteBufferNano.computeBoolSize(28, z.booleanValue());
            }
            if (A != null && A.length > 0) {
                for (int i = 0; i < A.length; i++) {
                    a element = A[i];
                    if (element != null) {
                        size += CodedOutputByteBufferNano.computeMessageSize(29, element);
                    }
                }
            }
            return size;
        }

        /**
         * Tags are full varint values, so fields 16 and up arrive as multi-byte tags that are
         * still compared as plain ints below.
         */
        public e mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                if (tag == 0) {
                    break;
                }
                if (tag == 8) {
                    a_4 = input.readInt32();
                } else if (tag == 18) {
                    // Tag 18 is field 2, one length-delimited b per entry, gathered in one
                    // allocation per consecutive run.
                    int length18 = WireFormatNano.getRepeatedFieldArrayLength(input, 18);
                    int len18 = b_3 == null ? 0 : b_3.length;
                    b[] numBuf18 = new b[length18 + len18];
                    if (len18 != 0) {
                        System.arraycopy(b_3, 0, numBuf18, 0, len18);
                    }
                    int idx18 = len18;
                    // Every element but the last consumes the following tag-18 tag, as in
                    // b.mergeFrom.
                    while (idx18 < numBuf18.length - 1) {
                        numBuf18[idx18] = new b();
                        input.readMessage(numBuf18[idx18]);
                        input.readTag();
                        idx18++;
                    }
                    numBuf18[idx18] = new b();
                    input.readMessage(numBuf18[idx18]);
                    b_3 = numBuf18;
                } else if (tag == 26) {
                    // Tag 26 is field 3, a run of g messages, handled the same way.
                    int length26 = WireFormatNano.getRepeatedFieldArrayLength(input, 26);
                    int len26 = c == null ? 0 : c.length;
                    g[] numBuf26 = new g[length26 + len26];
                    if (len26 != 0) {
                        System.arraycopy(c, 0, numBuf26, 0, len26);
                    }
                    int idx26 = len26;
                    while (idx26 < numBuf26.length - 1) {
                        numBuf26[idx26] = new g();
                        input.readMessage(numBuf26[idx26]);
                        input.readTag();
                        idx26++;
                    }
                    numBuf26[idx26] = new g();
                    input.readMessage(numBuf26[idx26]);
                    c = numBuf26;
                } else if (tag == 32) {
                    d = input.readInt64();
                } else if (tag == 40) {
                    e = input.readInt64();
                } else if (tag == 48) {
                    f = input.readInt64();
                } else if (tag == 56) {
                    h = input.readInt64();
                } else if (tag == 66) {
                    this.i = input.readString();
                } else if (tag == 74) {
                    j = input.readString();
                } else if (tag == 82) {
                    k = input.readString();
                } else if (tag == 90) {
                    l = input.readString();
                } else if (tag == 96) {
                    m = input.readInt32();
                } else if (tag == 106) {
                    n = input.readString();
                } else if (tag == 114) {
                    o = input.readString();
                } else if (tag == 130) {
                    p = input.readString();
                } else if (tag == 136) {
                    q = input.readInt64();
                } else if (tag == 144) {
                    r = input.readInt64();
                } else if (tag == 154) {
                    s = input.readString();
                } else if (tag == 160) {
                    t = input.readBool();
                } else if (tag == 170) {
                    u = input.readString();
                } else if (tag == 176) {
                    v = input.readInt64();
                } else if (tag == 184) {
                    w = input.readInt32();
                } else if (tag == 194) {
                    x = input.readString();
                } else if (tag == 202) {
                    y = input.readString();
                } else if (tag == 208) {
                    g_2 = input.readInt64();
                } else if (tag == 224) {
                    z = input.readBool();
                } else if (tag == 234) {
                    int length234 = WireFormatNano.getRepeatedFieldArrayLength(input, 234);
                    int len234 = A == null ? 0 : A.length;
                    a[] numBuf234 = new a[length234 + len234];
                    if (len234 != 0) {
                        System.arraycopy(A, 0, numBuf234, 0, len234);
                    }
                    int idx234 = len234;
                    // Each a except the last is followed by a consumed tag-234 tag, and the final
                    // element is read after the loop.
                    while (idx234 < numBuf234.length - 1) {
                        numBuf234[idx234] = new a();
                        input.readMessage(numBuf234[idx234]);
                        input.readTag();
                        idx234++;
                    }
                    numBuf234[idx234] = new a();
                    input.readMessage(numBuf234[idx234]);
                    A = numBuf234;
                } else if (!WireFormatNano.parseUnknownField(input, tag)) {
                    break;
                }
            }
            return this;
        }

        /**
         * Checks run in declaration order, with g_2 before h, and stop at the first mismatch; list
         * fields compare element by element through InternalNano.
         */
        @Override
        public boolean equals(Object other) {
            if (other == this) {
                return true;
            }
            if (!(other instanceof e)) {
                return false;
            }
            e typed = (e) other;
            if (a_4 == null) {
                if (typed.a_4 != null) {
                    return false;
                }
            } else {
                if (!a_4.equals(typed.a_4)) {
                    return false;
                }
            }

            if (!InternalNano.equals(b_3, typed.b_3)) {
                return false;
            }
            if (!InternalNano.equals(c, typed.c)) {
                return false;
            }
            if (d == null) {
                if (typed.d != null) {
                    return false;
                }
            } else {
                if (!d.equals(typed.d)) {
                    return false;
                }
            }

            if (e == null) {
                if (typed.e != null) {
                    return false;
                }
            } else {
                if (!e.equals(typed.e)) {
                    return false;
                }
            }

            if (f == null) {
                if (typed.f != null) {
                    return false;
                }
            } else {
                if (!f.equals(typed.f)) {
                    return false;
                }
            }

            if (g_2 == null) {
                if (typed.g_2 != null) {
                    return false;
                }
            } else {
                if (!g_2.equals(typed.g_2)) {
                    return false;
                }
            }

            if (h == null) {
                if (typed.h != null) {
                    return false;
                }
            } else {
                if (!h.equals(typed.h)) {
                    return false;
                }
            }

            if (i == null) {
                if (typed.i != null) {
                    return false;
                }
            } else {
                if (!i.equals(typed.i)) {
                    return false;
                }
            }

            if (j == null) {
                if (typed.j != null) {
                    return false;
                }
            } else {
                if (!j.equals(typed.j)) {
                    return false;
                }
            }

            if (k == null) {
                if (typed.k != null) {
                    return false;
                }
            } else {
                if (!k.equals(typed.k)) {
                    return false;
                }
            }

            if (l == null) {
                if (typed.l != null) {
                    return false;
                }
            } else {
                if (!l.equals(typed.l)) {
                    return false;
                }
            }

            if (m == null) {
                if (typed.m != null) {
                    return false;
                }
            } else {
                if (!m.equals(typed.m)) {
                    return false;
                }
            }

            if (n == null) {
                if (typed.n != null) {
                    return false;
                }
            } else {
                if (!n.equals(typed.n)) {
                    return false;
                }
            }

            if (o == null) {
                if (typed.o != null) {
                    return false;
                }
            } else {
                if (!o.equals(typed.o)) {
                    return false;
                }
            }

            if (p == null) {
                if (typed.p != null) {
                    return false;
                }
            } else {
                if (!p.equals(typed.p)) {
                    return false;
                }
            }

            if (q == null) {
                if (typed.q != null) {
                    return false;
                }
            } else {
                if (!q.equals(typed.q)) {
                    return false;
                }
            }

            if (r == null) {
                if (typed.r != null) {
                    return false;
                }
            } else {
                if (!r.equals(typed.r)) {
                    return false;
                }
            }

            if (s == null) {
                if (typed.s != null) {
                    return false;
                }
            } else {
                if (!s.equals(typed.s)) {
                    return false;
                }
            }

            if (t == null) {
                if (typed.t != null) {
                    return false;
                }
            } else {
                if (!t.equals(typed.t)) {
                    return false;
                }
            }

            if (u == null) {
                if (typed.u != null) {
                    return false;
                }
            } else {
                if (!u.equals(typed.u)) {
                    return false;
                }
            }

            if (v == null) {
                if (typed.v != null) {
                    return false;
                }
            } else {
                if (!v.equals(typed.v)) {
                    return false;
                }
            }

            if (w == null) {
                if (typed.w != null) {
                    return false;
                }
            } else {
                if (!w.equals(typed.w)) {
                    return false;
                }
            }

            if (x == null) {
                if (typed.x != null) {
                    return false;
                }
            } else {
                if (!x.equals(typed.x)) {
                    return false;
                }
            }

            if (y == null) {
                if (typed.y != null) {
                    return false;
                }
            } else {
                if (!y.equals(typed.y)) {
                    return false;
                }
            }

            if (z == null) {
                if (typed.z != null) {
                    return false;
                }
            } else {
                if (!z.equals(typed.z)) {
                    return false;
                }
            }

            if (!InternalNano.equals(A, typed.A)) {
                return false;
            }
            return true;
        }

        /**
         * Mixes fields in declaration order. Changing that order changes hash values but not
         * equality.
         */
        @Override
        public int hashCode() {
            int hash = 17;
            hash = 31 * hash + getClass().getName().hashCode();

            if (a_4 == null) {
                hash = 31 * hash;
            } else {
                hash = 31 * hash + a_4.hashCode();
            }

            hash = 31 * hash + InternalNano.hashCode(b_3);

            hash = 31 * hash + InternalNano.hashCode(c);

            if (d == null) {
                hash = 31 * hash;
            } else {
                hash = 31 * hash + d.hashCode();
            }

            if (e == null) {
                hash = 31 * hash;
            } else {
                hash = 31 * hash + e.hashCode();
            }

            if (f == null) {
                hash = 31 * hash;
            } else {
                hash = 31 * hash + f.hashCode();
            }

            if (g_2 == null) {
                hash = 31 * hash;
            } else {
                hash = 31 * hash + g_2.hashCode();
            }

            if (h == null) {
                hash = 31 * hash;
            } else {
                hash = 31 * hash + h.hashCode();
            }

            if (i == null) {
                hash = 31 * hash;
            } else {
                hash = 31 * hash + i.hashCode();
            }

            if (j == null) {
                hash = 31 * hash;
            } else {
                hash = 31 * hash + j.hashCode();
            }

            if (k == null) {
                hash = 31 * hash;
            } else {
                hash = 31 * hash + k.hashCode();
            }

            if (l == null) {
                hash = 31 * hash;
            } else {
                hash = 31 * hash + l.hashCode();
            }

            if (m == null) {
                hash = 31 * hash;
            } else {
                hash = 31 * hash + m.hashCode();
            }

            if (n == null) {
                hash = 31 * hash;
            } else {
                hash = 31 * hash + n.hashCode();
            }

            if (o == null) {
                hash = 31 * hash;
            } else {
                hash = 31 * hash + o.hashCode();
            }

            if (p == null) {
                hash = 31 * hash;
            } else {
                hash = 31 * hash + p.hashCode();
            }

            if (q == null) {
                hash = 31 * hash;
            } else {
                hash = 31 * hash + q.hashCode();
            }

            if (r == null) {
                hash = 31 * hash;
            } else {
                hash = 31 * hash + r.hashCode();
            }

            if (s == null) {
                hash = 31 * hash;
            } else {
                hash = 31 * hash + s.hashCode();
            }

            if (t == null) {
                hash = 31 * hash;
            } else {
                hash = 31 * hash + t.hashCode();
            }

            if (u == null) {
                hash = 31 * hash;
            } else {
                hash = 31 * hash + u.hashCode();
            }

            if (v == null) {
                hash = 31 * hash;
            } else {
                hash = 31 * hash + v.hashCode();
            }

            if (w == null) {
                hash = 31 * hash;
            } else {
                hash = 31 * hash + w.hashCode();
            }

            if (x == null) {
                hash = 31 * hash;
            } else {
                hash = 31 * hash + x.hashCode();
            }

            if (y == null) {
                hash = 31 * hash;
            } else {
                hash = 31 * hash + y.hashCode();
            }

            if (z == null) {
                hash = 31 * hash;
            } else {
                hash = 31 * hash + z.hashCode();
            }

            // The list of a is mixed last, matching its position in equals.
            hash = 31 * hash + InternalNano.hashCode(A);

            return hash;
        }

        /**
         * Returns the shared zero-length e array that d.clear assigns.
         */
        public static e[] emptyArray() {
            if (B == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (B == null) {
                        B = new e[0];
                    }
                }
            }
            return B;
        }
    }

    /**
     * Wraps a single repeated e list at field 1.
     */
    final class d extends MessageNano {
        /**
         * Defaults to the shared empty e array after clear.
         */
        public e[] a; // message[]

        public d() {
            clear();
        }

        public d clear() {
            a = e.emptyArray();
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            // Null entries are skipped, matching computeSerializedSize below.
            if (a != null && a.length > 0) {
                for (int i = 0; i < a.length; i++) {
                    e element = a[i];
                    if (element != null) {
                        output.writeMessage(1, element);
                    }
                }
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (a != null && a.length > 0) {
                for (int i = 0; i < a.length; i++) {
                    e element = a[i];
                    if (element != null) {
                        size += CodedOutputByteBufferNano.computeMessageSize(1, element);
                    }
                }
            }
            return size;
        }

        /**
         * Appends every run of tag-10 entries, each a length-delimited e, to the existing list.
         * Any other tag is skipped, and an end-group tag stops the parse.
         */
        public d mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                if (tag == 0) {
                    break;
                }
                if (tag == 10) {
                    // Counts the consecutive tag-10 entries from this one, then rewinds so they
                    // fill one new array.
                    int length10 = WireFormatNano.getRepeatedFieldArrayLength(input, 10);
                    int len10 = a == null ? 0 : a.length;
                    e[] numBuf10 = new e[length10 + len10];
                    if (len10 != 0) {
                        System.arraycopy(a, 0, numBuf10, 0, len10);
                    }
                    int idx10 = len10;
                    // Each e but the last is followed by a consumed tag-10 tag.
                    while (idx10 < numBuf10.length - 1) {
                        numBuf10[idx10] = new e();
                        input.readMessage(numBuf10[idx10]);
                        input.readTag();
                        idx10++;
                    }
                    // The final e of the run is read here, leaving the next tag for the outer
                    // loop.
                    numBuf10[idx10] = new e();
                    input.readMessage(numBuf10[idx10]);
                    a = numBuf10;
                } else if (!WireFormatNano.parseUnknownField(input, tag)) {
                    break;
                }
            }
            return this;
        }

        @Override
        public boolean equals(Object other) {
            if (other == this) {
                return true;
            }
            if (!(other instanceof d)) {
                return false;
            }
            d typed = (d) other;

            // The e lists compare element by element, each through e.equals.
            if (!InternalNano.equals(a, typed.a)) {
                return false;
            }
            return true;
        }

        /**
         * Only the class name and the list contribute to the hash.
         */
        @Override
        public int hashCode() {
            int hash = 17;
            hash = 31 * hash + getClass().getName().hashCode();

            hash = 31 * hash + InternalNano.hashCode(a);

            return hash;
        }
    }
}
