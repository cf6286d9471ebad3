package info.applicate.airportsapp;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.PreferenceManager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import info.applicate.airportsapp.interfaces.HandlePageRequestListener;

/**
 * The start (README): runs the app from LaunchActivity as a phone would, optionally asks the main
 * screen for a page (-Dstart.page=N, -Dstart.airport=_id), prints the final screen's texts and
 * saves it as target/start.png. Not a test: run it by name.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    /**
     * Runs under Robolectric only to get a simulated device. It asserts nothing, so it passes
     * whenever the app starts without throwing.
     */
    @Test
    public void run() throws Exception {
        Activity activity = App.start();
        String page = System.getProperty("start.page");
        if (page != null) {
            // As after the first start, the drawer no longer opens by itself.
            PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("navigation_drawer_learned", true).apply();
            String airport = System.getProperty("start.airport");
            ((HandlePageRequestListener) activity).handlePageRequest(Integer.parseInt(page),
                    airport == null ? null : App.airport(Integer.parseInt(airport)), false);
            Activity next = App.follow();
            // A request that starts no activity leaves the main screen as the one printed and
            // saved.
            if (next != null) activity = next;
        }
        App.idle();
        System.out.println("Screen " + activity.getClass().getSimpleName() + ":\n" + App.screen(activity));
        View view = activity.getWindow().getDecorView();
        // The decor view must already be laid out, since a zero width or height makes createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // The target folder must already exist; FileOutputStream does not create it.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
