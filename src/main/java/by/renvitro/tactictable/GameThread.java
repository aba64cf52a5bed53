/*
 * A render thread that repeatedly locks the surface canvas, fills it with a background color,
 * draws the shared back buffer bitmap if one is set, then draws each registered layer in the order
 * added, sleeping 20 ms between frames. Subclasses supply key, touch, menu, update and save/load
 * handling. The layer list is guarded by its own lock, so other threads may add, remove or clear
 * layers while frames are drawn. It must be built once the surface has a size, and
 * setRunning(true) must come before start(), since running starts false and run() exits at once
 * otherwise.
 */
package by.renvitro.tactictable;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.SurfaceHolder;

import java.util.ArrayList;
import java.util.Iterator;

import by.renvitro.tactictable.overlay.Layer;

/**
 * Abstract class describing and handling game layers and update logic
 */
public abstract class GameThread extends Thread {
    private boolean running;
    private boolean drawEnabled;
    @SuppressWarnings("FieldCanBeLocal")
    private boolean ready = false;
    protected int width;
    protected int height;
    private int backgroundColor = 0xFFFFFFFF;
    private final SurfaceHolder holder;
    private final ArrayList layers = new ArrayList();
    /**
     * Static, so it is shared by every instance; when non-null it is drawn at (0, 0) under all
     * layers on every frame.
     */
    private static Bitmap backBuffer;

    public GameThread(final SurfaceHolder holder) {
        this.holder = holder;
        running = false;
        drawEnabled = true;
        final Rect frame = holder.getSurfaceFrame();
        width = frame.width();
        height = frame.height();
        // A surface that has not been laid out reports a 0x0 frame; only both sides being zero
        // triggers the exception, so a frame like 480x0 is accepted.
        if (width == 0 && height == 0) {
            throw new IllegalArgumentException("Instantiate " + getClass().toString() + " in surfaceCreated() method");
        }
    }

    public static Bitmap getBackBuffer() {
        return backBuffer;
    }

    public static void setBackBuffer(Bitmap backBuffer) {
        GameThread.backBuffer = backBuffer;
    }

    private void drawLayers(final Canvas canvas) {
        canvas.drawColor(backgroundColor);
        if (backBuffer != null) {
            canvas.drawBitmap(backBuffer, 0f, 0f, null);
        }
        // Layers may be added or removed from other threads, so iteration holds the same lock as
        // addLayer, removeLayer and clearLayers.
        synchronized (layers) {
            for (Iterator iterator = layers.iterator(); iterator.hasNext();) {
                final Layer layer = (Layer) iterator.next();
                layer.draw(canvas);
            }
        }
    }

    /**
     * launch any keydown actions
     *
     * @return true if key is consumed
     */
    public abstract boolean handleKeyDown();

    /**
     * launch any keyup actions
     *
     * @return true if key is consumed
     */
    public abstract boolean handleKeyUp();

    public abstract void update();

    /**
     * Called when selecting options menu
     *
     * @param selection Same parameters as for OnClickListener.onClick(DialogInterface, int), representing selected item
     */
    public abstract void onMenuSelected(final int selection);

    /**
     * Called whenever user taps on screen
     *
     * @param x coordinate
     * @param y coordinate
     */
    public abstract void onTap(final float x, final float y);

    public abstract void onDragStart(final float x, final float y);

    public abstract void onDrag(final float x, final float y);

    public abstract void onDragEnd();

    /**
     * Lets subclasses render the same background, back buffer and layers onto a canvas of their
     * own.
     */
    protected final void drawFrame(final Canvas canvas) {
        drawLayers(canvas);
    }

    public final int getWidth() {
        return width;
    }

    public final int getHeight() {
        return height;
    }

    public final void clearLayers() {
        synchronized (layers) {
            layers.clear();
        }
    }

    public final void addLayer(final Layer layer) {
        synchronized (layers) {
            layers.add(layer);
        }
    }

    public final void removeLayer(final Layer layer) {
        synchronized (layers) {
            layers.remove(layer);
        }
    }

    public abstract void saveState(final String name);

    public abstract void loadState(final String name);

    public final void setRunning(final boolean run) {
        running = run;
    }

    /**
     * Each pass draws a frame only while drawEnabled is set, then rechecks running, so
     * setRunning(false) ends the loop after the current frame.
     */
    public void run() {
        while (running) {
            if (drawEnabled) {
                Canvas c = null;
                try {
                    c = holder.lockCanvas();
                    synchronized (holder) {
                        // drawEnabled is read again under the holder lock, since it may have
                        // changed after the unlocked check above.
                        if (drawEnabled) {
                            drawLayers(c);
                        }
                    }
                } catch (Exception e) {
                    // do nothing
                } finally {
                    // The canvas is posted only when one was actually locked, so each lock gets
                    // one unlock even if drawing throws.
                    if (c != null) {
                        holder.unlockCanvasAndPost(c);
                    }
                }
                try {
                    // The 20 ms pause caps the loop near 50 frames per second, plus drawing time.
                    sleep(20);
                } catch (InterruptedException e) {
                }
            }
            synchronized (this) {
            }
        }
    }
}
