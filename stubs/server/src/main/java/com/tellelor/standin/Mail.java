package com.tellelor.standin;

/**
 * Stand-in game server: a private message. Each of the two players has it in their mailbox until
 * they delete the conversation; the recipient has read it once it was listed to them.
 */
class Mail {
    final long fromId;
    final long toId;
    final String text;
    final long time = System.currentTimeMillis();
    boolean read;
    boolean deletedBySender;
    boolean deletedByRecipient;

    Mail(long fromId, long toId, String text) {
        this.fromId = fromId;
        this.toId = toId;
        this.text = text;
    }

    /** Whether it is in the player's mailbox. */
    boolean in(long playerId) {
        return fromId == playerId && !deletedBySender || toId == playerId && !deletedByRecipient;
    }

    /** The other player of the conversation, seen from the player. */
    long other(long playerId) {
        return fromId == playerId ? toId : fromId;
    }

    boolean unreadBy(long playerId) {
        return toId == playerId && !read && !deletedByRecipient;
    }
}
