/*
 * Keeps one conversation's messages, held in a linked list, and a few summary fields that callers
 * set. loadMoreMessage asks for older messages in pages of 10 and adds each one at the front.
 * Every change is forwarded to im.chatPanel, but only while im.slotList has this slot selected;
 * activate replays the cached messages when the slot is shown.
 */
package com.tellelor.game.place;

import com.tellelor.game.GU;
import com.tellelor.game.network.InboundMessage;
import com.tellelor.game.network.OutboundMessage;
import com.tellelor.game.network.ResponseProcessor;

import java.util.Date;
import java.util.LinkedList;

public class IMSlot {
	private final LinkedList<IMMessage> messages = new LinkedList<IMMessage>();
	private boolean loaded = false;

	private boolean fullyLoaded = false;
	private final IM im;
	private final long playerId;
	private final String fullName;
	private final String avatar;
	private final boolean male;
	private boolean temporary;
	private String lastContent;

	private Date lastTime;
	private boolean read;

	public IMSlot(IM im, long playerId, String fullName, String avatar, boolean male, boolean temporary) {
		this.im = im;
		this.playerId = playerId;
		this.fullName = fullName;
		this.avatar = avatar;
		this.male = male;
		this.temporary = temporary;
	}

	public void activate() throws Exception {
		// Replays the cached messages in list order before any request is made, so the panel fills
		// at once from what is already held.
		for (IMMessage message : messages) {
			addMessageToPanel(message, false);
		}
		if (!loaded) {
			loadMoreMessage();
		}
	}

	public void loadMoreMessage() throws Exception {
		if (fullyLoaded)
			return;

		// The offset is the number of messages already held; for example, after two full pages it
		// is 20.
		byte from = (byte) messages.size();
		OutboundMessage req = new OutboundMessage("PM.LIST");
		req.writeByte((byte) 4);
		req.writeLong(getPlayerId());
		req.writeByte(from);
		// This page size of 10 matches the count < 10 check in the reply handler.
		req.writeByte((byte) 10);
		GU.send(req, new ResponseProcessor() {
			@Override
			public void process(InboundMessage resp) throws Exception {
				byte count = resp.readByte();
				for (byte i = 0; i < count; i++) {
					long senderId = resp.readLong();
					String senderName = resp.readString();
					String message = resp.readString().trim();
					Date time = new Date(resp.readLong());
					// Each record is put at the front in the order it is read, so the last record
					// of a reply ends up first in the list.
					IMSlot.this.addMessage(new IMMessage(senderId, senderName, message, time), true);
				}
				// Paging stops after a short page or once 100 messages are held. For example, a
				// reply of 7 stops it, and so does a full page of 10 when 90 were held.
				fullyLoaded = count < 10 || messages.size() >= 100;
			}
		}, true, true);
	}

	public void addMessage(IMMessage message, boolean atFirst) {
		// atFirst puts older history at the front; otherwise the message is added at the end.
		if (atFirst) {
			messages.addFirst(message);
		} else
			messages.addLast(message);

		addMessageToPanel(message, atFirst);
	}

	public void addMessageToPanel(IMMessage message, boolean atFirst) {
		// Compares by identity, so only the slot object that is selected updates the chat panel.
		if (im.slotList.getSelectedSlot() == this) {
			im.chatPanel.addMessage(message, atFirst);
		}
	}

	public String getAvatar() {
		return avatar;
	}

	public String getFullName() {
		return fullName;
	}

	public String getLastContent() {
		return lastContent;
	}

	public Date getLastTime() {
		return lastTime;
	}

	public long getPlayerId() {
		return playerId;
	}

	public boolean isFullyLoaded() {
		return fullyLoaded;
	}

	public boolean isLoaded() {
		return loaded;
	}

	public boolean isMale() {
		return male;
	}

	public boolean isRead() {
		return read;
	}

	public boolean isTemporary() {
		return temporary;
	}

	public void setFullyLoaded(boolean fullyLoaded) {
		this.fullyLoaded = fullyLoaded;
	}

	public void setLastContent(String lastContent) {
		this.lastContent = lastContent;
	}

	public void setLastTime(Date lastTime) {
		this.lastTime = lastTime;
	}

	public void setRead(boolean read) {
		this.read = read;
	}

	public void setTemporary(boolean temporary) {
		this.temporary = temporary;
	}
}
