package app.api;

import com.google.android.gms.common.api.Status;

import t0.ExecutionRequest;
import t0.PendingTask;

/**
 * Executes an {@link ExecutionRequest} and hands back a pending {@link Status}.
 */
public interface RequestExecutor {

    /**
     * Returns a pending task rather than a result, so callers wait on or poll the task for the
     * final Status.
     */
    PendingTask<Status> execute(ExecutionRequest request);
}
