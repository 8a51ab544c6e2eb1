package app.callback;

/**
 * A parameterless action handed to dialogs, adapters and helpers, run when the user acts.
 */
public interface ActionCallback {
    /**
     * Takes and returns nothing; the implementation carries any state it needs.
     */
    void onAction();
}
