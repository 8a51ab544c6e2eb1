/*
 * Reports tab selections to one listener and marks whether a touch caused them. dispatchTouchEvent
 * keeps a copy of each finger-up event. When that touch selects a tab, the selection callback
 * takes the copy, clears it, passes it to the listener as animated and then recycles it. A
 * selection with no stored touch is reported unanimated with a null event. Reselecting the current
 * tab reports nothing.
 */
package tablayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

/**
 * Material TabLayout that tells a listener which tab got selected: from a touch (animated, with the
 * touch event) or from code or a page swipe (not animated, no event).
 */
public class TouchableTabLayout extends TabLayout {

    public interface OnTabClickListener {
        void onTabClick(int index, boolean animated, MotionEvent event);
    }

    private OnTabClickListener tabClickListener;
    private ViewPager viewPager;
    private MotionEvent lastTouch;

    public TouchableTabLayout(Context context) {
        this(context, null);
    }

    public TouchableTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Transparent, so the tab colour layer of PlayTabLayout beneath shows through.
        setBackground(null);
        addOnTabSelectedListener(new OnTabSelectedListener() {
            @Override
            public void onTabSelected(Tab tab) {
                // The touch is taken and cleared before the listener runs, so a later selection
                // from code does not reuse it. The event is recycled right after the call, so a
                // listener that needs it later must copy it.
                MotionEvent touch = lastTouch;
                lastTouch = null;
                if (tabClickListener != null) {
                    tabClickListener.onTabClick(tab.getPosition(), touch != null, touch);
                }
                if (touch != null) touch.recycle();
            }

            @Override
            public void onTabUnselected(Tab tab) {
            }

            @Override
            public void onTabReselected(Tab tab) {
            }
        });
    }

    public void setTabClickListener(OnTabClickListener listener) {
        tabClickListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The copy is stored before super handles the event, because the tab selects itself while
        // the up event is dispatched. MotionEvent.obtain makes a private copy, and any unused
        // earlier copy is recycled so it is not leaked.
        if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
            if (lastTouch != null) lastTouch.recycle();
            lastTouch = MotionEvent.obtain(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void setupWithViewPager(ViewPager viewPager, boolean autoRefresh) {
        this.viewPager = viewPager;
        super.setupWithViewPager(viewPager, autoRefresh);
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    public Tab getSelectedTab() {
        // getSelectedTabPosition gives -1 when no tab is selected, so null is returned instead of
        // calling getTabAt(-1).
        int position = getSelectedTabPosition();
        return position < 0 ? null : getTabAt(position);
    }
}
