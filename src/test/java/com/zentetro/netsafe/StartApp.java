/*
 * Waits for the server list like AppStartTest, then starts whatever activity the manifest's launch
 * intent names and dumps what it shows. Every visible non-empty text goes to standard output, and
 * a 1080×1920 rendering of the window is written as a PNG.
 */
package com.zentetro.netsafe;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zentetro.netsafe.regions.ChannelUtils;
import com.zentetro.netsafe.regions.ServerListTest;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app the way its host does (README: mvn -B test -Dtest=StartApp): NetSafeApp, then the
 * launcher activity; prints the texts the screen shows and writes the window to target/home.png.
 * A local server (the tests' own) serves the server list on netsafe.base_url.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @BeforeClass
    public static void serveServerList() throws Exception {
        ServerListTest.startServer();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        ServerListTest.stopServer();
    }

    @Test
    public void start() throws Exception {
        // At most 200 rounds of 50 ms, with the main looper idled in between; the loop ends early
        // once ChannelUtils holds groups.
        for (int i = 0; i < 200 && ChannelUtils.getGroups().isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The launcher class is looked up from the launch intent at run time, so the test follows
        // the manifest instead of naming HomeActivity.
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + launcher.getSimpleName() + " shows:");
        printTexts(root);
        // Measured and laid out at exactly 1080×1920 so the drawing fills the bitmap created at
        // the same size below.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // FileOutputStream creates no directories, so target must already exist; the quality of
        // 100 is ignored for the lossless PNG format.
        try (FileOutputStream out = new FileOutputStream("target/home.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== window written to target/home.png");
    }

    private static void printTexts(View view) {
        // Depth-first walk from the decor view; a view that is not shown is skipped together with
        // all its children.
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
        }
    }
}
