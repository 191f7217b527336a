/*
 * Holds one private message: sender id and name, text and time. All four are set in the
 * constructor, and the class offers only getters.
 */
package com.tellelor.game.place;

import java.util.Date;

public class IMMessage {
	private final long senderId;
	private final String senderName;
	private final String content;
	private final Date time;

	public IMMessage(long senderId, String senderName, String content, Date time) {
		this.senderId = senderId;
		this.senderName = senderName;
		this.content = content;
		this.time = time;
	}

	public String getContent() {
		return content;
	}

	public long getSenderId() {
		return senderId;
	}

	public String getSenderName() {
		return senderName;
	}

	public Date getTime() {
		return time;
	}
}
