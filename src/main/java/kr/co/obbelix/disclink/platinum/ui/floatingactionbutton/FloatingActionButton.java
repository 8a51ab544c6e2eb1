package kr.co.obbelix.disclink.platinum.ui.floatingactionbutton;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The getbase floating action button with a title label that FloatingActionsMenu places beside
 * it; the label can be hidden on its own (TV shows it only while the button has focus).
 */
public class FloatingActionButton extends com.getbase.floatingactionbutton.FloatingActionButton {
    /**
     * Set by FloatingActionsMenu when it builds this button's row. It stays null for buttons
     * without a title and outside the menu.
     */
    TextView label;

    public FloatingActionButton(Context context) {
        super(context);
    }

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Affects only the label, never the button, and does nothing when there is no label.
     */
    public void setTitleVisibility(int visibility) {
        if (label != null) label.setVisibility(visibility);
    }
}
