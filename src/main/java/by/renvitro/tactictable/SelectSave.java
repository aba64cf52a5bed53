/*
 * Lists every file in the app's private files directory as a save game. Tapping a name returns it
 * to the calling activity as the "file" extra with RESULT_OK, and GameActivity then loads that
 * state. A long press opens a context menu whose delete item removes the file and refreshes the
 * list.
 */
package by.renvitro.tactictable;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;

/**
 * activity for selecting save game
 */
public class SelectSave extends Activity implements AdapterView.OnItemClickListener {
    private ListView listView;

    private void populateList() {
        final File dir = getFilesDir();
        // Every file in the directory is listed, whatever wrote it, and File.list gives no fixed
        // order.
        final String[] list = dir.list();
        final ArrayAdapter adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, list);
        listView.setAdapter(adapter);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // The context menu position indexes the shown adapter, so the name matches the row that
        // was pressed.
        final String data = (String) listView.getAdapter().getItem(info.position);
        switch (item.getItemId()) {
            case R.id.delete:
                GameHelper.deleteSave(this, data);
                // The adapter is rebuilt from the directory so that the deleted file no longer
                // shows.
                populateList();
                return true;

            default:
                return super.onContextItemSelected(item);
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list);
        listView = findViewById(R.id.lvMain);
        listView.setOnItemClickListener(this);
        // Registering the list makes a long press on a row open the menu built in
        // onCreateContextMenu.
        registerForContextMenu(listView);
        populateList();
    }

    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        final MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.context, menu);
    }

    public void onItemClick(AdapterView parent, View view, int position, long id) {
        final String data = (String) parent.getAdapter().getItem(position);
        final Intent in = new Intent();
        in.putExtra("file", data);
        // The result must be set before finish so that the caller receives the chosen name.
        setResult(RESULT_OK, in);
        finish();
    }

}
