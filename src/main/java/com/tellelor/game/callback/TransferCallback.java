/*
 * Sends chips to another player. It checks the balance first, prompts for an amount no greater
 * than that balance, then asks for confirmation before sending a TRANSFER request that carries the
 * target id and the amount.
 */
package com.tellelor.game.callback;

import com.tellelor.game.GU;
import com.tellelor.game.core.BetDialog;
import com.tellelor.game.network.DefaultResponseHandler;
import com.tellelor.game.network.OutboundMessage;
import com.tellelor.util.StringUtil;

public class TransferCallback implements Callback {
	private final Long playerId;
	private final String fullName;

	public TransferCallback(Long playerId, String fullName) {
		this.playerId = playerId;
		this.fullName = fullName;
	}

	@Override
	public void call() throws Exception {
		// The balance is capped at Integer.MAX_VALUE for the prompt maximum.
		int currentBalance = (int) Math.min(GU.getCPlayer().getChipBalance(), Integer.MAX_VALUE);
		// A zero or negative balance stops the flow here with an alert, so the prompt is never
		// opened with a maximum below one.
		if (currentBalance <= 0) {
			GU.alert(GU.getString("TRANSFER.BALANCE_NOT_ENOUGH"), 0);
			return;
		}

		BetDialog.prompt(GU.getString("TRANSFER.AMOUNT"), 0L, 0L, currentBalance,
				100, amount -> {
					// A null or non-positive amount ends the flow without any message.
					if (amount == null || amount <= 0L) return;

					String message = GU.getString("TRANSFER.CONFIRM");
					// Fills the confirmation text's $account$ and $amount$ placeholders with the
					// target name and the formatted amount.
					message = StringUtil.replaceAll(message, "$account$", fullName);
					message = StringUtil.replaceAll(message, "$amount$", StringUtil.formatMoney(amount.longValue()));
					
					GU.confirm(message, "YES", "NO", () -> {
						OutboundMessage outboundMessage = new OutboundMessage("TRANSFER");
						// The request body is the target player id followed by the amount, both
						// written as longs in that order.
						outboundMessage.writeLong(playerId);
						outboundMessage.writeLong(amount);
						GU.send(outboundMessage , new DefaultResponseHandler(), true, true);
					});
				});
	}
}
