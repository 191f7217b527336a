package com.tellelor.standin;

import okio.ByteString;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Stand-in game server: a command sent to the client, always with the inline-name header (byte
 * -length, then the name), which the client reads whatever its CommandCode.txt holds. Integers are
 * big-endian; ascii = length byte + one byte a char; str = short length + UTF-16 chars.
 */
class OutMessage {
    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    private final DataOutputStream out = new DataOutputStream(bytes);

    OutMessage(String code) throws IOException {
        out.writeByte(-code.length());
        out.writeBytes(code);
    }

    OutMessage writeByte(int v) throws IOException {
        out.writeByte(v);
        return this;
    }

    OutMessage writeShort(int v) throws IOException {
        out.writeShort(v);
        return this;
    }

    OutMessage writeInt(int v) throws IOException {
        out.writeInt(v);
        return this;
    }

    OutMessage writeLong(long v) throws IOException {
        out.writeLong(v);
        return this;
    }

    OutMessage writeAscii(String s) throws IOException {
        out.writeByte(s.length());
        out.writeBytes(s);
        return this;
    }

    OutMessage writeString(String s) throws IOException {
        out.writeShort(s.length());
        out.writeChars(s);
        return this;
    }

    OutMessage writeAsciiArray(String... a) throws IOException {
        out.writeShort(a.length);
        for (String s : a)
            writeAscii(s);
        return this;
    }

    /**
     * Short length, then the bytes.
     */
    OutMessage writeBytes(byte[] b) throws IOException {
        out.writeShort(b.length);
        out.write(b);
        return this;
    }

    /**
     * Int length, then one byte a char.
     */
    OutMessage writeLongAscii(String s) throws IOException {
        out.writeInt(s.length());
        out.writeBytes(s);
        return this;
    }

    ByteString toByteString() {
        return ByteString.of(bytes.toByteArray());
    }

}
