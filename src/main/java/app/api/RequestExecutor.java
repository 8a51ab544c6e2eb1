package app.api;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

/**
 * Executes a request on a {@link GoogleApiClient} and hands back a pending {@link Status}.
 */
public interface RequestExecutor {

    /**
     * Returns a pending task rather than a result, so callers wait on or poll the task for the
     * final Status.
     */
    PendingResult<Status> execute(GoogleApiClient request);
}
