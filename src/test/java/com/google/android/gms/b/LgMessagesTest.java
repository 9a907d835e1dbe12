/*
 * Checks that the nano protobuf classes in lg encode to, and decode from, exact wire-format bytes.
 * The cases are a message with a nested one, a packed repeated field, an unknown field and a
 * truncated buffer. Each tag byte is the field number shifted left three bits plus the wire type,
 * so 8 is field 1 varint and 18 is field 2 length-delimited.
 */
package com.google.android.gms.b;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;

import org.junit.Test;

import java.util.Arrays;

public class LgMessagesTest {

    @Test
    public void scalarAndNestedFieldsEncodeToWireFormatAndDecodeEqual() throws Exception {
        lg.a message = new lg.a();
        message.a = 150;
        message.b = new lg.f();
        message.b.a = new long[]{1L, 300L};
        message.d = Boolean.TRUE;

        // 150 needs two varint bytes, 0x96 then 1, because 150 = 22 + 128. 300 becomes 0xAC 2 the
        // same way, and the nested bytes 8, 1, 8, 0xAC, 2 give the length 5.
        byte[] bytes = MessageNano.toByteArray(message);
        // 1: varint 150; 2: messaggio di 5 byte (1: 1, 1: 300); 4: true
        assertArrayEquals(new byte[]{8, (byte) 0x96, 1, 18, 5, 8, 1, 8, (byte) 0xAC, 2, 32, 1}, bytes);

        lg.a decoded = MessageNano.mergeFrom(new lg.a(), bytes);
        assertEquals(message, decoded);
        assertEquals(null, decoded.c);
    }

    @Test
    public void packedRepeatedFieldDecodes() throws Exception {
        // campo 1 packed (tag 10) con 3, 270, 86942; campo 2 non packed (tag 16) con 7
        byte[] packed = {10, 6, 3, (byte) 0x8E, 2, (byte) 0x9E, (byte) 0xA7, 5, 16, 7};
        // Field 1 is packed: 6 bytes hold 3, then 270 (0x8E 2), then 86942 (0x9E 0xA7 5). Field 2
        // arrives unpacked under tag 16.
        lg.f decoded = MessageNano.mergeFrom(new lg.f(), packed);
        assertArrayEquals(new long[]{3L, 270L, 86942L}, decoded.a);
        assertArrayEquals(new long[]{7L}, decoded.b);
        // Re-encoding need not give the same bytes, so the round trip compares decoded messages.
        assertEquals(decoded, MessageNano.mergeFrom(new lg.f(), MessageNano.toByteArray(decoded)));
    }

    @Test
    public void unknownFieldIsSkipped() throws Exception {
        // campo 9 stringa sconosciuto tra due campi noti di lg.c
        byte[] bytes = {10, 1, 'x', 74, 2, 'z', 'z', 24, 5};
        // Tag 74 is field 9, length-delimited, so its 2 bytes are skipped and field 3 (tag 24)
        // still decodes.
        lg.c decoded = MessageNano.mergeFrom(new lg.c(), bytes);
        assertEquals("x", decoded.a);
        assertEquals(Long.valueOf(5), decoded.c);
    }

    @Test
    public void truncatedMessageFailsWithParseError() throws Exception {
        lg.a message = new lg.a();
        message.b = new lg.f();
        message.b.a = new long[]{1L, 300L};
        byte[] bytes = MessageNano.toByteArray(message);
        // Dropping the last 2 bytes leaves the nested length 5 with only 3 bytes behind it, so
        // decoding must fail.
        byte[] truncated = Arrays.copyOf(bytes, bytes.length - 2);
        assertThrows(InvalidProtocolBufferNanoException.class, () -> MessageNano.mergeFrom(new lg.a(), truncated));
    }
}
