package by.renvitro.tactictable.overlay;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

/**
 * A bitmap drawn at a pixel position with an optional centered label. Its size is read from the
 * bitmap once, at construction.
 */
public final class BitmapMarker implements Layer {

    // order value of this marker
    private int order;
    // Graphic of this layer
    private Bitmap bitmap;
    // top-left position in pixels
    private Point position;
    // dimensions in pixels
    private int width, height;
    // a label that may be displayed over the bitmap
    private String label;
    // Paint object for label drawing
    private static Paint labelPaint = new Paint();

    static {
        // All markers share this paint. draw sets the text size before each label, so one marker's
        // size never carries over to another.
        labelPaint.setColor(Color.WHITE);
        labelPaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setAntiAlias(true);
    }

    private boolean visible;

    /**
     * The bitmap must be non-null because its size is read here.
     */
    public BitmapMarker(Bitmap bitmap) {
        super();
        this.bitmap = bitmap;
        this.position = new Point(0, 0);
        this.width = bitmap.getWidth();
        this.height = bitmap.getHeight();
        this.visible = true;
    }

    public final int getOrder() {
        return order;
    }

    public final void setOrder(int order) {
        this.order = order;
    }

    @Override
    public final void draw(Canvas canvas) {
        if (visible) {
            canvas.drawBitmap(bitmap, position.x, position.y, null);
            if (label != null) {
                // choose textSize according to number of characters: for one
                // character 0.8 of the marker's width, else 0.6 of
                // its width, on each evaluation of draw-method!
                labelPaint.setTextSize(width * (label.length() == 1 ? 0.8f : 0.6f));
                Rect rect = new Rect();
                // returns bounding box in rect...
                labelPaint.getTextBounds(label, 0, label.length(), rect);
                // The baseline puts the middle of the text bounds on the marker center. With
                // height 40 and bounds top -20, bottom 0, the baseline lands at y + 30.
                canvas.drawText(
                        label, position.x + width / 2, position.y + height / 2 - (rect.top + rect.bottom) / 2f, labelPaint);
            }
        }
    }

    public final void setLabel(String label) {
        this.label = label;
    }

    public final boolean hitTest(int x, int y) {
        return hitTest(x, y, 10);
    }

    /**
     * check, if x/y is inside this markers bounds
     * 
     * @param x - the x coordinate to check
     * @param y - the y coordinate to check
     * @param tolerance - the tolerance for misses
     * @return true if x/y is inside this markers bounds
     */
    public final boolean hitTest(int x, int y, int tolerance) {
        // Rect.contains includes left and top but excludes right and bottom. At x 0 with width 20
        // and tolerance 10, hits run from -10 to 29.
        Rect hitBox = new Rect(position.x, position.y, position.x + width, position.y + height);
        hitBox.set(
                hitBox.left - tolerance, hitBox.top - tolerance, hitBox.right + tolerance, hitBox.bottom + tolerance);
        return hitBox.contains(x, y);
    }

    public final String getLabel() {
        return label;
    }

    public final void setX(int x) {
        position.x = x;
    }

    public final int getRight() {
        return position.x + width;
    }

    public final void setRight(int x) {
        position.x = x - width;
    }

    @Override
    public final Object clone() {
        return copy();
    }

    public final Point getCenter() {
        return new Point(position.x + width / 2, position.y + height / 2);
    }

    public final void setCenterX(int x) {
        position.x = x - width / 2;
    }

    public final int getWidth() {
        return width;
    }

    public final void setCenterY(int y) {
        position.y = y - height / 2;
    }

    /**
     * copies the marker, new marker shares the bitmap with its source!
     * 
     * @return the copied marker
     */
    public final BitmapMarker copy() {
        // Label and visibility are not copied, so the copy starts visible with no label.
        BitmapMarker copy = new BitmapMarker(bitmap);
        copy.setX(position.x);
        copy.position.y = position.y;
        copy.order = order;
        return copy;
    }

}
