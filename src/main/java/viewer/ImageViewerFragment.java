/*
 * Shows images in a swipeable ViewPager fed either by a list of media items or by a disc explorer
 * with a device path, with two overlay buttons for rotation and slide show. A page tap either
 * flips the buttons' visibility or, in buttonless mode, starts or stops the slide show. Background
 * threads touch no views: a countdown thread and the slide-show loop only send messages to
 * slideShowHandler, which advances the page (what 1000) or hides the buttons (what 1001). Volatile
 * slideShowRunning and slideShowCount let the UI thread stop a running loop.
 */
package viewer;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.callback.ActionCallback;
import app.dialog.TwoButtonDialog;
import app.server.DiscExplorer;

import app.viewer.ImageAdapter;
import app.viewer.ListImageAdapter;
import app.viewer.ViewerAdapter;

import transformer.DepthPageTransformer;
import transformer.FadePageTransformer;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kr.co.obbelix.disclink.platinum.HLDS;
import kr.co.obbelix.disclink.platinum.R;
import kr.co.obbelix.disclink.platinum.util.Utils;

import filesystem.Device;
import app.model.MediaItem;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class ImageViewerFragment extends Fragment {
    /**
     * Factory entry point; each method fills fields directly on a new fragment before onCreateView
     * reads them.
     */
    public static final Companion Companion = new Companion((DefaultConstructorMarker) null);
    /**
     * Built in onCreateView from whichever source is set; it stays null if neither is.
     */
    private ViewerAdapter adapter;
    private ArrayList<Device> depthArray;
    private DiscExplorer explorer;
    /**
     * The pending countdown, if any. It is set to null when its hide message is handled, so the
     * next show starts a fresh thread.
     */
    private HideCheckThread hideCheckThread;
    private List<? extends MediaItem> itemList;
    private ActionCallback pageTapAction;
    /**
     * Page selected right after the adapter is attached.
     */
    private int startPosition;
    private ViewPager viewPager;
    private final Handler slideShowHandler;
    /**
     * Message code for one page advance; code 1001 is the hide-buttons message from
     * HideCheckThread.
     */
    private final int slideShowMessage;
    private ImageView screenRotationButton;
    private ImageView slideShowButton;
    /**
     * Written on the UI thread and read by the slide-show loop thread, hence volatile. Clearing it
     * ends the loop after its current sleep.
     */
    private volatile boolean slideShowRunning;
    // Counts slide-show starts, so that a loop left over from an earlier start ends.
    private volatile int slideShowCount;
    private final String TAG = "ImageViewerFragment";
    /**
     * Page-tap action that shows or hides the overlay buttons.
     */
    private final ActionCallback controlsToggle;
    /**
     * Page-tap action for buttonless mode: it stops a running slide show or asks to start one.
     */
    private final ActionCallback slideShowToggle;
    /**
     * Emptied in onDestroyView.
     */
    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    public static final class Companion {
        private Companion() {}

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Leaves explorer null, so onCreateView builds a ListImageAdapter over the list.
         */
        public final ImageViewerFragment newInstanceFromList(List<? extends MediaItem> value, int startPosition) {
            Intrinsics.checkNotNullParameter(value, "list");
            ImageViewerFragment imageViewerFragment = new ImageViewerFragment();
            imageViewerFragment.itemList = value;
            imageViewerFragment.startPosition = startPosition;
            return imageViewerFragment;
        }

        /**
         * Leaves itemList null, so onCreateView builds an ImageAdapter, provided the fragment has
         * an activity at that time.
         */
        public final ImageViewerFragment newInstanceFromExplorer(DiscExplorer explorer, ArrayList<Device> depthArray, int startPosition) {
            Intrinsics.checkNotNullParameter(explorer, "explorer");
            Intrinsics.checkNotNullParameter(depthArray, "depthArray");
            ImageViewerFragment imageViewerFragment = new ImageViewerFragment();
            imageViewerFragment.explorer = explorer;
            imageViewerFragment.depthArray = depthArray;
            imageViewerFragment.startPosition = startPosition;
            return imageViewerFragment;
        }
    }

    /**
     * Counts down about 3 s in 100 ms steps, then sends what 1001 to the given handler so the
     * overlay buttons hide. The UI thread extends or ends the wait through resetTimeout and
     * cancelTimeout.
     */
    public static final class HideCheckThread extends Thread {
        public static final Companion companion = new Companion((DefaultConstructorMarker) null);
        private final Handler handler;
        private final String threadName;
        private int remainingMillis;

        public static final class Companion {
            private Companion() {}

            public Companion(DefaultConstructorMarker marker) {
                this();
            }

            /**
             * Creates and starts the countdown in one step; the caller keeps the returned thread
             * to reset or cancel it.
             */
            public final HideCheckThread startNew(Handler handler) {
                Intrinsics.checkNotNullParameter(handler, "handler");
                HideCheckThread hideCheckThread = new HideCheckThread(handler);
                hideCheckThread.start();
                return hideCheckThread;
            }
        }

        public HideCheckThread(Handler handler) {
            Intrinsics.checkNotNullParameter(handler, "handler");
            this.handler = handler;
            this.threadName = "ButtonHideCheckThread";
            this.remainingMillis = 3000;
        }

        /**
         * Ends the wait early rather than suppressing the message: the loop exits after its
         * current 100 ms sleep and still sends what 1001.
         */
        public final void cancelTimeout() {
            this.remainingMillis = 0;
        }

        /**
         * Restarts the full 3000 ms wait. For example, a reset with 400 ms left pushes hiding to
         * about 3 s from now.
         */
        public final void resetTimeout() {
            this.remainingMillis = 3000;
        }

        @Override // java.lang.Thread, java.lang.Runnable
        public void run() {
            try {
                // 3000 ms takes 30 iterations of 100 ms. A value that is not a multiple of 100
                // still ends, because the test is > 0.
                while (this.remainingMillis > 0) {
                    Thread.sleep(100L);
                    this.remainingMillis -= 100;
                }
                // Sent once per thread; the handler hides both buttons and drops its reference to
                // this thread.
                this.handler.sendEmptyMessage(1001);
            } catch (Throwable thrown) {
                // An interrupt during the sleep leaves through here, and then no hide message is
                // sent.
                throw rethrow(thrown);
            }
        }

        // Rethrows checked exceptions such as InterruptedException unwrapped
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }

    /**
     * Both tap actions are created once here, so onCreateView can hand either one to the adapter.
     */
    public ImageViewerFragment() {
        this.controlsToggle = () -> {
            toggleControls(this);
        };
        this.slideShowToggle = () -> {
            onSlideShowButtonClick(this);
        };
        this.slideShowMessage = 1000;
        // The no-argument Handler binds to the Looper of the thread constructing the fragment, so
        // both messages are handled on that thread, where views can be changed.
        this.slideShowHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Intrinsics.checkNotNullParameter(msg, "msg");
                int what = msg.what;
                int pageCount = 0;
                if (what == ImageViewerFragment.this.slideShowMessage) {
                    ViewPager viewPager = ImageViewerFragment.this.viewPager;
                    if (viewPager == null) {
                        return;
                    }
                    PagerAdapter adapter = viewPager.getAdapter();
                    if (adapter != null) {
                        pageCount = adapter.getCount();
                    }
                    // Wraps from the last page back to 0. If the adapter is missing, pageCount stays 0
                    // and the modulo throws ArithmeticException.
                    viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % pageCount);
                    return;
                }
                // Clearing the reference makes the next show start a new countdown instead of
                // resetting a finished one.
                if (what == 1001) {
                    ImageView imageView = ImageViewerFragment.this.slideShowButton;
                    if (imageView != null) {
                        imageView.setVisibility(View.INVISIBLE);
                    }
                    ImageView imageView2 = ImageViewerFragment.this.screenRotationButton;
                    if (imageView2 != null) {
                        imageView2.setVisibility(View.INVISIBLE);
                    }
                    ImageViewerFragment.this.hideCheckThread = null;
                }
            }
        };
    }

    /**
     * If a countdown exists and the slide-show button is visible, the countdown is extended.
     * Otherwise a new countdown is started and stored, replacing any earlier reference.
     */
    private final void resetHideCheckThread() {
        HideCheckThread hideCheckThread = this.hideCheckThread;
        if (hideCheckThread != null) {
            if (hideCheckThread == null) {
                return;
            }
            View view = this.slideShowButton;
            if (view != null && view.getVisibility() == View.VISIBLE) {
                hideCheckThread.resetTimeout();
                return;
            }
        }
        this.hideCheckThread = HideCheckThread.companion.startNew(this.slideShowHandler);
    }

    /**
     * Called only outside buttonless mode; both buttons start hidden until the first page tap
     * shows them.
     */
    private final void initButtons(View view) {
        this.screenRotationButton = (ImageView) view.findViewById(R.id.btnScreenRotation);
        this.slideShowButton = (ImageView) view.findViewById(R.id.btnSlideShow);
        ImageView imageView = this.screenRotationButton;
        if (imageView != null) {
            imageView.setVisibility(View.INVISIBLE);
        }
        ImageView imageView2 = this.slideShowButton;
        if (imageView2 != null) {
            imageView2.setVisibility(View.INVISIBLE);
        }
        ImageView imageView3 = this.screenRotationButton;
        if (imageView3 != null) {
            imageView3.setOnClickListener((view2) -> {
                onScreenRotationClick(this, view2);
            });
        }
        ImageView imageView4 = this.slideShowButton;
        if (imageView4 != null) {
            imageView4.setOnClickListener((View.OnClickListener) (view2) -> {
                onSlideShowClick(this, view2);
            });
        }
    }

    /**
     * Rotates through the adapter, then calls notifyDataSetChanged so the pager redraws its pages.
     * It also keeps the buttons up for another 3 s and stops any slide show.
     */
    private static final void onScreenRotationClick(ImageViewerFragment this$0, View view) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        ViewerAdapter viewerAdapter = this$0.adapter;
        if (viewerAdapter != null) {
            viewerAdapter.rotate();
        }
        PagerAdapter pagerAdapter = this$0.adapter;
        if (pagerAdapter != null) {
            pagerAdapter.notifyDataSetChanged();
        }
        HideCheckThread hideCheckThread = this$0.hideCheckThread;
        if (hideCheckThread == null) {
            this$0.hideCheckThread = HideCheckThread.companion.startNew(this$0.slideShowHandler);
        } else if (hideCheckThread != null) {
            hideCheckThread.resetTimeout();
        }
        this$0.stopSlideShow();
    }

    /**
     * Unlike onSlideShowButtonClick, this starts the slide show at once with no dialog, and keeps
     * the buttons visible for another 3 s.
     */
    private static final void onSlideShowClick(ImageViewerFragment this$0, View view) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        if (this$0.slideShowRunning) {
            this$0.stopSlideShow();
        } else {
            this$0.startSlideShow();
        }
        HideCheckThread hideCheckThread = this$0.hideCheckThread;
        if (hideCheckThread == null) {
            this$0.hideCheckThread = HideCheckThread.companion.startNew(this$0.slideShowHandler);
        } else if (hideCheckThread != null) {
            hideCheckThread.resetTimeout();
        }
    }

    /**
     * Flips each button's visibility on its own. The slide-show button's new state decides whether
     * the countdown restarts or ends.
     */
    private static final void toggleControls(ImageViewerFragment this$0) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        ImageView imageView = this$0.screenRotationButton;
        if (imageView != null) {
            imageView.setVisibility(imageView.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
        }
        ImageView imageView2 = this$0.slideShowButton;
        if (imageView2 != null) {
            imageView2.setVisibility(imageView2.getVisibility() != View.VISIBLE ? View.VISIBLE : View.INVISIBLE);
            // When shown, a fresh 3 s countdown starts. When hidden, the countdown is cancelled,
            // so the thread ends within 100 ms and its 1001 message clears hideCheckThread.
            if (imageView2.getVisibility() == View.VISIBLE) {
                this$0.resetHideCheckThread();
            } else {
                HideCheckThread hideCheckThread = this$0.hideCheckThread;
                if (hideCheckThread != null) {
                    hideCheckThread.cancelTimeout();
                }
            }
        }
        // Any tap during a slide show also stops it and reports this in a toast.
        if (this$0.slideShowRunning) {
            this$0.stopSlideShow();
            FragmentActivity activity = this$0.getActivity();
            if (activity != null) {
                Toast.makeText(activity, R.string.slideshow_stopped, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Static shortcut to Companion.newInstanceFromList.
     */
    public static final ImageViewerFragment newInstance(List<? extends MediaItem> list, int startPosition) {
        return Companion.newInstanceFromList(list, startPosition);
    }

    public static final ImageViewerFragment newInstanceFromExplorer(DiscExplorer discExplorer, ArrayList<Device> depthArray, int startPosition) {
        return Companion.newInstanceFromExplorer(discExplorer, depthArray, startPosition);
    }

    /**
     * Sets the flag, switches to the fade transition and schedules one advance after 300 ms, then
     * starts a loop that advances every 3 s. The count is bumped before the thread starts and
     * passed in, so the loop knows its own generation. For example: start (count 1), stop, then
     * start again (count 2) within 3 s; the first loop sees 1 != 2 and exits without advancing.
     */
    private final void startSlideShow() {
        this.slideShowRunning = true;
        ViewPager viewPager = this.viewPager;
        if (viewPager != null) {
            viewPager.setPageTransformer(true, new FadePageTransformer());
        }
        this.slideShowHandler.sendEmptyMessageDelayed(this.slideShowMessage, 300L);
        int count = ++this.slideShowCount;
        new Thread(() -> {
            slideShowLoop(this, count);
        }).start();
    }

    /**
     * Runs on its own thread and touches no views; each advance goes through slideShowHandler, so
     * the page change runs on the handler's thread.
     */
    private static final void slideShowLoop(ImageViewerFragment this$0, int count) {
        try {
            Intrinsics.checkNotNullParameter(this$0, "this$0");
            // The flag and the start count are rechecked after each sleep so a stop, or a stop and
            // a new start, during the 3 s wait sends no further page change from this loop.
            while (this$0.slideShowRunning && count == this$0.slideShowCount) {
                Thread.sleep(3000L);
                if (this$0.slideShowRunning && count == this$0.slideShowCount) {
                    this$0.slideShowHandler.sendEmptyMessage(this$0.slideShowMessage);
                }
            }
            // On the UI thread, and only if no newer slide show has started since.
            this$0.slideShowHandler.post(() -> {
                if (count == this$0.slideShowCount) {
                    this$0.stopSlideShow();
                }
            });
        } catch (Throwable thrown) {
            // An interrupt during the sleep leaves through here, and then no stop is posted.
            throw rethrow(thrown);
        }
    }

    /**
     * Clearing the flag ends the loop after its current sleep. The depth transition is the one
     * used outside slide shows, as set in onCreateView.
     */
    private final void stopSlideShow() {
        this.slideShowRunning = false;
        ViewPager viewPager = this.viewPager;
        if (viewPager != null) {
            viewPager.setPageTransformer(true, new DepthPageTransformer());
        }
    }

    /**
     * Page-tap action in buttonless mode. A running slide show stops with a toast; otherwise a
     * two-button dialog asks first, and only its OK callback starts the show.
     */
    private static final void onSlideShowButtonClick(ImageViewerFragment this$0) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        if (this$0.slideShowRunning) {
            this$0.stopSlideShow();
            FragmentActivity activity = this$0.getActivity();
            if (activity != null) {
                Toast.makeText(activity, R.string.slideshow_stopped, Toast.LENGTH_LONG).show();
            }
        } else {
            FragmentActivity activity = this$0.getActivity();
            if (activity != null) {
                TwoButtonDialog twoButtonDialog = new TwoButtonDialog(activity);
                twoButtonDialog.setOkCallback(() -> {
                    startSlideShowFromDialog(this$0);
                });
                twoButtonDialog.show();
                twoButtonDialog.setTitle(HLDS.getString2(R.string.slideshow));
                twoButtonDialog.setMessage(HLDS.getString2(R.string.slideshow_started));
            }
        }
    }

    /**
     * OK callback of the confirmation dialog.
     */
    private static final void startSlideShowFromDialog(ImageViewerFragment this$0) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        this$0.startSlideShow();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        View view = inflater.inflate(R.layout.fragment_image_viewer, container, false);
        this.viewPager = (ViewPager) view.findViewById(R.id.imageViewPager);
        ViewPager viewPager = this.viewPager;
        if (viewPager != null) {
            viewPager.setPageTransformer(true, new DepthPageTransformer());
        }
        // In buttonless mode a page tap drives the slide show, since no buttons are set up below.
        this.pageTapAction = Utils.isButtonlessMode(getActivity()) ? slideShowToggle : controlsToggle;
        List<? extends MediaItem> list = this.itemList;
        if (list != null) {
            this.adapter = new ListImageAdapter(this, list, this.pageTapAction);
            ViewPager viewPager3 = this.viewPager;
            if (viewPager3 != null) {
                viewPager3.setAdapter(this.adapter);
            }
        }
        DiscExplorer discExplorer = this.explorer;
        // Runs after the list branch, so if both sources were set, the ImageAdapter replaces the
        // list adapter.
        if (discExplorer != null && getActivity() != null && this.depthArray != null) {
            FragmentActivity activity = getActivity();
            Intrinsics.checkNotNull(activity);
            ArrayList<Device> arrayList = this.depthArray;
            Intrinsics.checkNotNull(arrayList);
            ImageAdapter imageAdapter = new ImageAdapter(activity, discExplorer, arrayList, this.pageTapAction);
            this.adapter = imageAdapter;
            ViewPager viewPager4 = this.viewPager;
            if (viewPager4 != null) {
                viewPager4.setAdapter(imageAdapter);
            }
        }
        ViewPager viewPager5 = this.viewPager;
        if (viewPager5 != null) {
            viewPager5.setCurrentItem(this.startPosition);
        }
        // Buttons and their click listeners are set up only when buttons are in use. In buttonless
        // mode both button fields stay null, and the null checks skip every use of them.
        if (!Utils.isButtonlessMode(getActivity())) {
            Intrinsics.checkNotNullExpressionValue(view, "view");
            initButtons(view);
        }
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        this.slideShowRunning = false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViewCache();
    }

    public void clearViewCache() {
        this.viewCache.clear();
    }

    // Rethrows checked exceptions such as InterruptedException unwrapped
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
