package lang;

import app.util.collection.g_2;

/**
 * Being an Error, this is unchecked and not caught by catch (Exception).
 */
public final class MessageError extends Error {
    public MessageError(final String message) {
        super(checkedMessage(message));
    }

    // Runs the parameter check before the superclass constructor.
    private static String checkedMessage(String message) {
        g_2.d(message, "message");
        return message;
    }
}
