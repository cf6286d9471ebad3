/*
 * Runs the whole app in Robolectric tests. The static block copies stubs/server/data into a
 * temporary folder, starts LocalServer on a free port over that copy, and sets the airports.server
 * property that Utils.serverUrl reads; it also points dropbox.folder at another temporary folder.
 * start resets shared singletons and launches LaunchActivity, and follow and idle then run the
 * main looper, started services and newly started activities until nothing more happens. The other
 * helpers read an airport from the provider and collect the texts on screen.
 */
package info.applicate.airportsapp;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;
import java.net.ServerSocket;
import java.nio.file.Files;

import com.squareup.otto.Bus;

import info.applicate.airportsapp.activities.LaunchActivity;
import info.applicate.airportsapp.data.DataManager;
import info.applicate.airportsapp.data.otto.BusProvider;
import info.applicate.airportsapp.dbproviders.AirportDbProvider;
import info.applicate.airportsapp.models.Airport;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: runs the app from LaunchActivity as a user would, follows the activities and
 * services it starts, with the local stand-in server (stubs/server) answering.
 */
public final class App {
    /**
     * The server is started on this copy, not on stubs/server/data itself.
     */
    public static File serverData;

    static {
        try {
            serverData = Files.createTempDirectory("server").toFile();
            for (File f : new File("stubs/server/data").listFiles()) {
                Files.copy(f.toPath(), new File(serverData, f.getName()).toPath());
            }
            int port;
            // Port 0 lets the system choose a free port; the socket is closed again before the
            // server takes that port.
            try (ServerSocket socket = new ServerSocket(0)) {
                port = socket.getLocalPort();
            }
            ClassLoader loader = ClassLoader.getSystemClassLoader();
            // LocalServer is looked up by name through the system class loader, and its static
            // start(int, File) is invoked reflectively.
            loader.loadClass("LocalServer").getMethod("start", int.class, File.class).invoke(null, port, serverData);
            System.setProperty("airports.server", "http://127.0.0.1:" + port);
            System.setProperty("dropbox.folder", Files.createTempDirectory("dropbox").toString());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static Activity current;

    /** Starts the app and follows it to the screen where it rests. */
    public static Activity start() {
        // AsyncTasks then run at once on the calling thread instead of on a background pool.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The app's singletons outlive a test: start each one as a new process would.
        try {
            // Clears Otto's registered handlers and producers on the shared bus, so subscribers
            // from an earlier test are not called.
            for (String name : new String[]{"handlersByType", "producersByType"}) {
                Field field = Bus.class.getDeclaredField(name);
                field.setAccessible(true);
                ((Map<?, ?>) field.get(BusProvider.getInstance())).clear();
            }
            Field paths = FileProvider.class.getDeclaredField("sCache");
            paths.setAccessible(true);
            ((Map<?, ?>) paths.get(null)).clear();
            // Setting DataManager's static instance field to null drops whatever an earlier test
            // left in it.
            Field instance = DataManager.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        // setup() takes the activity through create, start and resume; the loop then follows each
        // activity it starts.
        current = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        while (follow() != null) ;
        return current;
    }

    /** Opens the activity that the current one started last, or returns null when none was. */
    public static Activity follow() {
        idle();
        // Robolectric removes the intent it returns, so each started activity is followed only
        // once.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next == null) return null;
        try {
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            // Built with the started intent, so the new activity sees its extras.
            current = Robolectric.buildActivity(type, next).setup().get();
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
        idle();
        return current;
    }

    /**
     * Runs the main looper and the started IntentServices until nothing has come for a while: the
     * loaders' and the app's own threads post their results to the main looper.
     */
    public static void idle() {
        Application app = RuntimeEnvironment.getApplication();
        long quietSince = System.currentTimeMillis();
        // Hard limit of 20 seconds; when it passes, the method returns without failing.
        long end = quietSince + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent service = shadowOf(app).getNextStartedService();
            if (service != null) {
                runService(service);
                quietSince = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - quietSince > 150) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            // Work posted during the sleep, such as a loader's result from its thread, restarts
            // the quiet period.
            if (!shadowOf(Looper.getMainLooper()).isIdle()) quietSince = System.currentTimeMillis();
        }
    }

    /** Starts a service as the system would and waits until it stops itself. */
    private static void runService(Intent intent) {
        try {
            ServiceController<? extends Service> service = Robolectric.buildService(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class), intent).create().startCommand(0, 1);
            long end = System.currentTimeMillis() + 30000;
            // Waits up to 30 seconds for stopSelf while running the main looper; the service is
            // destroyed afterwards either way.
            while (!shadowOf(service.get()).isStoppedBySelf() && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            service.destroy();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static Airport airport(int id) {
        Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(
                Uri.withAppendedPath(AirportDbProvider.CONTENT_URI_ONE, String.valueOf(id)), null, null, null, null);
        cursor.moveToFirst();
        Airport airport = new Airport(cursor);
        cursor.close();
        return airport;
    }

    /** All texts shown in a view tree, one per line. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        // A view that is invisible or gone hides its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return "";
        // Buttons and other TextView subclasses count too; empty texts add no line.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            // Children are visited depth first in index order, so the lines follow the view tree.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }

    /** The texts of the activity's window, then of the dialog shown last. */
    public static String screen(Activity activity) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dismissed dialog is left out even while it is still the latest one.
        return texts(activity.getWindow().getDecorView())
                + (dialog != null && dialog.isShowing() ? texts(dialog.getWindow().getDecorView()) : "");
    }
}
