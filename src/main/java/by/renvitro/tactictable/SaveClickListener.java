/*
 * When the dialog button is pressed, saves the game under the name typed into the text field,
 * falling back to the current local date and time when the field is blank.
 */
package by.renvitro.tactictable;

import android.content.DialogInterface;
import android.widget.EditText;

import java.util.Date;

/**
 * listener called when item on save window is clicked
 */
final class SaveClickListener implements DialogInterface.OnClickListener {
    private EditText input;

    /*package*/ SaveClickListener(final GameActivity gameActivity, final EditText edit) {
        input = edit;
    }

    public final void onClick(final DialogInterface di, final int selection) {
        String data = input.getText().toString().trim();
        // Input made only of spaces trims to length 0, so it also gets the date name.
        if (data.length() == 0) {
            final Date now = new Date();
            data = now.toLocaleString();
        }
        // SAVE
        GameManager.getInstance().getGame().saveState(data);
    }
}
