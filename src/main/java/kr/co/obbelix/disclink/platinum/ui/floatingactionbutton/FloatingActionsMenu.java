package kr.co.obbelix.disclink.platinum.ui.floatingactionbutton;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A column of floating action buttons opened and closed by a menu button at its bottom. The
 * getbase menu keeps its own add button private, so this menu builds on the getbase button only
 * and reads the getbase menu attributes for its menu button. Each action shows its fab_title as a
 * label on its left.
 */
public class FloatingActionsMenu extends LinearLayout {
    private final FloatingActionButton menuButton;
    private boolean expanded = false;
    private boolean menuEnabled = true;

    public FloatingActionsMenu(Context context) {
        this(context, null);
    }

    public FloatingActionsMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Rows stack downwards against the bottom end, so the menu button, added last, sits in the
        // bottom corner.
        setOrientation(VERTICAL);
        setGravity(Gravity.END | Gravity.BOTTOM);
        menuButton = new FloatingActionButton(context);
        menuButton.setId(com.getbase.floatingactionbutton.R.id.fab_expand_menu_button);
        TypedArray a = context.obtainStyledAttributes(attrs, com.getbase.floatingactionbutton.R.styleable.FloatingActionsMenu);
        // Without these attributes the button falls back to two green shades.
        menuButton.setColorNormal(a.getColor(com.getbase.floatingactionbutton.R.styleable.FloatingActionsMenu_fab_addButtonColorNormal, 0xff4caf50));
        menuButton.setColorPressed(a.getColor(com.getbase.floatingactionbutton.R.styleable.FloatingActionsMenu_fab_addButtonColorPressed, 0xff2e7d32));
        // Recycled only after both colours are read.
        a.recycle();
        menuButton.setIcon(android.R.drawable.ic_input_add);
        menuButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
            }
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Each inflated button moves into a row with its label; the rows stay hidden until expanded.
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(0);
            removeViewAt(0);
            LinearLayout row = new LinearLayout(getContext());
            row.setOrientation(HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL | Gravity.END);
            // Only this package's button with a title gets a label. Any other child gets a row of
            // its own without one.
            if (child instanceof FloatingActionButton && ((FloatingActionButton) child).getTitle() != null) {
                TextView label = new TextView(getContext());
                label.setText(((FloatingActionButton) child).getTitle());
                label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                label.setTextColor(0xffffffff);
                label.setBackgroundColor(0xcc333333);
                // Padding is in pixels, not dp.
                label.setPadding(16, 8, 16, 8);
                ((FloatingActionButton) child).label = label;
                row.addView(label);
            }
            row.addView(child);
            row.setVisibility(GONE);
            addView(row);
        }
        // Added after the rows, so it stays the last child, below them.
        addView(menuButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public FloatingActionButton getMenuButton() {
        return menuButton;
    }

    /** While disabled the menu stays closed and the menu button's clicks do nothing. */
    public void setMenuEnabled(boolean enabled) {
        menuEnabled = enabled;
        // collapse is safe to run when already closed; it only hides the rows.
        if (!enabled) collapse();
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void toggle() {
        if (expanded) collapse();
        else expand();
    }

    public void expand() {
        // A disabled menu never opens, and expanded stays false.
        if (!menuEnabled) return;
        setRowsVisibility(VISIBLE);
        expanded = true;
    }

    public void collapse() {
        setRowsVisibility(GONE);
        expanded = false;
    }

    private void setRowsVisibility(int visibility) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Every child except the menu button is a row, so this shows or hides all actions at
            // once.
            if (child != menuButton) child.setVisibility(visibility);
        }
    }
}
