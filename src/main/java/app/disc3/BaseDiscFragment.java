/*
 * Abstract base for the disc screens. Subclasses supply updateContent, setDiscMode and the normal
 * and focused colors; they also set rootView, actionMenu and actionButtons. rootView must be set
 * before onActivityCreated, and the menu and buttons before setupFocusHandling. It gets the drive,
 * audio, backup and status controllers from the host ContainerActivity, returning null while
 * detached. It also starts and stops HLDSService with a counter, posts a delayed notification with
 * the builder made in onCreate, and on TV drives the floating menu through focus and D-pad keys.
 */
package app.disc3;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;

import app.audio.playback.DiscController;
import app.disc.DriveStatusPoller;
import app.disc2.DiscMonitorThread;
import drive.atapi.CommandService;

import java.util.ArrayList;

import kr.co.obbelix.disclink.platinum.HLDS;
import kr.co.obbelix.disclink.platinum.R;
import kr.co.obbelix.disclink.platinum.activity.ContainerActivity;
import kr.co.obbelix.disclink.platinum.service.HLDSService;
import kr.co.obbelix.disclink.platinum.ui.floatingactionbutton.FloatingActionButton;
import kr.co.obbelix.disclink.platinum.ui.floatingactionbutton.FloatingActionsMenu;
import kr.co.obbelix.disclink.platinum.util.Utils;

public abstract class BaseDiscFragment extends androidx.fragment.app.Fragment {
    public abstract void updateContent();
    public abstract void setDiscMode(DiscMode mode);

    protected View rootView;
    protected FloatingActionsMenu actionMenu;
    TextView ejectText;
    protected boolean initialized = false;
    protected boolean isTv = false;
    protected ArrayList<FloatingActionButton> actionButtons = new ArrayList<>();

    protected NotificationManager notificationManager;
    Notification.Builder notificationBuilder;

    /**
     * Counts starts not yet matched by a stop, so extra stops are ignored. For example, after two
     * starts and three stops, the third stop sends nothing.
     */
    private int activeServiceCount = 0;
    abstract protected int getNormalColor();
    abstract protected int getFocusedColor();

    public void collapseIfTv() {
        if ( isTv ) {
            collapseMenu();
        }
    }

    /**
     * Waits one second on a background thread, then posts. If the sleep is interrupted, it still
     * posts. notificationBuilder is created in onCreate and shared across calls, so this must not run
     * before onCreate. The host is taken on the calling thread, so the post still works if the fragment
     * leaves within that second.
     */
    protected void showNotification(final String title) {
        final ContainerActivity activity = getContainerActivity();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                notificationBuilder.setContentTitle(title);
                notificationBuilder.setContentText(title);

                if ( Utils.useStaticNotificationIcon() ) {
                    // small notification icon resource
                    notificationBuilder.setSmallIcon(R.drawable.stat_notify_hdd_toriphon_symbol);
                } else {
                    notificationBuilder.setSmallIcon(R.mipmap.ic_launcher);
                }

                notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(activity.getResources(), R.mipmap.ic_launcher));
                notificationBuilder.setAutoCancel(true);
                notificationBuilder.setOngoing(false);

