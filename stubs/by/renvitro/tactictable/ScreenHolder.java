/*
 * Stand-in for the device's display: Robolectric's SurfaceView holder gives no surface frame and
 * no canvas, so this SurfaceHolder hands out a 1280x720 surface whose frames are drawn into a
 * back Bitmap and shown, once posted, on the screen Bitmap.
 */
package by.renvitro.tactictable;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.Surface;
import android.view.SurfaceHolder;

public final class ScreenHolder implements SurfaceHolder {
    private final Bitmap back = Bitmap.createBitmap(1280, 720, Bitmap.Config.ARGB_8888);
    private final Bitmap screen = Bitmap.createBitmap(1280, 720, Bitmap.Config.ARGB_8888);
    private int frames;

    /** Waits until two more frames are posted, so that the last one shows what came before the call. */
    public synchronized Bitmap frame() throws InterruptedException {
        final int wanted = frames + 2;
        while (frames < wanted) {
            wait(5000);
        }
        return screen.copy(Bitmap.Config.ARGB_8888, false);
    }

    @Override
    public Rect getSurfaceFrame() {
        return new Rect(0, 0, back.getWidth(), back.getHeight());
    }

    @Override
    public Canvas lockCanvas() {
        return new Canvas(back);
    }

    @Override
    public Canvas lockCanvas(Rect dirty) {
        return lockCanvas();
    }

    @Override
    public synchronized void unlockCanvasAndPost(Canvas canvas) {
        new Canvas(screen).drawBitmap(back, 0f, 0f, null);
        frames++;
        notifyAll();
    }

    @Override
    public void addCallback(Callback callback) {
    }

    @Override
    public void removeCallback(Callback callback) {
    }

    @Override
    public boolean isCreating() {
        return false;
    }

    @Override
    public void setType(int type) {
    }

    @Override
    public void setFixedSize(int width, int height) {
    }

    @Override
    public void setSizeFromLayout() {
    }

    @Override
    public void setFormat(int format) {
    }

    @Override
    public void setKeepScreenOn(boolean screenOn) {
    }

    @Override
    public Surface getSurface() {
        return null;
    }
}
