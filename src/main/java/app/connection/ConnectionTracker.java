package app.connection;

import com.google.android.gms.common.util.ClientLibraryUtils;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.util.Log;

import java.util.Collections;
import java.util.List;

/**
 * {@link ConnectionTracker} wraps the {@link Context} service binding methods and refuses to bind
 * to services whose package is stopped.
 *
 * <p>IMPLEMENTATION NOTE: This is a singleton class.
 */
public class ConnectionTracker {

    private static final Object lock = new Object();
    /**
     * volatile makes a thread that sees a non-null instance also see it fully constructed;
     * double-checked locking depends on this.
     */
    private static volatile ConnectionTracker instance = null;

    /**
     * All four fields share one immutable empty list, so adding to any of them throws
     * UnsupportedOperationException.
     */
    private final List<String> noPackages = Collections.emptyList();
    private final List<String> noServices = noPackages;
    private final List<String> noTargets = noServices;
    private final List<String> noFilters = noTargets;

    // Static factory:
    /**
     * Get a ConnectionTracker instance.
     */
    public static ConnectionTracker getInstance() {
        // The outer check skips the lock once the instance exists. The inner check stops two
        // threads that both saw null from creating two instances.
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new ConnectionTracker();
                }
            }
        }
        return instance;
    }

    private ConnectionTracker() {
    }

    /**
     * Binds to the service, unless {@code stopCheck} is set and the target package is stopped.
     *
     * @param context The context to which the {@link #bind} calls are relative.
     * @param callerStr String describing the caller.
     * @param service The intent specifying which service to bind to.
     * @param conn The callback to invoke when connections with the service succeed or fail.
     * @param flags Flags with the same meaning as those in {@link Context#bindService}.
     * @param stopCheck Whether to refuse binding to a service in a stopped package.
     */
    @SuppressLint("UntrackedBindService")
    private static boolean bindChecked(Context context,
                                       String callerStr,
                                       Intent service,
                                       ServiceConnection conn,
                                       int flags,
                                       boolean stopCheck) {
        if (stopCheck) {
                // getComponent() is null for an intent without an explicit component. Such intents
                // skip the stopped-package check and go straight to bindService.
                ComponentName cname = service.getComponent();
                // zzc is ClientLibraryUtils' isPackageStopped in play-services-basement 17.0.0
                if (cname != null && ClientLibraryUtils.zzc(context, cname.getPackageName())) {
                    Log.w("ConnectionTracker", "Attempted to bind to a service in a STOPPED package.");
                    // bindService is not called here, so conn gets no callbacks. Calling unbind
                    // with it would make unbindService throw IllegalArgumentException.
                    return false;
                }
        }

        return context.bindService(service, conn, flags);
    }

    /**
     * Binds to a service, refusing services in a stopped package.
     *
     * <p>Returns the result of {@link Context#bindService}, or false if the package is stopped.
     *
     * @param context The context to which the {@code bindService()} calls is relative.
     * @param callerStr String describing the caller.
     * @param service The intent specifying which service to bind to.
     * @param serviceConnection The callback to invoke when connections with the service succeeds
     *     or fails.
     * @param flags Flags with the same meaning as those in {@link Context#bindService}.
     */
    public boolean bind(
            Context context, String callerStr, Intent service, ServiceConnection serviceConnection,
            int flags) {
        // Public binds always run the stop check; only bindChecked can skip it.
        return bindChecked(
                context, callerStr, service, serviceConnection, flags, true);
    }

    /**
     * Hook for bind attempts; does nothing.
     *
     * @param boundContext Context from which bind attempt was issued.
     * @param boundConnection ServiceConnection to which bind is being attempted.
     * @param callerStr String describing the caller.
     * @param bindIntent Parameter of original {@code bindService()} call.
     */
    public void onBindAttempt(
            Context boundContext, ServiceConnection boundConnection, String callerStr,
            Intent bindIntent) {}

    /**
     * Calls {@link Context#unbindService(ServiceConnection)}.
     *
     * @param context The context to which the {@link Context#unbindService} calls is relative.
     * @param serviceConnection The callback passed to {@link #bind} during the binding call.
     */
    @SuppressLint("UntrackedBindService")
    public void unbind(
            Context context, ServiceConnection serviceConnection) {

        // There is no stop check on this path. It only undoes a bind that actually succeeded.
        context.unbindService(serviceConnection);
    }

    /**
     * Hook for unbind attempts; does nothing.
     *
     * @param boundContext Context from which unbind attempt was issued.
     * @param boundConnection ServiceConnection to which binding had occurred.
     */
    public void onUnbindAttempt(Context boundContext, ServiceConnection boundConnection) {}

}
