/*
 * Test-harness entry that starts one activity under Robolectric and reports what it shows. start()
 * registers the sync service's binder and builds the activity chosen by system properties. It then
 * lets queued main-thread work run and lays the window out at a fixed 480×800 pixels. Finally it
 * prints every visible text in tree order through printTexts and saves the drawn screen as a PNG.
 */
package com.lorvidex.micoach;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorvidex.micoach.sensor.batelli.sync.SensorSyncMessengerService;
import com.lorvidex.micoach.ui.home.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.Shadows;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start, with Robolectric as the app's host: builds the launcher, or the activity named by
 * -Dstart.activity, prints the texts it shows and writes a picture of its screen to
 * target/start.png; -Dstart.fragment names the launcher's OPENING_FRAGMENT_TAG extra. Run: mvn test
 * -Dtest=AppStart [-Dstart.activity=com.lorvidex...Screen] [-Dstart.fragment=PairedDeviceFragment]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        String name = System.getProperty("start.activity", HomeActivity.class.getName());
        // Robolectric binds a service only to a binder it is given: the watch's sync service's.
        Intent sync = new Intent(RuntimeEnvironment.getApplication(), SensorSyncMessengerService.class);
        // Registered before the activity is built, so a bind to this component made during setup
        // is answered with the binder of the service instance created here.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(sync.getComponent(),
                Robolectric.buildService(SensorSyncMessengerService.class, sync).create().get().onBind(sync));
        // The property must be a fully qualified class name; a class that isn't an Activity fails
        // at asSubclass below with ClassCastException.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Class.forName(name));
        // The extra is put on whatever activity is started, not only on the home screen.
        if (System.getProperty("start.fragment") != null) {
            intent.putExtra(HomeActivity.OPENING_FRAGMENT_TAG, System.getProperty("start.fragment"));
        }
        Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent)
                .setup().get();
        // Runs work posted during setup before measuring, so the layout and the printed texts
        // include it.
        ShadowLooper.idleMainLooper();
        View root = activity.getWindow().getDecorView();
        // EXACTLY specs force the decor view to 480×800 px whatever its content, matching the
        // bitmap drawn below.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        System.out.println("Started " + name);
        printTexts(root);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory; if target/ doesn't exist,
        // FileOutputStream throws.
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to " + png.getAbsolutePath());
    }

    /**
     * A view that isn't VISIBLE is skipped with its whole subtree, so texts inside a hidden or
     * gone container are never printed; children are walked depth-first in index order, and empty
     * texts are left out.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
