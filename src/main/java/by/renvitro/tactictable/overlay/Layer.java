package by.renvitro.tactictable.overlay;

import android.graphics.Canvas;

/**
 * Something that paints its contents onto a given canvas when asked.
 */
public interface Layer {
    /**
     * Draws the contents of the layer on the given canvas.
     * 
     * @param canvas {@link Canvas} object on which the layer will be drawn.
     */
    void draw(Canvas canvas);
}
