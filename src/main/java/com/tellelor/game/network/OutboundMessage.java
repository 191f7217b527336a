/*
 * Builds a payload by appending big-endian primitives and length-prefixed strings, byte arrays and
 * string arrays, in the layouts InboundMessage reads. toByteArray prepends the header that
 * processMessage parses: a two-byte command number when the translator knows the code, otherwise
 * the negated code length followed by the code's bytes.
 */
package com.tellelor.game.network;

import com.tellelor.game.CommandTranslator;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class OutboundMessage {
    private final String commandCode;
    private final ByteArrayOutputStream out;

    public OutboundMessage(InboundMessage msg) {
        // Copies only the command code; the payload starts empty.
        this.commandCode = msg.getCommandCode();
        out = new ByteArrayOutputStream();
    }

    public OutboundMessage(String commandCode) {
        this.commandCode = commandCode;
        out = new ByteArrayOutputStream();
    }

    public byte[] getData() {
        return out.toByteArray();
    }

    public void writeShort(short val) throws IOException {
        byte[] bytes = new byte[2];
        // 0x0102 goes out as 0x01 then 0x02, the order readShort expects.
        bytes[0] = (byte) (val >> 8);
        bytes[1] = (byte) val;
        out.write(bytes);
    }

    public void writeInt(int val) throws IOException {
        byte[] bytes = new byte[4];
        bytes[0] = (byte) (val >> 24);
        bytes[1] = (byte) (val >> 16);
        bytes[2] = (byte) (val >> 8);
        bytes[3] = (byte) val;
        out.write(bytes);
    }

    public void writeLong(long val) throws IOException {
        byte[] bytes = new byte[8];
        bytes[0] = (byte) (val >> 56);
        bytes[1] = (byte) (val >> 48);
        bytes[2] = (byte) (val >> 40);
        bytes[3] = (byte) (val >> 32);
        bytes[4] = (byte) (val >> 24);
        bytes[5] = (byte) (val >> 16);
        bytes[6] = (byte) (val >> 8);
        bytes[7] = (byte) val;
        out.write(bytes);
    }

    public void writeByte(byte val) throws IOException {
        byte[] bytes = new byte[1];
        bytes[0] = val;
        out.write(bytes);
    }

    public void write(byte[] arr, int posStart, int len) throws IOException {
        // The length prefix is a short, matching readBytes; the length is cast without a range
        // check.
        writeShort((short) len);
        out.write(arr, posStart, len);
    }

    public void write(byte[] arr) throws IOException {
        write(arr, 0, arr.length);
    }

    public void writeString(String text) throws IOException {
        if (text == null) {
            // null is written as an empty string, so readers never see null.
            text = "";
        }
        int len = text.length();
        writeShort((short) len);
        for (int i = 0; i < len; i++) {
            // Each UTF-16 unit goes out as two bytes; a surrogate pair counts as two units in the
            // length.
            writeShort((short) text.charAt(i));
        }
    }

    public void writeAscii(String text) throws IOException {
        if (text == null) {
            text = "";
        }
        int len = text.length();
        // Length and characters are cut to one byte each; lengths 0 to 255 match readAscii's
        // unsigned length.
        writeByte((byte) len);
        for (int i = 0; i < len; i++) {
            writeByte((byte) text.charAt(i));
        }
    }

    public void writeLongAscii(String text) throws IOException {
        if (text == null) {
            text = "";
        }
        int len = text.length();
        // Four-byte length, matching readLongAscii, which rejects more than 1048576.
        writeInt(len);
        for (int i = 0; i < len; i++) {
            writeByte((byte) text.charAt(i));
        }
    }

    public void writeStringArray(String[] textArr) throws IOException {
        short len = (short) textArr.length;
        writeShort(len);
        for (String s : textArr) {
            // null elements go out as empty strings through writeString.
            writeString(s);
        }
    }

    public void writeAsciiArray(String[] textArr) throws IOException {
        short len = (short) textArr.length;
        writeShort(len);
        for (String s : textArr) {
            writeAscii(s);
        }
    }

    @Override
    public String toString() {
        return getCommandCode();
    }

    public byte[] toByteArray(CommandTranslator translator) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] bytes = getData();
        String commandCode = getCommandCode();
        // A null translator always gives the inline-code header.
        Integer commandNum = translator == null ? null : translator.getCommandId(commandCode);
        if (commandNum == null) {
            // "PING" without a number gives byte -4 then its four bytes; number 259 gives 0x01
            // 0x03. getBytes uses the platform default charset.
            out.write((byte) -commandCode.length());
            out.write(commandCode.getBytes());
        } else {
            int n = commandNum ;
            out.write(new byte[]{(byte) (n >> 8), (byte) n});
        }
        out.write(bytes);
        out.close();
        return out.toByteArray();
    }

    public String getCommandCode() {
        return commandCode;
    }
}
