/*
 * Runs the tactic board as a GameThread: the constructor scales a field image and four template
 * pieces by one shared factor, adds them with a menu button, a line layer and a trash strip, and
 * records the templates in fixedPieces. Dragging a template spawns a copy, dragging a copy moves
 * it, and dragging empty space records a freehand line; onDragStart sets activePiece or
 * currentLine, onDrag uses it and onDragEnd clears both. Saving keeps only copies and lines, while
 * reset and load rebuild the layers around the templates. Menu items also open the save list or
 * export a PNG screenshot.
 */
package by.renvitro.tactictable;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Environment;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import by.renvitro.tactictable.overlay.BitmapMarker;
import by.renvitro.tactictable.overlay.PathLayer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Tactic board scene: field, pieces, drawn lines and menu button.
 */
public final class TacticBoardScene extends GameThread {
	
	/**
	 * Marker of the field background
	 */
	private BitmapMarker fieldBackground;
	
	/**
	 * Pieces on the board (players, goalkeeper and ball)
	 */
	private ArrayList pieces = new ArrayList();
	
	/**
	 * List of pieces that are non disposable (main pieces)
	 */
	private ArrayList fixedPieces = new ArrayList();
	
	/**
	 * List of drawn lines
	 */
	private PathLayer lines;
	
	/**
	 * Piece that is being dragged
	 */
	private BitmapMarker activePiece;
	
	/**
	 * Current line path
	 */
	private RecordedPath currentLine;
	
	/**
	 * Collection of bitmaps mapped to order index
	 */
	private SparseArray bitmaps = new SparseArray();
	
	/**
	 * Marker of the menu button
	 */
	private BitmapMarker menuButton;

	/**
	 * Left-edge drop zone, made visible only while a piece is being dragged; a piece released with
	 * its right edge left of its width is deleted.
	 */
	private GameHelper trashArea;
	/**
	 * Per-scene flags that limit each hint toast to once per scene, on top of the stored counters
	 * that stop it for good after three showings.
	 */
	private boolean playerHelpShown;
	private boolean linesHelpShown;
	
	/**
	 * Application context
	 */
	final Context context;

