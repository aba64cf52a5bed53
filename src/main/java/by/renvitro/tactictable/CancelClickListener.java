/*
 * Dialog button handler that cancels the dialog it belongs to, closing it without applying
 * anything.
 */
package by.renvitro.tactictable;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener {
	CancelClickListener(TacticBoardScene scene) {}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
};
