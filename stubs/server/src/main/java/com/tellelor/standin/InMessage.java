package com.tellelor.standin;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Stand-in game server: a command received from the client. The header is the inline name
 * (byte -length, then the name) or a two-byte id from CommandCode.txt; an unknown id becomes its
 * decimal text, as in the client. Every value read is also kept in {@link #fields()}.
 */
public class InMessage {
    private final String code;
    private final byte[] payload;
    private final ByteBuffer in;
    private final List<Object> fields = new ArrayList<>();

    private InMessage(String code, byte[] bytes, int offset) {
        this.code = code;
        payload = Arrays.copyOfRange(bytes, offset, bytes.length);
        in = ByteBuffer.wrap(payload);
    }

    static InMessage decode(byte[] bytes, Map<Integer, String> commandCodes) {
        if (bytes[0] < 0)
            return new InMessage(new String(bytes, 1, -bytes[0], StandardCharsets.ISO_8859_1), bytes, 1 - bytes[0]);
        int id = (bytes[0] << 8) | (bytes[1] & 0xff);
        return new InMessage(commandCodes.getOrDefault(id, String.valueOf(id)), bytes, 2);
    }

    public String code() {
        return code;
    }

    /**
     * The bytes after the header.
     */
    public byte[] payload() {
        return payload;
    }

    /**
     * The values read so far, in order: Byte, Short, Long, String or byte[].
     */
    public List<Object> fields() {
        return fields;
    }

    byte readByte() {
        return keep(in.get());
    }

    short readShort() {
        return keep(in.getShort());
    }

    long readLong() {
        return keep(in.getLong());
    }

    String readAscii() {
        byte[] b = new byte[in.get() & 0xff];
        in.get(b);
        return keep(new String(b, StandardCharsets.ISO_8859_1));
    }

    String readString() {
        char[] c = new char[in.getShort()];
        for (int i = 0; i < c.length; i++)
            c[i] = in.getChar();
        return keep(new String(c));
    }

    int readInt() {
        return keep(in.getInt());
    }

    /**
     * Int length, then one byte a char.
     */
    String readLongAscii() {
        byte[] b = new byte[in.getInt()];
        in.get(b);
        return keep(new String(b, StandardCharsets.ISO_8859_1));
    }

    private <T> T keep(T value) {
        fields.add(value);
        return value;
    }

    /**
     * A short length, then the bytes.
     */
    byte[] readBytes() {
        byte[] b = new byte[in.getShort()];
        in.get(b);
        return keep(b);
    }

    /**
     * Whether fields remain after those read.
     */
    boolean hasMore() {
        return in.hasRemaining();
    }
}
