/*
 * Stacks a colour layer beneath a tab strip and, when a tab is clicked, reveals that tab's colour
 * across the layer with a circular animation. Clicks arrive at onTabClick from the tab strip and
 * go on to animateTabSelect. The colour comes from colors, an array of colour resource ids indexed
 * by tab position, so setColors must be given an entry for each tab before any click. The tab
 * strip and colour layer are held in Kotlin notNull delegates, which throw if read before the
 * constructor sets them. A new click cancels the running reveal before starting its own.
 */
package kr.co.obbelix.disclink.platinum.ui.PlayTabLayout.core;

import android.animation.Animator;
import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.widget.FrameLayout;

import extensions.AnimatorExtensions;
import extensions.ContextExtensions;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.MutablePropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.properties.Delegates;
import kotlin.properties.ReadWriteProperty;
import kotlin.reflect.KProperty;

import tablayout.TouchableTabLayout;

import androidx.core.view.ViewCompat;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

public final class PlayTabLayout extends FrameLayout implements TouchableTabLayout.OnTabClickListener {
    /**
     * Property metadata passed to the delegates: index 0 describes the colour layer and index 1
     * the tab strip.
     */
    static final KProperty<?>[] delegates = {Reflection.mutableProperty1(new MutablePropertyReference1Impl(PlayTabLayout.class, "tabColorHolder", "getTabColorHolder()Landroid/widget/FrameLayout;", 0)), Reflection.mutableProperty1(new MutablePropertyReference1Impl(PlayTabLayout.class, "tabLayout", "getTabLayout()Ltablayout/TouchableTabLayout;", 0))};
    public Map<Integer, View> viewCache;
    /**
     * Reveal length in milliseconds, fixed at 550 by the constructor.
     */
    private final long animDuration;
    /**
     * The last reveal created, kept so the next click can cancel it; null when no reveal was made.
     */
    private Animator revealAnimator;
    private final ReadWriteProperty tabColorHolderDelegate;
    private final ReadWriteProperty tabLayoutDelegate;
    /**
     * Colour resource ids, one per tab; empty until setColors is called.
     */
    private int[] colors;

    /**
     * Animation callback that paints the colour layer with the resolved colour; passed with the
     * two classes below to AnimatorExtensions.addListener.
     */
    private static final class ColorHolderFillAction extends Lambda implements Function0 {
        final int color;
        final PlayTabLayout layout;

        ColorHolderFillAction(PlayTabLayout playTabLayout, int color) {
            super(0);
            this.layout = playTabLayout;
            this.color = color;
        }

        public final void fillColorHolder() {
            PlayTabLayout.tabColorHolderOf(this.layout).setBackgroundColor(this.color);
        }

        @Override
        public Object invoke() {
            fillColorHolder();
            return Unit.INSTANCE;
        }
    }

    /**
     * Callback that sets the whole layout's background to the resolved colour.
     */
    private static final class LayoutFillAction extends Lambda implements Function0 {
        final int color;
        final PlayTabLayout layout;

        LayoutFillAction(PlayTabLayout playTabLayout, int color) {
            super(0);
            this.layout = playTabLayout;
            this.color = color;
        }

        public final void fillLayout() {
            this.layout.setBackgroundColor(this.color);
        }

        @Override
        public Object invoke() {
            fillLayout();
            return Unit.INSTANCE;
        }
    }

    /**
     * Sets the layout background to the same colour as LayoutFillAction; it is the third action
     * given to the animator listener.
     */
    private static final class LayoutFillEndAction extends Lambda implements Function0 {
        final int color;
        final PlayTabLayout layout;

        LayoutFillEndAction(PlayTabLayout playTabLayout, int color) {
            super(0);
            this.layout = playTabLayout;
            this.color = color;
        }

        public final void fillLayoutEnd() {
            this.layout.setBackgroundColor(this.color);
        }

        @Override
        public Object invoke() {
            fillLayoutEnd();
            return Unit.INSTANCE;
        }
    }

