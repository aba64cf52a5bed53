/*
 * Drives GameActivity through Robolectric the way a person would, with touches sent straight to
 * GameView.onTouch and menu choices made through its dialogs. Each check reads pixels from
 * ScreenHolder, whose frame() blocks until newly drawn frames are posted, so what is checked is
 * drawn after the input. Saves, loads and picture export run through the real menu, SelectSave and
 * the app's files and external storage. start() must run before any helper, because every helper
 * needs the activity, the view and a created surface.
 */
package by.renvitro.tactictable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Calendar;

/** Each job of ../shared/jobs.md as a person does it: GameActivity started, its board on ScreenHolder. */
@RunWith(RobolectricTestRunner.class)
public class TacticTableTest {
    /**
     * Expected ARGB pixel values that pixel() and count() results are compared to; BALL and WHITE
     * hold the same value.
     */
    private static final int FIELD = 0xFF2E8B3A, CMD1 = 0xFFD02020, CMD2 = 0xFF2040D0, KEEPER = 0xFFF0D020;
    private static final int BALL = 0xFFFFFFFF, MENU = 0xFF404040, WHITE = 0xFFFFFFFF, BLACK = 0xFF000000;

    private GameActivity activity;
    private GameView view;
    /**
     * JUnit makes a new instance per test, so each test starts with an empty display;
     * boardComesBack swaps it for a fresh one.
     */
    private ScreenHolder display = new ScreenHolder();
    /**
     * Kept by selectSave() so that load() can hand SelectSave's result back to the activity under
     * the same intent.
     */
    private Intent started;