                Intent intent = new Intent(activity, ContainerActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                int pendingIntentFlag;
                // From API 31 a PendingIntent must state its mutability, so FLAG_IMMUTABLE is
                // added there.
                if (Build.VERSION.SDK_INT >= 31) {
                    pendingIntentFlag = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
                } else {
                    pendingIntentFlag = PendingIntent.FLAG_UPDATE_CURRENT;
                }
                // The fixed request code 100 and FLAG_UPDATE_CURRENT make repeated calls reuse and
                // update one PendingIntent instead of creating new ones.
                PendingIntent pendingIntent = PendingIntent.getActivity(activity, 100, intent, pendingIntentFlag);
                notificationBuilder.setContentIntent(pendingIntent);
                Notification notification = notificationBuilder.build();
                // Hide right icon
                int id = activity.getResources().getIdentifier("right_icon", "id", android.R.class.getPackage().getName());
                if (id != 0 && notification.contentView != null) {
                    notification.contentView.setViewVisibility(id, View.INVISIBLE);
                }
                // The fixed id 1234 means each new notification replaces the previous one.
                notificationManager.notify(1234, notification);
            }
        }).start();
    }

    protected void startHldsService() {
        if ( getActivity() != null ) {
            Intent serviceIntent = new Intent(getActivity(), HLDSService.class);
            // From Android O the service is started as a foreground service; the count grows only
            // when the fragment is attached.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                getActivity().startForegroundService(serviceIntent);
            } else {
                getActivity().startService(serviceIntent);
            }
            activeServiceCount++;
        }
    }

    protected void stopHldsService() {
        if ( getActivity() != null && activeServiceCount > 0 ) {
            final Intent serviceIntent = new Intent(this.getActivity(), HLDSService.class);
            try {
                // The stop is delayed by 500 ms, but the count drops at once, so a start made
                // during that delay is still counted.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Checks the host again because the fragment may detach within the delay.
                        if (getActivity() != null) getActivity().stopService(serviceIntent);
                    }
                }, 500);
            } catch ( Exception e ) {
                HLDS.logError(e);
            }

            activeServiceCount--;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // rootView must already be set by the subclass. The eject label may be null if the layout
        // lacks it, and the focus code checks for that.
        ejectText = rootView.findViewById(R.id.textViewDiscEject);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getActivity is non-null in onCreate. The manager and the one shared builder made here
        // are used later by showNotification.
        notificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // From Android O a notification needs a channel, so the builder is tied to
            // HLDS.CHANNEL_ID.
            notificationBuilder = new Notification.Builder(getActivity(), HLDS.CHANNEL_ID);
        } else {
            notificationBuilder = new Notification.Builder(getActivity());
        }
        this.isTv = Utils.isTv(getActivity());
    }

    protected void collapseMenu() {
        actionMenu.collapse();
    }

    public CommandService getCommandService() {
        if ( getActivity() == null ) return null;
        // Each accessor casts the host to ContainerActivity and returns null while the fragment is
        // detached.
        return ((ContainerActivity)getActivity()).atapiService;
    }

    public DiscController getDiscController() {
        if ( getActivity() == null ) return null;
        return ((ContainerActivity)getActivity()).audioController;
    }

    public DiscMonitorThread getBurnerController() {
        if ( getActivity() == null ) return null;
        return ((ContainerActivity)getActivity()).dataBackupController;
    }

    public DriveStatusPoller getDriveStatusPoller() {
        if ( getActivity() == null ) return null;
        return ((ContainerActivity)getActivity()).discInfoController;
    }

    public ContainerActivity getContainerActivity() {
        if ( getActivity() == null ) return null;
        return (ContainerActivity)getActivity();
    }

    protected void setupFocusHandling() {
        for (int i=0; i<actionButtons.size(); i++) {
            final FloatingActionButton button = actionButtons.get(i);
            // On TV the titles start hidden and appear only while their button has focus.
            if (isTv) button.setTitleVisibility(View.GONE);
            button.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // Focus switches the button between the subclass's focused color and its
                    // normal color, resolved through HLDS.resolveColor.
                    int newColor = HLDS.resolveColor(hasFocus ? getFocusedColor() : getNormalColor());
                    button.setColorNormal(newColor);
                    if (isTv) {
                        int visibility = hasFocus ? View.VISIBLE : View.GONE;
                        button.setTitleVisibility(visibility);

                        // When the focused view is the menu button itself, the eject label follows
                        // its focus. The menu is disabled while the button has focus and, on
                        // losing focus, is enabled again only if the host reports discReady.
                        if (v.equals(actionMenu.getMenuButton())) {
                            if (ejectText != null) ejectText.setVisibility(visibility);
                            if (hasFocus) actionMenu.setMenuEnabled(false);
                            else actionMenu.setMenuEnabled(getContainerActivity().discReady);
                        }
                    }
                }
            });
        }

        // Eject Handling
        actionMenu.getMenuButton().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        // D-pad center on the menu button ejects: it disables the menu, asks the
                        // host to stop the disc service 100 ms later and consumes the key. Any
                        // other key returns false, so default handling goes on.
                        case KeyEvent.KEYCODE_DPAD_CENTER: {
                            actionMenu.setMenuEnabled(false);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    getContainerActivity().stopDiscService();
                                }
                            }, 100);
                            return true;
                        }
                    }
                }
                return false;
            }
        });
    }
}
