package by.renvitro.tactictable;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.SparseArray;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Iterator;

import by.renvitro.tactictable.overlay.BitmapMarker;
import by.renvitro.tactictable.overlay.Layer;

/**
 * Class to handle various per-game tasks
 */
public class GameHelper implements Layer {
    /**
     * Also a Layer: draws the trash area over the board only while visible is true.
     */
    private Bitmap icon;
    boolean visible;
    float width;
    private float height;
    private Paint paint;

    /**
     * creates the trash area shown while a piece is dragged
     *
     * @param scene scene
     * @param width board width
     * @param height board height
     */
    GameHelper(final TacticBoardScene scene, final float width, final float height) {
        this.width = width;
        this.height = height;
        paint = new Paint();
        // ARGB with alpha 0xAA, so the red area is semi-transparent.
        paint.setColor(0xAAFF0000);
        icon = BitmapFactory.decodeResource(scene.context.getResources(), android.R.drawable.ic_menu_delete);
    }

    /**
     * gets first launch of application. if data conatins zero, then game is not yet launched
     *
     * @param context context
     * @return saved version or 0
     */
    public static int getFirstAppRun(final Context context) {
        final Context app = context.getApplicationContext();
        final SharedPreferences prefs = app.getSharedPreferences("app_config", Context.MODE_PRIVATE);
        // 0 means no version has been stored yet, i.e. the first run.
        final int version = prefs.getInt("firstAppRun", 0);
        return version;
    }