    @Before
    public void start() {
        // setup() runs create, start and resume, so the content view already holds GameView as its
        // first child.
        activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        view = (GameView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // Handing the view the display starts its drawing; without it frame() would wait for
        // frames that are never posted.
        view.surfaceCreated(display);
    }

    @After
    public void stop() {
        // Ends the surface after each test, so no drawing carries on into the next one.
        view.surfaceDestroyed(display);
    }

    private void touch(int action, float x, float y) {
        // Down time, event time and meta state are all 0; the event skips view dispatch and goes
        // straight to the listener.
        view.onTouch(view, MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    private void tap(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
    }

    /** a finger's drag: a small move from the touched point starts it */
    private void drag(float x0, float y0, float x1, float y1) {
        touch(MotionEvent.ACTION_DOWN, x0, y0);
        // The 11 px step sideways starts the drag; the next move then carries it to the target.
        touch(MotionEvent.ACTION_MOVE, x0 + 11, y0);
        touch(MotionEvent.ACTION_MOVE, x1, y1);
        touch(MotionEvent.ACTION_UP, x1, y1);
    }

    private int pixel(int x, int y) throws InterruptedException {
        // Each call waits for fresh frames, so a pixel read after input shows its effect.
        return display.frame().getPixel(x, y);
    }

    /**
     * Counts matching pixels in a half-open box; for example 300..1000 by 640..660 covers 700 × 20
     * = 14000 pixels.
     */
    private int count(int colour, int x0, int y0, int x1, int y1) throws InterruptedException {
        Bitmap screen = display.frame();
        int n = 0;
        for (int x = x0; x < x1; x++) {
            for (int y = y0; y < y1; y++) {
                n += screen.getPixel(x, y) == colour ? 1 : 0;
            }
        }
        return n;
    }

    private AlertDialog dialog() {
        // Runs pending main-thread work first, so a dialog posted by a touch is shown before it is
        // fetched; when no dialog has been shown this returns null.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling after the click lets the button's listener and anything it posts finish before
        // the test reads the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** taps the menu button under the side pieces and picks an item */
    private void menu(int item) {
        // (64, 600) is where the menu button is drawn, as startDrawsFieldSidePiecesAndMenuButton
        // checks; item numbers follow the tests: 0 new board, 1 load, 2 save, 3 save picture, 4
        // exit.
        tap(64, 600);
        shadowOf(dialog()).clickOnItem(item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void save(String name) {
        menu(2);
        AlertDialog dialog = dialog();
        ((EditText) ((ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0)).setText(name);
        click(dialog, AlertDialog.BUTTON_POSITIVE);
    }

    private void number(int x, int y, String label) {
        tap(x, y);
        AlertDialog dialog = dialog();
        ((EditText) dialog.findViewById(R.id.input)).setText(label);
        click(dialog, AlertDialog.BUTTON_POSITIVE);
    }

    /** opens SelectSave from the menu, as startActivityForResult does */
    private SelectSave selectSave() {
        menu(1);
        started = shadowOf(activity).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(SelectSave.class, started).setup().get();
    }

    private void load(String name) {
        SelectSave select = selectSave();
        ListView list = select.findViewById(R.id.lvMain);
        shadowOf(list).performItemClick(shadowOf(list).findIndexOfItemContainingText(name));
        assertTrue(select.isFinishing());
        shadowOf(activity).receiveResult(started, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
    }

    private String[] saves() {
        // Sorted so array comparisons do not depend on the order the file system lists names in.
        String[] files = activity.getFilesDir().list();
        Arrays.sort(files);
        return files;
    }

    @Test
    public void startDrawsFieldSidePiecesAndMenuButton() throws Exception {
        assertEquals(FIELD, pixel(640, 360));
        assertEquals(CMD1, pixel(64, 120));
        assertEquals(CMD2, pixel(64, 240));
        assertEquals(KEEPER, pixel(64, 360));
        assertEquals(BALL, pixel(54, 480));
        assertEquals(MENU, pixel(64, 600));
    }

    @Test
    public void whatsNewListsNewerChangesAfterAnUpdateOnly() {
        // On a first run nothing is shown.
        assertNull("first run", dialog());
        // With firstAppRun stored as 1, the next GameActivity started shows the changes dialog;
        // its message is the first entry of R.array.changes with "+" before it and a newline
        // after.
        activity.getSharedPreferences("app_config", 0).edit().putInt("firstAppRun", 1).commit();
        Robolectric.buildActivity(GameActivity.class).setup();
        AlertDialog dialog = dialog();
        assertEquals(activity.getString(R.string.lastChangesTitle), shadowOf(dialog).getTitle().toString());
        assertEquals("+" + activity.getResources().getStringArray(R.array.changes)[0] + "\n", shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void dragFromSidePiecePlacesACopy() throws Exception {
        drag(64, 120, 640, 360);
        assertEquals(CMD1, pixel(640, 360));
        assertEquals(CMD1, pixel(64, 120));
        assertEquals(activity.getString(R.string.help_player_numeration), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void placedPieceMovesAndIsBinnedOverTheStrip() throws Exception {
        drag(64, 360, 640, 360);
        drag(640, 360, 900, 500);
        assertEquals(FIELD, pixel(640, 360));
        assertEquals(KEEPER, pixel(900, 500));
        touch(MotionEvent.ACTION_DOWN, 900, 500);
        touch(MotionEvent.ACTION_MOVE, 911, 500);
        // Read while the piece is still held: the strip's bottom corner turns reddish only during
        // a drag.
        int trash = pixel(110, 690);
        assertTrue("trash area shown red", Color.red(trash) > Color.green(trash));
        touch(MotionEvent.ACTION_MOVE, 60, 420);
        touch(MotionEvent.ACTION_UP, 60, 420);
        assertEquals(FIELD, pixel(60, 420));
        assertEquals(FIELD, pixel(900, 500));
    }

    @Test
    public void dragOnFieldDrawsADashedLine() throws Exception {
        drag(300, 650, 1000, 650);
        int black = count(BLACK, 300, 640, 1000, 660);
        // A dashed line leaves gaps, so black must appear but stay below the field colour in the
        // 20 px band.
        assertTrue(black > 0 && black < count(FIELD, 300, 640, 1000, 660));
        assertEquals(activity.getString(R.string.help_lines_remove), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backRemovesTheLastLine() throws Exception {
        drag(300, 650, 1000, 650);
        drag(300, 200, 1000, 200);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(0, count(BLACK, 300, 190, 1000, 210));
        assertTrue(count(BLACK, 300, 640, 1000, 660) > 0);
        // Back used up on a line must not close the activity.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void tapOnPlacedPlayerNumbersIt() throws Exception {
        drag(64, 240, 640, 360);
        number(640, 360, "7");
        assertTrue(count(WHITE, 600, 320, 680, 400) > 0);
        tap(640, 360);
        AlertDialog dialog = dialog();
        EditText input = dialog.findViewById(R.id.input);
        // The number dialog opens holding the current label; cancelling with "8" must leave "7".
        assertEquals("7", input.getText().toString());
        input.setText("8");
        click(dialog, AlertDialog.BUTTON_NEGATIVE);
        tap(640, 360);
        assertEquals("7", ((EditText) dialog().findViewById(R.id.input)).getText().toString());
    }

    @Test
    public void menuButtonAndMenuKeyOpenTheMenu() {
        tap(64, 600);
        assertEquals(5, shadowOf(dialog()).getItems().length);
        dialog().dismiss();
        activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        assertTrue(dialog().isShowing());
    }

    @Test
    public void newBoardClearsPiecesAndLines() throws Exception {
        drag(64, 120, 640, 360);
        drag(300, 650, 1000, 650);
        menu(0);
        assertEquals(FIELD, pixel(640, 360));
        assertEquals(0, count(BLACK, 300, 640, 1000, 660));
        assertEquals(CMD1, pixel(64, 120));
        assertEquals(MENU, pixel(64, 600));
    }

    @Test
    public void saveWritesTheBoardUnderItsName() {
        save("kickoff");
        assertEquals("[kickoff]", Arrays.toString(saves()));
    }

    @Test
    public void loadShowsTheSavedPiecesNumbersAndLines() throws Exception {
        drag(64, 120, 640, 360);
        number(640, 360, "9");
        drag(300, 650, 1000, 650);
        save("match");
        menu(0);
        load("match");
        // Checked away from the centre, because the number is drawn in white within the box tested
        // next.
        assertEquals(CMD1, pixel(620, 340));
        assertTrue(count(WHITE, 600, 320, 680, 400) > 0);
        assertTrue(count(BLACK, 300, 640, 1000, 660) > 0);
    }

    @Test
    public void longPressDeletesASave() {
        save("first");
        save("second");
        ListView list = selectSave().findViewById(R.id.lvMain);
        // The list view builds no children until populated, and child 0 is needed for the context
        // menu.
        shadowOf(list).populateItems();
        list.showContextMenuForChild(list.getChildAt(0));
        shadowOf(dialog()).clickOnItem(0);
        assertEquals("[second]", Arrays.toString(saves()));
        // The adapter must drop the deleted entry too, not only the file.
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void savePictureWritesAPngWithoutTheStrip() throws Exception {
        // Registered under the "media" authority, so the scan request from the picture export is
        // recorded in media.scanned.
        MediaProviderStandIn media = Robolectric.setupContentProvider(MediaProviderStandIn.class, "media");
        menu(3);
        File folder = new File(android.os.Environment.getExternalStorageDirectory(), "Tactic Table");
        File[] pictures = folder.listFiles();
        assertEquals(1, pictures.length);
        byte[] png = Files.readAllBytes(pictures[0].toPath());
        Bitmap picture = BitmapFactory.decodeByteArray(png, 0, png.length);
        // 1280 − 96 = 1184: the picture is the screen width minus the 96 px side strip.
        assertEquals(1280 - 96, picture.getWidth());
        assertEquals(activity.getString(R.string.saved_to, "Tactic Table/" + pictures[0].getName()), ShadowToast.getTextOfLatestToast());
        // The scan arrives off the test thread, so this polls up to 50 × 100 ms before checking.
        for (int wait = 0; media.scanned.isEmpty() && wait < 50; wait++) {
            Thread.sleep(100);
        }
        assertEquals(pictures[0].getCanonicalPath(), media.scanned.get(0));
    }

    @Test
    public void boardComesBackWhenTheSurfaceIsCreatedAgain() throws Exception {
        drag(64, 120, 640, 360);
        drag(300, 650, 1000, 650);
        view.surfaceDestroyed(display);
        display = new ScreenHolder();
        view.surfaceCreated(display);
        // The new holder's bitmaps start blank, so these pixels prove the board was drawn again
        // from memory, with no save file written.
        assertEquals(CMD1, pixel(640, 360));
        assertTrue(count(BLACK, 300, 640, 1000, 660) > 0);
        assertEquals(0, saves().length);
    }

    @Test
    public void exitFinishesTheActivity() {
        Bitmap backBuffer = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        GameThread.setBackBuffer(backBuffer);
        menu(4);
        assertTrue(activity.isFinishing());
        // Exit must recycle the shared back buffer and clear GameThread's reference to it.
        assertTrue(backBuffer.isRecycled());
        assertNull(GameThread.getBackBuffer());
    }

    @Test
    public void corruptSaveLoadsNothingAndLeavesTheBoard() throws Exception {
        try (FileOutputStream out = new FileOutputStream(new File(activity.getFilesDir(), "broken"))) {
            // A short byte sequence that does not read as a board; loading it must leave the
            // placed piece where it was.
            out.write(new byte[] {0, 0, 0, 4, 0, 0, 0, 4, 1, 2, 3, 4, 5, 6, 7, 8});
        }
        drag(64, 120, 640, 360);
        load("broken");
        assertEquals(CMD1, pixel(640, 360));
    }

    @Test
    public void sidePiecesAreNeverBinnedOrRenamed() throws Exception {
        // Dropping a side piece over the strip neither bins it nor places a copy, and tapping it
        // opens no number dialog.
        drag(64, 240, 60, 420);
        assertEquals(CMD2, pixel(64, 240));
        assertEquals(FIELD, pixel(60, 420));
        tap(64, 120);
        assertNull(dialog());
    }

    @Test
    public void helpToastsShowOncePerBoardAndStopAfterThree() {
        SharedPreferences prefs = activity.getSharedPreferences("app_config", 0);
        // playerHelp at 2 allows one more player hint, after which it reads 3; linesHelp at 3
        // already stops the line hint, so exactly one toast shows across three drags.
        prefs.edit().putInt("playerHelp", 2).putInt("linesHelp", 3).commit();
        drag(64, 120, 640, 360);
        drag(64, 240, 400, 360);
        drag(300, 650, 1000, 650);
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(3, prefs.getInt("playerHelp", 0));
    }

    @Test
    public void emptySaveNameFallsBackToTheDate() {
        // A blank name makes the save file's name carry the date, checked here by the current
        // year.
        save(" ");
        assertTrue(saves()[0].contains(String.valueOf(Calendar.getInstance().get(Calendar.YEAR))));
    }

    @Test
    public void unwritableStorageShowsErrorWrite() {
        // Points external storage at a folder that is never created, so the picture export must
        // report error_write.
        ShadowEnvironment.setExternalStorageDirectory(new File(activity.getFilesDir(), "no card").toPath());
        menu(3);
        assertEquals(activity.getString(R.string.error_write), ShadowToast.getTextOfLatestToast());
    }
}
