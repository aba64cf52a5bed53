/*
 * Dialog OK handler that copies the text field's content, with surrounding whitespace trimmed,
 * into the bound marker's label; an empty entry sets an empty label.
 */
package by.renvitro.tactictable;

import android.content.DialogInterface;
import android.widget.EditText;

import by.renvitro.tactictable.overlay.BitmapMarker;

final class RenameClickListener implements DialogInterface.OnClickListener {
	
	private EditText input;
	private BitmapMarker piece;
	
	RenameClickListener(TacticBoardScene scene, EditText editText, BitmapMarker marker) {
		input = editText;
		piece = marker;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		String result = input.getText().toString().trim();
		piece.setLabel(result);
	}
}