    /**
     * load game file from save directory
     *
     * @param file save file
     * @param bitmaps bitmaps
     * @param context context
     * @return save data object or null if error occured
     */
    public static SaveData loadGame(final String file, final SparseArray bitmaps, final Context context) {
        // File layout: int lines length, int pieces length, then the lines bytes, then the pieces
        // bytes. It must match the write order in saveGame.
        try {
            // data vars
            final FileInputStream in = context.openFileInput(file);
            final DataInputStream din = new DataInputStream(in);
            final int objectDataLength = din.readInt();
            final int piecesDataLength = din.readInt();
            final byte[] linesData = new byte[objectDataLength];
            din.read(linesData);
            final byte[] piecesData = new byte[piecesDataLength];
            din.read(piecesData);
            din.close();
            in.close();
            final SaveData data = new SaveData();
            // deserialize line data
            final ByteArrayInputStream bais = new ByteArrayInputStream(linesData);
            final ObjectInputStream ois = new ObjectInputStream(bais);
            // Holds whatever list saveGame wrote with writeObject.
            data.lines = (ArrayList) ois.readObject();
            ois.close();
            // load bitmap markers
            data.pieces = readPieces(piecesData, bitmaps);
            return data;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any failure, including a missing file or a class mismatch, returns null, so callers must
        // check for it.
        return null;
    }

    /**
     * inner method to read bitmap array data from byte array
     *
     * @param data byte array
     * @param bitmaps bitmap set
     * @return piece data array
     * @throws IOException some IO exceptions
     */
    private static ArrayList readPieces(final byte[] data, final SparseArray bitmaps) throws IOException {
        // Layout: int count, then per piece one order byte, a label flag, an optional UTF label,
        // int x and int y. It mirrors writePieces.
        final ArrayList rv = new ArrayList();
        final ByteArrayInputStream bais = new ByteArrayInputStream(data);
        final ObjectInputStream ois = new ObjectInputStream(bais);
        final int size = ois.readInt();
        for (int i = 0; i < size; i++) {
            // read() returns one unsigned byte, so orders only survive a save and load within
            // 0..255.
            final int bitmapOrder = ois.read();
            // Bitmaps are keyed by order; an order with no entry gives a marker with a null
            // bitmap.
            final Bitmap bitmap = (Bitmap) bitmaps.get(bitmapOrder);
            BitmapMarker marker = new BitmapMarker(bitmap);
            marker.setOrder(bitmapOrder);
            // label
            boolean label = ois.readBoolean();
            if (label) {
                marker.setLabel(ois.readUTF());
            }
            // coordinates
            marker.setCenterX(ois.readInt());
            marker.setCenterY(ois.readInt());
            rv.add(marker);
        }
        ois.close();
        return rv;
    }

    /**
     * simple method for deleting
     *
     * @param context context
     * @param file file
     * @return operation result
     */
    public static boolean deleteSave(final Context context, final String file) {
        // The path is in the same private files directory that openFileInput and openFileOutput
        // use, so names match.
        final File f = new File(context.getFilesDir(), file);
        return f.delete();
    }

    /**
     * save game to file
     *
     * @param data save data
     * @param file file to save game to
     * @param context context
     * @return success flag
     */
    public static boolean saveGame(final SaveData data, final String file, final Context context) {
        boolean success = false;
        try {
            // Serialize line data
            final ByteArrayOutputStream baos = new ByteArrayOutputStream();
            final ObjectOutput out = new ObjectOutputStream(baos);
            out.writeObject(data.lines);
            out.close();
            final byte[] linesData = baos.toByteArray();
            // Pieces are serialized before the file is opened, so a serialization error leaves an
            // existing save untouched.
            final byte[] piecesData = writePieces(data.pieces);
            // MODE_PRIVATE replaces any existing save with the same name.
            final FileOutputStream fos = context.openFileOutput(file, Context.MODE_PRIVATE);
            final DataOutputStream dos = new DataOutputStream(fos);
            // write line data length
            dos.writeInt(linesData.length);
            // write piece data length
            dos.writeInt(piecesData.length);
            // writing data proper
            dos.write(linesData);
            dos.write(piecesData);
            dos.close();
            fos.close();
            // Only reached after every write and close has completed.
            success = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return success;
    }

    /**
     * serilizes bitmap data to byte array
     *
     * @param pieces lis of pieces to serialize
     * @return serialized data
     * @throws IOException io error
     */
    private static byte[] writePieces(final ArrayList pieces) throws IOException {
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        final ObjectOutput out = new ObjectOutputStream(baos);
        // The count comes first so the reader knows how many records follow.
        out.writeInt(pieces.size());
        for (Iterator iterator = pieces.iterator(); iterator.hasNext();) {
            // Every element must be a BitmapMarker; anything else throws and the save fails.
            BitmapMarker marker = (BitmapMarker) iterator.next();
            // index
            out.write(marker.getOrder());
            // label
            out.writeBoolean(marker.getLabel() != null);
            if (marker.getLabel() != null) {
                out.writeUTF(marker.getLabel());
            }
            // coordinates
            out.writeInt(marker.getCenter().x);
            out.writeInt(marker.getCenter().y);
        }
        out.close();
        return baos.toByteArray();
    }

    /**
     * get int flag that inidcates that user should be asked, if he needs lines help
     *
     * @param context context
     * @return flag
     */
    public static int getLinesHelp(final Context context) {
        final Context app = context.getApplicationContext();
        final SharedPreferences prefs = app.getSharedPreferences("app_config", Context.MODE_PRIVATE);
        // 0 when the flag has never been stored.
        return prefs.getInt("linesHelp", 0);
    }

    /**
     * get int flag that inidcates that user should be asked, if he needs player movement help
     *
     * @param context context
     * @return flag
     */
    public static int getPlayerHelp(final Context context) {
        final Context app = context.getApplicationContext();
        final SharedPreferences prefs = app.getSharedPreferences("app_config", Context.MODE_PRIVATE);
        return prefs.getInt("playerHelp", 0);
    }

    /**
     * reads first app run version and then puts new one to applications shared preferences
     *
     * @param context context
     * @return result of comparision
     */
    public static boolean checkForUpdate(final Context context) {
        // The previous value must be read before it is overwritten below.
        final int prev = getFirstAppRun(context);
        final int current = getVersionCode(context);
        final Context app = context.getApplicationContext();
        final SharedPreferences prefs = app.getSharedPreferences("app_config", Context.MODE_PRIVATE);
        final SharedPreferences.Editor e = prefs.edit();
        // Stored on every call, so the next launch compares against this version.
        e.putInt("firstAppRun", current);
        e.commit();
        // A first run (prev 0) never counts as an update. Example: prev 5, current 6 gives true;
        // prev 0 gives false.
        return prev != 0 && current != prev;
    }

    /**
     * returns int version code of application
     *
     * @param context context
     * @return version code
     */
    private static int getVersionCode(final Context context) {
        final String pkg = context.getPackageName();
        try {
            return context.getPackageManager().getPackageInfo(pkg, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Lookup failure returns 0, the same value getFirstAppRun uses for "not launched yet".
        return 0;
    }

    /**
     * Centres the icon in the area. Example: width 400 and icon width 48 give x = 176.
     */
    public void draw(Canvas canvas) {
        if (visible) {
            canvas.drawRect(0, 0, width, height, paint);
            canvas.drawBitmap(icon, width / 2 - icon.getWidth() / 2, height / 2 - icon.getHeight() / 2, null);
        }
    }
}
