package by.renvitro.tactictable;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

/**
 * Surface view that forwards keys and touches to the game thread owned by GameManager.
 */
public class GameView extends SurfaceView implements SurfaceHolder.Callback, View.OnTouchListener {
	private SurfaceHolder holder;

	/** Manager of the game thread */
	private GameManager manager;

    private TouchState touchState = TouchState.NONE;

    /**
     * Where the current touch began; it is compared against moves to tell a tap from a drag.
     */
    private PointF downPoint = new PointF();

    /**
	 * Constructor.
	 * <p>
	 * 
	 * @param context
	 *            The application context
	 * @param attrs
	 *            The view attributes reported if inflated from an XML layout
	 */
	public GameView(Context context, AttributeSet attrs) {
		super(context, null);
		holder = this.getHolder();
		holder.addCallback(this);
		this.setFocusable(true);
        this.setOnTouchListener(this);
	}

	/**
	 * Called when a key down event has occurred.
	 * <p>
	 * The back key opens the game menu; other keys are passed to the game
	 * thread.
	 * <p>
	 * 
	 * @param key
	 *            The key code that was pressed
	 * @param msg
	 *            The event object containing full information about the event
	 * @return True to indicate that the event has been consumed
	 */
	@Override
	public boolean onKeyDown(int key, KeyEvent msg) {
        // Back opens the game menu instead of leaving the activity, unless onMenu declines.
        if (key == KeyEvent.KEYCODE_BACK) {
            return manager.onMenu();
        }
        return manager.getGame().handleKeyDown();
	}

	/**
	 * Called when a key up event has occurred.
	 * <p>
	 * The key is passed to the game thread.
	 * <p>
	 * 
	 * @param key
	 *            The key code that was released
	 * @param msg
	 *            The event object containing full information about the event
	 * @return True to indicate that the event has been consumed
	 */
	@Override
	public boolean onKeyUp(int key, KeyEvent msg) {
        return manager.getGame().handleKeyUp();
	}

	/**
	 * Callback invoked when the Surface has been created and is ready to be
	 * used.
	 * <p>
	 * 
	 * @param holder
	 *            The SurfaceHolder whose surface is being created
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Create and start the graphics update thread
        manager = GameManager.getInstance();
        // manager is first assigned here, and the key and touch handlers depend on it.
        manager.init(holder, getContext());
        manager.startGame();
        // The autosave is restored once and then deleted, so a later surface creation does not
        // load it again.
        manager.getGame().loadState("_auto_save_");
        // dont need it anymore...
        GameHelper.deleteSave(getContext(), "_auto_save_");
	}

	/**
	 * Callback invoked when the Surface has been destroyed and must no longer
	 * be touched. WARNING: after this method returns, the Surface/Canvas must
	 * never be touched again!
	 * <p>
	 * 
	 * @param holder
	 *            The SurfaceHolder whose surface is being destroyed
	 */
	public void surfaceDestroyed(SurfaceHolder holder) {
        // Stop the loop first, then save the state, then wait for the thread to finish.
        manager.getGame().setRunning(false);
		// We have to tell thread to shut down & wait for it to finish, or else
		// it might touch the Surface after we return and explode
        manager.getGame().saveState("_auto_save_");
		// Retries the join after an interrupt so this method never returns while the thread may
		// still draw.
		boolean retry = true;
		while (retry) {
			try {
                manager.getGame().join();
				retry = false;
			} catch (InterruptedException e) {
			}
		}
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        final GameThread t = manager.getGame();
        // ACTION_MASK strips the pointer index, so secondary-pointer events match the cases below.
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                downPoint.set(x, y);
                touchState = TouchState.CLICK;
                break;
            case MotionEvent.ACTION_MOVE:
                // A move of more than 10 px on either axis turns a click into a drag. Example:
                // down (100,100), move (105,112) starts a drag.
                if (touchState == TouchState.DRAG || Math.abs(x - downPoint.x) > 10 || Math.abs(y - downPoint.y) > 10) {
                    if (touchState != TouchState.DRAG) {
                        // The drag starts at the position where the threshold was crossed, not at
                        // the down point.
                        t.onDragStart(x, y);
                        touchState = TouchState.DRAG;
                    }
                    t.onDrag(x, y);
                }
                break;
            // A secondary pointer lifting ends the gesture the same way the last pointer does.
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
                if (touchState == TouchState.CLICK) {
                    t.onTap(x, y);
                }
                if (touchState == TouchState.DRAG) {
                    t.onDragEnd();
                }
                touchState = TouchState.NONE;
                break;
        }
        return true;
    }
}
