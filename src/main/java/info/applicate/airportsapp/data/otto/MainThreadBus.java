package info.applicate.airportsapp.data.otto;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;

/**
 * An event bus that posts on the main thread.
 */
public class MainThreadBus extends Bus {

    /**
     * Bound to the main looper, so posts queued here run on the main thread whatever thread
     * created the bus.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Posts the event directly when called on the main thread, otherwise hands it over
     * to the main thread to be posted there.
     * @param event event to post
     */
    @Override
    public void post(final Object event) {
        // Comparing loopers tells whether the caller is already on the main thread; there the
        // event is delivered synchronously.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            super.post(event);
        } else {
            // From any other thread the event is queued and delivered later, so post returns
            // before subscribers have run.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Qualified super call is needed; a plain post here would re-enter this
                    // override rather than the base delivery.
                    MainThreadBus.super.post(event);
                }
            });
        }
    }
}
