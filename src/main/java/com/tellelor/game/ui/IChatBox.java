/*
 * Constants for chat message types, channels, the line limit and command prefixes, plus what a
 * chat box offers: its current channel, showing it and adding a line.
 */
package com.tellelor.game.ui;

public interface IChatBox {
    byte TYPE_TEXT = 0;
    byte TYPE_EMOTICON = 1;
    byte TYPE_QUOTE = 2;

    byte CHANNEL_GROUP = 0;
    byte CHANNEL_WORLD = 1;
    byte CHANNEL_ROOM = 2;
    byte CHANNEL_TABLE = 4;

    int MAX_LINE_COUNT = 128;
    String debugSyntax = "debug#";
    String emoticonSyntax = "emoticon#";

    int getCurrentChannelType();

    void show();

    void addLine(long senderId, String sender, String content, boolean sortDown, boolean immediateLine) throws Exception;
}
