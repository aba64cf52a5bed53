package by.renvitro.tactictable;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

/**
 * Main activity, hosts the game view (most of UI)
 */
public class GameActivity extends Activity {
    private View view;

    /**
     * Only an OK result with data loads; SelectSave returns the chosen file name in the "file"
     * extra. Cancelling leaves the current board as it is.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && data != null) {
            // LOAD
            String file = data.getStringExtra("file");
            GameManager.getInstance().getGame().loadState(file);
        }
    }

    /**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        view = new GameView(this, null);
		setContentView(view);
        // check updates
        int prevVersion = GameHelper.getFirstAppRun(this);
        // prevVersion must be read above first, because checkForUpdate overwrites the stored
        // version with the current one.
        boolean onUpdate = GameHelper.checkForUpdate(this);
        if (onUpdate) {
            String[] changes = getResources().getStringArray(R.array.changes);
            int[] versions = getResources().getIntArray(R.array.changes_version);
            StringBuilder buf = new StringBuilder();
            // changes and changes_version are parallel arrays, matched by index. Example:
            // prevVersion 3, versions {2, 4, 5} lists the entries for 4 and 5.
            for (int i = 0; i < versions.length; i++) {
                if (versions[i] > prevVersion) {
                    buf.append('+').append(changes[i]).append('\n');
                }
            }
            // No dialog when no listed version is newer than the previous one.
            if (buf.length() > 0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(buf.toString()).setTitle(R.string.lastChangesTitle);
                builder.setPositiveButton("Ok", null);
                builder.create().show();
            }
        }
	}

    @Override
    public Dialog onCreateDialog(int id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Id 1 is the game menu and id 3 is the save-name prompt; any other id yields an empty
        // dialog.
        if (id == 1) {
            builder.setTitle(R.string.menu).setItems(R.array.menu, new MenuClickListener(this));
        } else if (id == 3) {
            EditText edit = new EditText(this);
            edit.setSingleLine();
            builder.setTitle(getString(R.string.save));
            builder.setView(edit);
            builder.setPositiveButton(getString(R.string.dialog_ok), new SaveClickListener(this, edit));
            builder.setNegativeButton(getString(R.string.dialog_cancel), null);
        }
        return builder.create();
    }

    /**
	 * Invoked when the Activity is about to be destroyed.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Called when a key down event has occurred.
	 */
	@Override
	public boolean onKeyDown(int key, KeyEvent msg) {
        // The menu key opens the menu but is still passed on to the view.
        if (key == KeyEvent.KEYCODE_MENU) {
            showDialog(1);
        }
        return view.onKeyDown(key, msg);
	}

	/**
	 * Called when a key up event has occurred.
	 */
	@Override
	public boolean onKeyUp(int key, KeyEvent msg) {
		return view.onKeyUp(key, msg);
	}

	/**
	 * Invoked when the Activity loses user focus.
	 */
	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Called to restore per-instance state previously saved in
	 * onSaveInstanceState(Bundle).
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * Invoked when the Activity resumes user interaction after a call to
	 * onPause().
	 */
	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Called to retrieve per-instance state from an activity before being killed
	 * so that the state can be restored in onCreate(Bundle) or
	 * onRestoreInstanceState(Bundle).
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
}
