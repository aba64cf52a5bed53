package by.renvitro.tactictable;

import android.app.Activity;
import android.content.Context;
import android.view.SurfaceHolder;

/**
 * Prepares and handles basic game actions.
 */
public final class GameManager {

	/**
	 * Instance of this class, accessing via getter in Activity
	 */
	private static GameManager instance = new GameManager();
	
	/**
	 * Context the game runs in
	 */
	private Context context;
	
	/**
	 * Current game state
	 */
	private GameState state;
	
	/**
	 * Current game thread
	 */
	private GameThread game;
	
	private SurfaceHolder holder;
	
	/**
	 * Must not be used
	 */
	private GameManager() {}
	
	/**
	 * Method to return this class instance
	 * @return GameManager class instance
	 */
	public static GameManager getInstance() {
		return instance;
	}

	/**
	 * Action handler: 4 releases the back buffer and closes the activity,
	 * other codes are passed to the game as menu items
	 * @param keyCode action code
	 */	
	public final void onKey(int keyCode) {
		// Code 4 finishes the activity; the shared back buffer is recycled and set to null first,
		// and the null check stops a repeated call from recycling it twice.
		if (keyCode == 4) {
			if (GameThread.getBackBuffer() != null) {
				GameThread.getBackBuffer().recycle();
				GameThread.setBackBuffer(null);
			}
			((Activity) context).finish();
		} else {
			// Other codes go to the current game, so startGame must have run first.
			game.onMenuSelected(keyCode);
		}
	}
	
	/**
	 * Stores the holder and context used to create the game thread
	 * @param holder SurfaceHolder to create internal GameThread
	 * @param context Application context
	 */
	public final void init(SurfaceHolder holder, Context context) {
		this.holder = holder;
		this.context = context;
	}
	
	/**
	 * Recreates game thread
	 */
	public final void startGame() {
		game = new TacticBoardScene(holder, context);
		game.setRunning(true);
		game.start();
		state = GameState.GAME;
	}
	
	/**
	 * Passes the menu action to the game while it is running
	 * @return always true
	 */
	public final boolean onMenu() {
		// state stays null until startGame runs, and switching on a null enum throws
		// NullPointerException.
		switch (state) {
		case GAME :
			game.update();
			break;
		default:
			break;
		}

		return true;
	}
	
	public final GameThread getGame() {
		return game;
	}
}