	/**
	 * Constructor of field render class, loads and scales the field,
	 * then cmd1, cmd2, goalkeeper, ball and the menu button
	 * @param holder surface holder to draw on
	 * @param context application context
	 */
	public TacticBoardScene(SurfaceHolder holder, Context context) {
		// The width and height used below are not declared here and come from GameThread.
		super(holder);
		this.context = context;
		
		Resources res = context.getResources();
		Bitmap source = BitmapFactory.decodeResource(res, R.raw.field);
		// The integer term takes 930 of every 1280 source pixels and maps them onto 90% of the
		// screen; e.g. a 1280-wide source on an 800-wide screen gives 930 / 720 ≈ 1.29, so the
		// field becomes about 990 wide. Every piece below is divided by the same factor, so sizes
		// stay in proportion to the field.
		double scale = (source.getWidth() * 930 / 1280) / (width * 0.9);
		Bitmap buffer = Bitmap.createScaledBitmap(source, (int) (source.getWidth() / scale), (int) (source.getHeight() / scale), true);
		// Only the scaled copy is kept; the decoded original is released at once, as for every
		// bitmap below.
		source.recycle();
		BitmapMarker mark = new BitmapMarker(buffer);
		// The field is right-aligned and vertically centered, leaving the left strip for the
		// template pieces and the menu button.
		mark.setRight(width);
		mark.setCenterY(height / 2);
		addLayer(mark);
		fieldBackground = mark;
		
		source = BitmapFactory.decodeResource(res, R.raw.cmd1);
		buffer = Bitmap.createScaledBitmap(source, (int) (source.getWidth() / scale), (int) (source.getHeight() / scale), true);
		source.recycle();
		// all side items share the left position computed from the first team piece
		double pieceX = width * 0.05 - buffer.getWidth() / 2;
		mark = new BitmapMarker(buffer);
		// For width 800 and a 60-pixel-wide piece, pieceX = 40 - 30 = 10, so the piece is centered
		// at 5% of the screen width.
		mark.setX((int) pieceX);
		// Slots are spaced by height / 6 with integer division first: at height 480 the centers
		// are 80, 160, 240 and 320, with the menu at 400.
		mark.setCenterY(height / 6);
		// The order marks the piece kind: only orders 1 and 2 can be renamed in onTap and trigger
		// the numbering hint, and the same number keys the piece's bitmap in bitmaps.
		mark.setOrder(1);
		addLayer(mark);
		pieces.add(mark);
		// Kept by order so loadState can hand the scaled images to GameHelper.loadGame.
		bitmaps.put(1, buffer);
		
		source = BitmapFactory.decodeResource(res, R.raw.cmd2);
		buffer = Bitmap.createScaledBitmap(source, (int) (source.getWidth() / scale), (int) (source.getHeight() / scale), true);
		source.recycle();
		mark = new BitmapMarker(buffer);
		mark.setX((int) pieceX);
		mark.setCenterY(height / 6 * 2);
		mark.setOrder(2);
		addLayer(mark);
		pieces.add(mark);
		bitmaps.put(2, buffer);
		
		source = BitmapFactory.decodeResource(res, R.raw.goalkeeper);
		buffer = Bitmap.createScaledBitmap(source, (int) (source.getWidth() / scale), (int) (source.getHeight() / scale), true);
		source.recycle();
		mark = new BitmapMarker(buffer);
		mark.setX((int) pieceX);
		mark.setCenterY(height / 6 * 3);
		mark.setOrder(3);
		addLayer(mark);
		pieces.add(mark);
		bitmaps.put(3, buffer);
		
		source = BitmapFactory.decodeResource(res, R.raw.ball);
		buffer = Bitmap.createScaledBitmap(source, (int) (source.getWidth() / scale), (int) (source.getHeight() / scale), true);
		source.recycle();
		mark = new BitmapMarker(buffer);
		mark.setX((int) pieceX);
		mark.setCenterY(height / 6 * 4);
		mark.setOrder(4);
		addLayer(mark);
		pieces.add(mark);
		bitmaps.put(4, buffer);
		
		source = BitmapFactory.decodeResource(res, R.raw.menu);
		buffer = Bitmap.createScaledBitmap(source, (int) (source.getWidth() / scale), (int) (source.getHeight() / scale), true);
		source.recycle();
		mark = new BitmapMarker(buffer);
		mark.setX((int) pieceX);
		mark.setCenterY(height / 6 * 5);
		// The menu button gets no order and is not put in pieces, so dragging, saving and renaming
		// never reach it.
		menuButton = mark;
		addLayer(menuButton);		
		
		// overlay for drawn lines
		lines = new PathLayer();
		addLayer(lines);
		
		trashArea = new GameHelper(this, width * 0.1f, height);
		addLayer(trashArea);

		// Snapshot of the four template pieces, taken before any copy exists; reset, load, save
		// and dragging all test against it.
		fixedPieces.addAll(pieces);
	}

	/**
	 * No key handling
	 */
	@Override
	public final boolean handleKeyDown() {
		return false;
	}
	
	/**
	 * No key handling
	 */
	@Override
	public final boolean handleKeyUp() {
		return false;
	}

	@Override
	public final void onTap(float x, float y) {
	
		// Checked first, so a tap on the menu button never reaches the rename loop; dialog id 1 is
		// resolved by GameActivity.
		if (menuButton.hitTest((int) x, (int) y, menuButton.getWidth() / 2)) {
			((GameActivity) context).showDialog(1);
			
		} else { // processing numeration of pieces
			// Templates are skipped, so only copies of the two team pieces can be renamed; the
			// loop does not stop at a hit, so overlapping copies under the tap each open their own
			// dialog.
			for (Iterator i = pieces.iterator(); i.hasNext();) {
				BitmapMarker asset = (BitmapMarker) i.next();
				if ((asset.getOrder() == 1 || asset.getOrder() == 2) && asset.hitTest((int) x, (int) y)) {
					if (fixedPieces.contains(asset)) continue;
					
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
					LayoutInflater layoutInflater = LayoutInflater.from(context);
					View input = layoutInflater.inflate(R.layout.dialog_num, null);
					EditText editText = input.findViewById(R.id.input);
					editText.setText(asset.getLabel());
					// Places the cursor after the current label, ready for editing.
					editText.setSelection(editText.getText().length());
				 	 
					alertDialog.setTitle(context.getString(R.string.dialog_title));
					alertDialog.setView(input);
					alertDialog.setPositiveButton(context.getString(R.string.dialog_ok), new RenameClickListener(this, editText, asset));
					alertDialog.setNegativeButton(context.getString(R.string.dialog_cancel), new CancelClickListener(this));
						
					alertDialog.create().show();
				}
			}
		}
	}

