/*
 * Starts the app the way a launcher would, under Robolectric with native graphics. It asks the
 * package manager for the package's launch intent and loads the activity class that intent names.
 * It then drives that activity through setup, makes it visible and runs the main looper's queued
 * work. Last, it draws the window's decor view into a bitmap and writes it out as PNG.
 */
package i2m.sharedplaces;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: does the host's part, launching the manifest's launcher activity, and saves its
 * window to target/screenshot.png. Run: mvn test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch
{
    @Test
    public void start() throws Exception
    {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("i2m.sharedplaces");
        // asSubclass throws ClassCastException if the class named by the launch intent is not an
        // Activity.
        Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, intent).setup().visible().get();
        // Runs the tasks queued on the main thread so far, so work posted during startup is done
        // before the window is measured and drawn.
        shadowOf(Looper.getMainLooper()).idle();

        View window = activity.getWindow().getDecorView();
        // Prints the window size and the add button's position, size and visibility. If the
        // launched layout has no btn_agregar, findViewById gives null and this line throws.
        View b = activity.findViewById(R.id.btn_agregar); System.out.println("DBG " + window.getWidth() + "x" + window.getHeight() + " btn " + b.getLeft() + "," + b.getTop() + " " + b.getWidth() + "x" + b.getHeight() + " " + b.isShown());
        // createBitmap throws if the window still has zero width or height.
        Bitmap screenshot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(screenshot));
        // The path is relative to the working directory, and FileOutputStream fails if no target
        // folder exists there.
        try (OutputStream out = new FileOutputStream("target/screenshot.png")) {
            screenshot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
