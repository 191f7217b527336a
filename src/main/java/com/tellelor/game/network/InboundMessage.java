/*
 * Reads a message payload as big-endian primitives and length-prefixed strings, byte arrays and
 * arrays, the counterparts of OutboundMessage's writers. Each read advances a stream that starts
 * just past the command header, and reset rewinds to that point.
 */
package com.tellelor.game.network;

import com.tellelor.util.StreamUtil;
import com.tellelor.util.StringUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;

public class InboundMessage {
    private final String commandCode;
    private final byte[] data;
    /**
     * Stays 0 for messages built from an OutboundMessage, whose data holds only the payload.
     */
    private int dataOffset;

    private ByteArrayInputStream in;

    public InboundMessage(OutboundMessage msg) {
        this.commandCode = msg.getCommandCode();
        this.data = msg.getData();
        in = new ByteArrayInputStream(data);
    }

    public InboundMessage(String commandCode, byte[] data, int dataOffset) {
        this.commandCode = commandCode;
        this.data = data;
        this.dataOffset = dataOffset;
        in = new ByteArrayInputStream(data, dataOffset, data.length - dataOffset);
    }

    public int available() {
        return this.in.available();
    }

    /**
     * Rewinds to dataOffset, the start of the payload after the command header.
     */
    public void reset() {
        in = new ByteArrayInputStream(data, dataOffset, data.length - dataOffset);
    }

    public short readShort() throws IOException {
        short result = 0;
        // Bytes combine most significant first: 0x01 0x02 gives 258, and 0xFF 0xFE gives -2 after
        // the short cast.
        for (byte b : StreamUtil.getFixedSizeBuffer(in, 2)) {
            result = (short) ((result << 8) | (b & 0xff));
        }
        return result;
    }

    public int readInt() throws IOException {
        int result = 0;
        for (byte b : StreamUtil.getFixedSizeBuffer(in, 4)) {
            result = result << 8 | (b & 0xff);
        }
        return result;
    }

    public long readLong() throws IOException {
        long result = 0;
        for (byte b : StreamUtil.getFixedSizeBuffer(in, 8)) {
            result = result << 8 | (b & 0xff);
        }
        return result;
    }

    public byte readByte() throws IOException {
        return StreamUtil.getFixedSizeBuffer(in, 1)[0];
    }

    public byte[] readBytes() throws IOException {
        // The length is a signed short, so a byte array spans at most 32767 bytes.
        short len = readShort();
        byte[] buffer = StreamUtil.getFixedSizeBuffer(in, len);
        return buffer;
    }

    public String readString() throws IOException {
        // The length counts UTF-16 units of two bytes each, so "Hi" takes 2 + 4 bytes.
        short len = readShort();
        StringBuilder sb = new StringBuilder(len);
        for (int i = 0; i < len; i++) {
            sb.append((char) readShort());
        }
        return StringUtil.normalize(sb.toString());
    }

    public String readAscii() throws IOException {
        int len = readByte();
        // The length byte is unsigned: a read of -1 becomes 255.
        if (len < 0) {
            len += 256;
        }
        StringBuilder sb = new StringBuilder(len);
        for (int i = 0; i < len; i++) {
            // The byte is sign-extended before the cast, so 0x41 gives 'A' but 0xFF gives U+FFFF.
            sb.append((char) readByte());
        }
        return sb.toString();
    }

    public String readLongAscii() throws IOException {
        int len = readInt();
        // Rejects negative lengths and more than 1048576 one-byte characters before allocating.
        if (len < 0 || len > 1048576) {
            throw new IOException("Content too long");
        }
        StringBuilder sb = new StringBuilder(len);
        for (int i = 0; i < len; i++) {
            sb.append((char) readByte());
        }
        return sb.toString();
    }

    public String[] readStringArray() throws IOException {
        short len = readShort();
        String[] textArr = new String[len];
        for (int i = 0; i < len; i++) {
            textArr[i] = readString();
        }
        return textArr;
    }

    public String[] readAsciiArray() throws IOException {
        short len = readShort();
        String[] textArr = new String[len];
        for (int i = 0; i < len; i++) {
            textArr[i] = readAscii();
        }
        return textArr;
    }

    @Override
    public String toString() {
        return getCommandCode();
    }

    public String getCommandCode() {
        return commandCode;
    }

    public byte[] getData() {
        return data;
    }
}
