package de.garmemex.hitradioffh;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Assert;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import de.garmemex.hitradioffh.testing.AppStart;
import de.garmemex.hitradioffh.testing.StationServerRule;
import stationserver.StationServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the module's app as a user would, under Robolectric: the launcher activity
 * (MainHostActivity, or -Dlaunch.activity), with AudioPlayerService running for the player's
 * media browser (testing.AppStart; its media session reaches the player's controller through the
 * media session host of the test support, see robolectric.properties), and saves a PNG of the
 * screen to target/screenshots (or -Dlaunch.out). The stand-in station server serves the
 * hand-made data in src/test/resources/station meanwhile. Not part of the test run (surefire's
 * includes don't match its name); started by the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class AppLauncher {

    public static void main(String[] args) {
        if (args.length > 0 && !args[0].isEmpty()) {
            System.setProperty("launch.activity", args[0]);
        }
        Result result = JUnitCore.runClasses(AppLauncher.class);
        result.getFailures().forEach(f -> System.err.println(f.getMessage() + "\n" + f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void launch() throws Exception {
        String activityName = System.getProperty("launch.activity", "de.garmemex.hitradioffh.main.MainHostActivity");
        Class<? extends Activity> activityClass;
        try {
            activityClass = Class.forName(activityName).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            Assert.fail(activityName + " is not in the build yet (it is on the pom's staged-compile list), so the app can't start");
            return;
        }
        StationServer server = StationServerRule.start();
        try {
            launch(activityClass);
        } finally {
            server.stop();
        }
    }

    private void launch(Class<? extends Activity> activityClass) throws Exception {
        // The media browser of the player binds to AudioPlayerService, which runs with the media
        // session host of the test support (testing.AppStart)
        AppStart.startService();
        idle();

        Activity activity = AppStart.startActivity(activityClass);
        idle();
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File(System.getProperty("launch.out", "target/screenshots/" + activity.getClass().getSimpleName() + ".png"));
        out.getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Screen of " + activity.getClass().getName() + " saved to " + out.getAbsolutePath());
    }

    private static void idle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            AppStart.deliverServiceStarts();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            Thread.sleep(100);
        }
    }
}
