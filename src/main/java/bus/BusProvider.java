package bus;

import org.greenrobot.eventbus.EventBus;

/** Holds the app's one event bus; subscribers mark their handlers with @Subscribe. */
public final class BusProvider {
    /**
     * The default bus is shared with any other code that calls EventBus.getDefault.
     */
    private static final EventBus BUS = EventBus.getDefault();

    private BusProvider() {
    }

    public static EventBus getInstance() {
        return BUS;
    }
}
