/*
 * Asks the server for the current player's profile and reads the reply's fields in a fixed order.
 * It then opens the profile-edit dialog with the name, phone-verified flag, phone and email.
 */
package com.tellelor.game.callback;

import com.tellelor.game.GU;
import com.tellelor.game.network.InboundMessage;
import com.tellelor.game.network.OutboundMessage;
import com.tellelor.game.network.ResponseProcessor;
import com.tellelor.game.place.UpdateProfileDialog;

public class UpdateProfileCallback implements Callback {
	
	@Override
	public void call() throws Exception {
		OutboundMessage message = new OutboundMessage("PLAYER_PROFILE");
		message.writeLong(GU.getCPlayer().getId());
		message.writeByte((byte) 15);
		GU.send(message, new ResponseProcessor() {
			@Override
			public void process(InboundMessage message) throws Exception {
				String accountId = message.readAscii();
				String fullName  = message.readString();
				// Fields that go unused are still read so that each later read starts at the right
				// position. Dropping any of these reads would shift every field after it.
				message.readAscii();
				boolean isPhoneVerified = message.readByte() == 1;
				String phone = message.readAscii();
				String email = message.readString();
				message.readLong();
				message.readLong();
				message.readAscii();
				message.readAscii();
				message.readAscii();
				
				// When the full name equals the account id, the dialog opens with an empty name
				// field.
				UpdateProfileDialog dialog = new UpdateProfileDialog(fullName.equals(accountId) ? "" : fullName, isPhoneVerified, phone, email);
				GU.showDialog(dialog);
			}
		}, true, true);
	}
}
