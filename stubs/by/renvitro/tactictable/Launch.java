/*
 * The start: builds GameActivity under Robolectric, hands its GameView the stand-in display
 * (ScreenHolder) as a device would, writes what the game thread draws to target/screen.png,
 * then destroys the surface and the activity. Run it with: mvn test -Dtest=Launch
 */
package by.renvitro.tactictable;

import android.graphics.Bitmap;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void start() throws Exception {
        ActivityController<GameActivity> app = Robolectric.buildActivity(GameActivity.class).setup();
        GameView view = (GameView) ((ViewGroup) app.get().findViewById(android.R.id.content)).getChildAt(0);
        ScreenHolder display = new ScreenHolder();
        view.surfaceCreated(display);
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            display.frame().compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        view.surfaceDestroyed(display);
        app.pause().stop().destroy();
        System.out.println("Tactic Table's screen: target/screen.png");
    }
}
