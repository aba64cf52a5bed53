package by.renvitro.tactictable.overlay;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;

import by.renvitro.tactictable.RecordedPath;

import java.util.ArrayList;

/**
 * Recorded paths are kept in insertion order and drawn as dashed black 3-pixel strokes.
 */
public final class PathLayer implements Layer {
    // the paths
    private final ArrayList<RecordedPath> paths = new ArrayList<RecordedPath>();
    // paint to draw the paths
    private final Paint paint = new Paint();

    public PathLayer() {
        paint.setStrokeWidth(3f);
        // "10f, 20f" = draw 10 pixels, skip 20, draw 10..
        paint.setPathEffect(new DashPathEffect(new float[] {
                10f, 20f
        }, 0f));
        paint.setColor(Color.BLACK);
        paint.setStyle(Style.STROKE);
    }

    /**
     * clears the layer
     */
    public final void clear() {
        paths.clear();
    }

    /**
     * draws the paths on the specified canvas
     * 
     * @param canvas the canvas to paint on
     */
    @Override
    public final void draw(Canvas canvas) {
        // Iterating under the list's monitor keeps out other code that locks the same list, as
        // returned by getPaths.
        synchronized (paths) {
            for (Path path : paths) {
                canvas.drawPath(path, paint);
            }
        }
    }

    /**
     * add a path segment to the layer
     * 
     * @param path - the segment to add
     */
    public final void addSegment(RecordedPath path) {
        // A path that is already present is skipped, so repeated adds are harmless.
        if (!paths.contains(path)) {
            paths.add(path);
        }
    }

    /**
     * removes the last segment that was added
     */
    public final void removeLastSegment() {
        if (paths.size() > 0) {
            paths.remove(paths.size() - 1);
        }
    }

    /**
     * Returns the live list, so changes to it show up in the next draw.
     */
    public final ArrayList<RecordedPath> getPaths() {
        return paths;
    }

}