	@Override
	public final void onMenuSelected(int item) {
		// Item 0 resets the board: every layer is removed and re-added in the constructor's order
		// with only the templates, dropping all copies and lines; items 1 and 2 open the save list
		// and dialog 3.
		if (item == 0) {
			clearLayers();
			pieces.clear();
			pieces.addAll(fixedPieces);
			
			// remove all lines
			lines.clear();
			
			// redraw all gfx
			addLayer(fieldBackground);
			for (Iterator i = pieces.iterator(); i.hasNext();)
				addLayer((BitmapMarker) i.next());
			addLayer(menuButton);
			addLayer(lines);
			addLayer(trashArea);
			
		} else if (item == 1) {
			((GameActivity) context).startActivityForResult(new Intent(context, SelectSave.class), 1);
		} else if (item == 2) {
			((GameActivity) context).showDialog(3);	
		} else if (item == 3) {
			
			// Create bitmap object to store all of the on-screen objects
			Bitmap result = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.RGB_565);
			Canvas canvas = new Canvas(result);
			// Paints the current scene into the offscreen RGB_565 bitmap instead of the surface.
			drawFrame(canvas);
			
			// crop off the left strip
			int cutLine = (int) (width * 0.075);
			// With width 800, cutLine is 60 and the exported image is 740 pixels wide.
			result = Bitmap.createBitmap(result, cutLine, 0, width - cutLine, height);
		    
		    try {
		    	File sdCard = Environment.getExternalStorageDirectory();
		        if (sdCard.canWrite()) {
		        	File folder = new File(sdCard, "Tactic Table");
		            // mkdir returns false when the folder already exists, so isDirectory decides
		            // whether it is usable; otherwise a second folder name is created and used.
		            boolean success = folder.mkdir();
		            
		            if (success || folder.isDirectory()) {
		            } else {
		            	folder = new File(sdCard, "Tactic Table Examplesoft");
		            	folder.mkdir();
		            }
		            
		        	// The millisecond timestamp gives each screenshot its own name unless two
		        	// exports fall within the same millisecond.
		        	String filename = System.currentTimeMillis() + ".png";
		        	File file = new File(folder, filename);
	        		FileOutputStream output = new FileOutputStream(file);
		          	
	        		// The quality value of 100 has no effect because PNG is lossless.
	        		result.compress(Bitmap.CompressFormat.PNG, 100, output);
		          	output.close();

	        		String notice = context.getString(R.string.saved_to, folder.getName() + "/" + file.getName());
		          	Toast.makeText(context, notice, Toast.LENGTH_SHORT).show();
		          	// Registers the new image with the media scanner so gallery apps can see it.
		          	new MediaScanNotifier(context, file);
		          	
		    	} else {
		          	Toast.makeText(context, R.string.error_write, Toast.LENGTH_SHORT).show();
		        }
		    } catch (Exception e) {
		    	// Any failure while creating, writing or closing the file lands here and ends with
		    	// a generic error toast.
		    	e.printStackTrace();
		    	Toast.makeText(context, R.string.write_exception, Toast.LENGTH_SHORT).show();
		    }
		}
	}
	
	/**
	 * Loads state from File with specific name
	 */
	@Override
	public final void loadState(String name) {
		SaveData data = GameHelper.loadGame(name, bitmaps, context);
		if (data == null || data.lines == null || data.pieces == null) return; // just break on possible corrupt file
		
		// The board is only torn down after a valid load, so a failed load leaves the current
		// layout untouched.
		clearLayers();
		lines.clear();
		pieces.clear();
		
		addLayer(fieldBackground); // bitmaps
		// Templates go first in pieces, so onDragStart, which searches from the end, finds loaded
		// copies before templates where they overlap.
		pieces.addAll(fixedPieces); // fixed pieces
		for (Iterator i = data.lines.iterator(); i.hasNext();) // lines
			lines.addSegment((RecordedPath) i.next());
		pieces.addAll(data.pieces); // all other pieces
		// Here the line layer is added before the pieces, unlike the constructor and reset, and
		// the trash area still goes last.
		addLayer(lines);
		for (Iterator i = pieces.iterator(); i.hasNext();)
			addLayer((BitmapMarker) i.next());
		
		addLayer(menuButton);
		addLayer(trashArea);
	}
	
	/**
	 * Saves game state to File with specific name
	 */
	@Override
	public final void saveState(String name) {
		SaveData data = new SaveData();

		data.lines = lines.getPaths();
		
		// Templates are left out because every load re-adds them from fixedPieces; e.g. 4
		// templates plus 3 copies saves just the 3 copies.
		ArrayList temp = new ArrayList(pieces); // remove fixed from pieces
		temp.removeAll(fixedPieces);
		data.pieces = temp;
		
		GameHelper.saveGame(data, name, context);
	}
	
	@Override
	public final void onDragStart(float x, float y) {
		// Searches from the end so the most recently added piece under the finger wins when pieces
		// overlap.
		for (int i = pieces.size() - 1; i >= 0; i--) {
			BitmapMarker piece = (BitmapMarker) pieces.get(i);
			if (piece.hitTest((int)x, (int)y)) {

				// Grabbing a template spawns a copy that is dragged instead, so the template stays
				// in its slot and can be reused.
				if (fixedPieces.contains(piece)) { // copy and make new just for pieces
					activePiece = piece.copy();
					addLayer(activePiece);
					pieces.add(activePiece);
					
					// The numbering hint is shown for team pieces only, once per scene, while the
					// stored playerHelp count is below 3; e.g. a count of 2 shows it and stores 3,
					// so it stops appearing after that.
					if (!playerHelpShown && (activePiece.getOrder() == 1 || activePiece.getOrder() == 2) && 
							GameHelper.getPlayerHelp(context) < 3) {
						playerHelpShown = true;
						int shown = GameHelper.getPlayerHelp(context);
						// commit writes the incremented count synchronously before the toast is
						// shown.
						context.getApplicationContext().getSharedPreferences("app_config", Context.MODE_PRIVATE).edit().putInt("playerHelp", shown + 1).commit();
						Toast.makeText(context, R.string.help_player_numeration, Toast.LENGTH_LONG).show();
					}
				} else {
					activePiece = piece;
				}
				
				break;
			}
		}
		
		// adding new line
		if (activePiece == null) {
			// No piece was hit, so the drag starts a new line at the touch point; it joins the
			// line layer at once and onDrag extends it.
			currentLine = new RecordedPath();
			currentLine.moveTo(x, y);
			lines.addSegment(currentLine);
			
			// Same once-per-scene, three-times-overall rule as the numbering hint, counted under
			// linesHelp.
			if (!linesHelpShown && GameHelper.getLinesHelp(context) < 3) {
				linesHelpShown = true;
				int shown = GameHelper.getLinesHelp(context);
				context.getApplicationContext().getSharedPreferences("app_config", Context.MODE_PRIVATE).edit().putInt("linesHelp", shown + 1).commit();
				Toast.makeText(context, R.string.help_lines_remove, Toast.LENGTH_LONG).show();
			}
		} else trashArea.visible = true;
	}

	/**
	 * Handles dragging: moves the active piece or extends the current line
	 * @param x Drag x
	 * @param y Drag y
	 */
	@Override
	public final void onDrag(float x, float y) {
		// The finger position becomes the piece's center, so the piece jumps to be centered under
		// the finger on the first move.
		if (activePiece != null) { // move piece
			activePiece.setCenterX((int) x);
			activePiece.setCenterY((int) y);	
		} else if (currentLine != null) {
			// currentLine is only set when the drag began on empty space.
			currentLine.lineTo(x, y);
		}
	}

	@Override
	public final void onDragEnd() {
		if (activePiece != null) {
			// Deletion needs the whole piece left of the trash width; e.g. with width 80, a right
			// edge of 79 deletes it and 80 keeps it. Templates are never the active piece, so they
			// cannot be deleted.
			if (activePiece.getRight() < trashArea.width) {
				removeLayer(activePiece);
				pieces.remove(activePiece);
			}
		}
		
		// Both drag targets are cleared on every release, because onDragStart starts a new line
		// only while activePiece is null.
		activePiece = null;
		currentLine = null; 
		
		trashArea.visible = false;
	}
	
	/**
	 * Removes the most recent line
	 */
	@Override
	public final void update() {
		// Undo for lines: GameManager.onMenu calls this in the GAME state to drop the newest
		// segment.
		lines.removeLastSegment();
	}
}
