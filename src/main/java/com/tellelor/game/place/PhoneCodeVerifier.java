package com.tellelor.game.place;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.tellelor.game.GU;
import com.tellelor.game.PhoneVerifier;
import com.tellelor.game.callback.ArgCallback;
import com.tellelor.game.ui.AppDialog;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisTextField;

import java.util.Map;

/**
 * Asks for the code that the server texted to the player's phone for a request: a dialog with the
 * request's fields in the order given and a field for the code. VERIFY hands the typed code to cb
 * (an empty field keeps the dialog open); closed any other way (CANCEL, the cross, BACK), the
 * dialog hands null to cb.
 */
public class PhoneCodeVerifier implements PhoneVerifier {
	@Override
	public void verify(String title, Map fields, String cId, ArgCallback<String> cb) {
		VisTextField codeField = new VisTextField("");
		// The message text is a hint that shows only while the field is empty.
		codeField.setMessageText(GU.getString("PHONE_CODE", cId));
		// An array, so the lambdas can set it; it stays null unless VERIFY finds text.
		String[] code = {null};
		AppDialog dialog = new AppDialog(title, true) {
			@Override
			protected void createUI(Table table) {
				// fields is a raw Map; String.valueOf writes a null key or value as "null".
				for (Map.Entry<?, ?> field : ((Map<?, ?>) fields).entrySet()) {
					table.add(new VisLabel(String.valueOf(field.getKey()), "input")).align(Align.left);
					table.add(new VisLabel(String.valueOf(field.getValue()))).align(Align.left).row();
				}
				table.add(codeField).colspan(2).size(480, 64);
				addButton("VERIFY", 1, () -> {
					// cancel() stops this click from closing the dialog, so an empty field leaves
					// it open.
					if (codeField.getText().trim().isEmpty()) cancel();
					else code[0] = codeField.getText().trim();
				});
				addButton("CANCEL", 0, null);
			}
		};
		// The code goes on once, as the dialog leaves the stage (a second close during its fade-out
		// removes it again).
		dialog.setRemoveCallback(() -> {
			if (dialog.hasParent()) GU.safeInvoke(cb, code[0]);
		});
		GU.showDialog(dialog);
	}
}