    public PlayTabLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.viewCache = new LinkedHashMap<>();
        this.animDuration = 550L;
        Delegates delegateFactory = Delegates.INSTANCE;
        this.tabColorHolderDelegate = delegateFactory.notNull();
        this.tabLayoutDelegate = delegateFactory.notNull();
        this.colors = new int[0];
        // Elevation and translation Z are given in pixels, 20 each, through ViewCompat.
        ViewCompat.setElevation(this, 20.0f);
        ViewCompat.setTranslationZ(this, 20.0f);
        setTabLayout(new TouchableTabLayout(getContext()));
        setTabColorHolder(new FrameLayout(getContext()));
        // Added first so it draws beneath the tabs.
        addView(getTabColorHolder(), LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(getTabLayout(), LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Routes the tab strip's clicks to onTabClick.
        getTabLayout().setTabClickListener(this);
    }

    /**
     * Static access to the colour layer, used by ColorHolderFillAction.
     */
    public static final FrameLayout tabColorHolderOf(PlayTabLayout playTabLayout) {
        return playTabLayout.getTabColorHolder();
    }

    /**
     * Picks where the reveal starts and runs it on the colour layer. A touch event starts it at
     * the finger. Without one, a detached layer gets the colour directly with no animation. With a
     * view pager attached, the circle starts near the bottom centre of the tab at index; otherwise
     * nothing changes.
     */
    @TargetApi(21)
    private final void animateTabSelect(boolean animated, MotionEvent motionEvent, int index) {
        // The tab strip's diagonal as the final radius reaches every corner from any start point
        // inside it.
        float hypot = (float) Math.hypot(getTabLayout().getWidth(), getTabLayout().getHeight());
        // colors[index] throws ArrayIndexOutOfBoundsException when index is past the end,
        // including while colors is still empty.
        int color = resolveColor(this.colors[index]);
        Animator previousAnimator = this.revealAnimator;
        if(previousAnimator != null) {
            // Cancelling first stops an earlier reveal from running alongside the new one.
            previousAnimator.cancel();
        }
        Animator animator;
        // Reveal from the touch point, or from the bottom centre of the selected tab
        if(animated && motionEvent != null) {
            animator = ViewAnimationUtils.createCircularReveal(getTabColorHolder(), (int)motionEvent.getX(), (int)motionEvent.getY(), 0.0f, hypot);
        }
        else if(!ViewCompat.isAttachedToWindow(getTabColorHolder())) {
            setBackgroundColor(color);
            animator = null;
        }
        else if(getTabLayout().getViewPager() != null) {
            TouchableTabLayout.Tab selectedTab = getTabLayout().getSelectedTab();
            View selectedView;
            int width;
            if(selectedTab != null && (selectedView = selectedTab.view) != null) {
                width = selectedView.getWidth();
            }
            else {
                width = 1;
            }
            // Assumes every tab is as wide as the selected one: 200-pixel tabs and index 2 give
            // 100 + 400 = 500. With no selected tab view the width is 1, so the value is just
            // index.
            int widthOffset = width / 2 + width * index;
            TouchableTabLayout.Tab tab = getTabLayout().getTabAt(index);
            // The reveal starts this many pixels above the layer's bottom, using a separate
            // dimension when the tab shows an icon.
            int tabBottomOffset = PlayTabLayout.getDimensionPixel(this, (tab == null || tab.getIcon() == null) ? kr.co.obbelix.disclink.platinum.R.dimen.tab_bottom_dimen_ripple : kr.co.obbelix.disclink.platinum.R.dimen.tab_bottom_dimen_ripple_with_icon);
            animator = ViewAnimationUtils.createCircularReveal(getTabColorHolder(), widthOffset, getTabColorHolder().getHeight() - tabBottomOffset, 0.0f, hypot);
        }
        else {
            animator = null;
        }
        // Stored even when null, so the next click has nothing stale to cancel.
        this.revealAnimator = animator;
        if(animator != null) {
            animator.setDuration(this.animDuration);
            animator.setInterpolator(new FastOutSlowInInterpolator());
            // Each action is bound to the same resolved colour.
            AnimatorExtensions.addListener(animator, new ColorHolderFillAction(this, color), new LayoutFillAction(this, color), new LayoutFillEndAction(this, color));
            animator.start();
        }
    }

    private static final int getDimensionPixel(PlayTabLayout playTabLayout, int resourceId) {
        // getDimension returns pixels as a float; the cast truncates any fraction.
        return (int)playTabLayout.getContext().getResources().getDimension(resourceId);
    }

    /**
     * Turns a colour resource id into a colour value.
     */
    private final int resolveColor(int resourceId) {
        return ContextExtensions.getColorCompat(this.getContext(), resourceId);
    }

    private final FrameLayout getTabColorHolder() {
        return (FrameLayout)this.tabColorHolderDelegate.getValue(this, PlayTabLayout.delegates[0]);
    }

    private final void setTabColorHolder(FrameLayout tabColorHolder) {
        this.tabColorHolderDelegate.setValue(this, PlayTabLayout.delegates[0], tabColorHolder);
    }

    @Override
    public void onTabClick(int index, boolean animated, MotionEvent motionEvent) {
        animateTabSelect(animated, motionEvent, index);
    }

    public final int[] getColors() {
        return this.colors;
    }

    public final TouchableTabLayout getTabLayout() {
        return (TouchableTabLayout)this.tabLayoutDelegate.getValue(this, PlayTabLayout.delegates[1]);
    }

    public final void setColors(int[] value) {
        // The layout shows the first colour at once; an empty array throws here before colors is
        // replaced.
        this.setBackgroundColor(ContextExtensions.getColorCompat(this.getContext(), value[0]));
        this.colors = value;
    }

    public final void setTabLayout(TouchableTabLayout tabLayout) {
        this.tabLayoutDelegate.setValue(this, PlayTabLayout.delegates[1], tabLayout);
    }
}
