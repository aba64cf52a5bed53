package by.renvitro.tactictable;

import android.content.DialogInterface;

/**
 * listener called when item on menu is clicked
 */
final class MenuClickListener implements DialogInterface.OnClickListener {
    /*package*/ MenuClickListener(GameActivity gameActivity) {
    }

    /**
     * The selected item index goes to GameManager.onKey unchanged.
     */
    public final void onClick(final DialogInterface di, final int selection) {
        GameManager.getInstance().onKey(selection);
    }
}
