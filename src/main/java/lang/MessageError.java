package lang;

import kotlin.jvm.internal.Intrinsics;

/**
 * Being an Error, this is unchecked and not caught by catch (Exception).
 */
public final class MessageError extends Error {
    public MessageError(final String message) {
        super(checkedMessage(message));
    }

    // Runs the parameter check before the superclass constructor.
    private static String checkedMessage(String message) {
        Intrinsics.checkNotNullParameter(message, "message");
        return message;
    }
}
