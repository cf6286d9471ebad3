package info.applicate.airportsapp.data.otto;

import com.squareup.otto.Bus;

/**
 * Provides static singletons for accessing main app event bus.
 */
public final class BusProvider {

    /**
     * Created once when the class loads, so every caller registers with and posts to the same bus
     * instance.
     */
    private static final Bus busInstance = new MainThreadBus();

    /**
     * Utility method to get instance of main MainThreadBus event bus. This bus delivers all events
     * on main thread.
     *
     * @return Event bus instance.
     */
    public static Bus getInstance() {
        return busInstance;
    }

    /**
     * Private so the class cannot be instantiated; callers go through getInstance.
     */
    private BusProvider() { }
}
