/*
 * Hosts the main screen and detects an attached USB optical drive. Startup runs a splash,
 * onboarding and permission steps, then binds AudioService; when message 0 arrives, a
 * CommandService and four controllers are built over it and a DiscCheckThread polls the drive
 * every 300 ms. That thread and the USB, media and eject-error receivers post codes to
 * MessageHandler, which on the main thread shows or dismisses dialogs, picks a tab and stops the
 * disc. discType, discReady, locked and busy are shared by the poll thread, the handler and other
 * screens, and stopDiscService and resetDiscState return them to idle.
 */
package kr.co.obbelix.disclink.platinum.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.navigation.NavigationView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kr.co.obbelix.disclink.platinum.HLDS;
import kr.co.obbelix.disclink.platinum.R;
import kr.co.obbelix.disclink.platinum.audiocdplayer.RemoteControlReceiver;
import kr.co.obbelix.disclink.platinum.service.AudioService;
import kr.co.obbelix.disclink.platinum.util.Utils;

import drive.atapi.CommandResult;
import drive.atapi.CommandService;
import app.audio.playback.DiscController;
import app.disc2.DiscMonitorThread;
import binding.AudioServiceConnector;
import app.cdplayer.AudioCdPlayerFragment;
import app.permission.PermissionChecker;
import dialog.CopyrightDialog;
import app.dialog.DiscLoadingDialog;
import app.dialog.DisconnectedDialog;
import app.dialog.DriveInfoDialog;
import app.dialog.HldsReadErrorDialog;
import dialog.UdlinkInstallDialog;
import app.disc.DriveStatusPoller;
import app.server.DiscExplorer;
import app.server.DiscStatus;
import metadata.AlbumInfo;
import filesystem.Device;
import app.model.MediaItem;
import request.PermissionRequester;
import app.disc3.AboutDialogFragment;
import app.disc3.ContainerFragment;
import app.disc3.DiscMode;
import app.disc3.PrivacyFragment;
import usb.UsbDeviceHelper;
import usb.UsbPermissionManager;
import viewer.ImageViewerFragment;

public class ContainerActivity extends AppCompatActivity {

    private static final String TAG = "ContainerActivity";
    /**
     * Gates sendKeyPresses: while this stays false, no key events are injected when the drawer
     * opens.
     */
    public boolean keySimulation = false;
    /**
     * onActivityResult hands every result except a successful onboarding (request 1001, RESULT_OK)
     * to each listener here, in the order they were added.
     */
    private List<ActivityResultListener> resultListeners = new ArrayList<>();
    private DrawerLayout drawerLayout;
    /**
     * Created in initMainUi. setStatusBarTheme, selectDiscTab, the receivers and several public
     * methods use it without a null check, so they need initMainUi to have run first.
     */
    ContainerFragment mainFragment;
    /**
     * When set, a back press that is not consumed by the image viewer or the drawer goes here
     * instead of the double-press exit; stopDiscService clears it.
     */
    private BackPressListener backPressListener;

    /**
     * Set by onExternalAppLaunched. While true, MESSAGE_CHECK_DISC does not switch tabs, and the
     * next onResume re-runs the attach flow and then clears it.
     */
    private boolean isThirdPartyPlayerActive = false;
    /**
     * Returned by isPlaying. Set by onExternalAppLaunched and cleared by clearPlayingFlag or when
     * the audio controller fails to refresh its status.
     */
    private boolean isUsbDevicePlaying = false;
    /**
     * Lets selectDiscTab switch tabs only once per detected disc; stopDiscService, resetDiscState
     * and setLocked(false) clear it so the next detection selects a tab again.
     */
    private boolean mainScreenReady = false;
    private boolean isTablet = false;
    /**
     * Holds the result of the last bindService call, so resetDiscState unbinds only after a bind
     * that succeeded.
     */
    private boolean mServiceBinding = false;

    int buyerLogoIndex = 0;
    int[] buyerLogos = {R.mipmap.buyer_buffalo, R.mipmap.buyer_buffalo2,
            R.mipmap.buyer_iodata, R.mipmap.buyer_iodata2,
            R.mipmap.buyer_lg, R.mipmap.buyer_lg2,
            R.mipmap.buyer_logitec, R.mipmap.buyer_logitec2,
            R.mipmap.buyer_technicolor, R.mipmap.buyer_technicolor2,
            R.mipmap.buyer_ugreen, R.mipmap.buyer_ugreen2};

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_container);

        // On Android 11 and later without all-files access, opens the system page where the user
        // can grant it for this package. A failure to start that page is only logged, and startup
        // continues either way.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !Environment.isExternalStorageManager()) {
            try {
                Uri uri = Uri.parse("package:" + getPackageName());
                Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, uri);
                startActivity(intent);
            } catch (Exception ignored) {
                HLDS.logError(ignored);
            }
        }

        // White window background and the intro status bar color stay until the splash is hidden
        // and a tab color is set.
        getWindow().setBackgroundDrawableResource(android.R.color.white);
        setStatusBarColor(R.color.intro);
        isTablet = Utils.isTablet(this);
        // Posts MESSAGE_STARTING_THREAD, which builds the main UI, and schedules onboarding or
        // init five seconds later.
        startSplash();

        // 화면의 방향 설정
        try {
            // The portrait_mode boolean resource picks sensor portrait or sensor landscape. Any
            // exception, such as a missing resource, is swallowed and the default orientation
            // stays.
            boolean portrait = getResources().getBoolean(R.bool.portrait_mode);
            setRequestedOrientation(portrait ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } catch (Exception ignored) {

        }

        HLDS.log("profiler", "onContainerActivity");
        float density = getResources().getDisplayMetrics().density;
        HLDS.log("screenSize", getScreenSizeText(this) + " scale: " + density);

        // Baseline of USB IDs; the detach handler on Android 11 and later compares a fresh list
        // against this to decide whether the first tab must refresh.
        previousUsbIds = Utils.getUsbIds(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A media button (RemoteControlReceiver) reaches the players as the keycode broadcast.
        if (intent.hasExtra("keyCode")) {
            Intent keyIntent = new Intent("kr.co.obbelix.disclink.platinum.keycode");
            // Restricting the broadcast to this package keeps the key code inside the app.
            keyIntent.setPackage(getPackageName());
            keyIntent.putExtra("keyCode", intent.getIntExtra("keyCode", 0));
            sendBroadcast(keyIntent);
        }
        // With firstInit false, initUsb returns at once when USB permission is already held, so a
        // new intent does not register receivers or bind the service again.
        startOnboardingOrInit(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // For three seconds after a resume, paused stays true and onBackPressed ignores back
        // presses that would otherwise start or finish the exit sequence.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                paused = false;
            }
        }, 3000);
        // onExternalAppLaunched reset the drive state before another app played, so after one
        // second this re-runs the attach flow to claim the drive again, then clears the flag so it
        // happens once per launch.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                HLDS.log(TAG, "is3rdPartyPlayerPlayed " + isThirdPartyPlayerActive);
                if (isThirdPartyPlayerActive) {
                    onUsbAttached();
                    isThirdPartyPlayerActive = false;
                }
            }
        }, 1000);

    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs while atapiService is still set so the unlock and start/stop unit commands reach
        // the drive; resetDiscState below sets atapiService to null and its own stopDiscService
        // call then skips those commands.
        stopDiscService();
        if (usbReceiver != null) {
            unregisterReceiver(usbReceiver);
        }
        if (mediaReceiver != null) {
            unregisterReceiver(mediaReceiver);
        }
        AudioManager am = (AudioManager) getSystemService(AUDIO_SERVICE);
        am.unregisterMediaButtonEventReceiver(
                new ComponentName(this, RemoteControlReceiver.class)
        );
        // resetDiscState also unbinds the service and clears the USB permission manager; it sleeps
        // 500 ms on the main thread before returning.
        DiscExplorer.active = false;
        resetDiscState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only logs the new orientation; layouts are not rebuilt here.
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                HLDS.log(TAG, "orientation landscape onConfigurationChanged");
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                HLDS.log(TAG, "orientation portrait onConfigurationChanged");
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {

        // Only the media request code is checked; results for STORAGE_PERMISSION_REQUEST fall
        // through with no dialog. An empty grantResults array, as from a cancelled request, also
        // shows nothing.
        if (requestCode == Utils.MEDIA_PERMISSION_REQUEST) {
            for (int grantResult : grantResults) {
                // At least one result did not pass.
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    new AlertDialog.Builder(this)
                            .setTitle(R.string.permission_error)
                            .setMessage(R.string.permission_error_desc)
                            .setPositiveButton("Goto Settings", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dlg, int which) {
                                    String s = android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS;
                                    Intent in = new Intent(s, Uri.fromParts("package", getPackageName(), null));
                                    in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(in);
                                }
                            })
                            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dlg, int which) {

                                }
                            })
                            .show();
                    // Stops at the first denied permission so one dialog is shown, however many
                    // were denied.
                    return;
                }
            }
        }
    }

    private void logScreenSize() {
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        // Display.getSize gives the app's usable size, which can differ from the raw metrics
        // logged in onCreate.
        display.getSize(size);
        HLDS.log(TAG, size.toString());
    }

    /**
     * Builds the "{width,height}" text from the default display's metrics in pixels, for example
     * "{1080,2340}".
     */
    private static String getScreenSizeText(Context c) {
        WindowManager wm = (WindowManager) c.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        return "{" + metrics.widthPixels + "," + metrics.heightPixels + "}";
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UsbDevice device = UsbPermissionManager.getInstance(this).getDevice();

        // Request codes 5000 and 5001 are exempt; any other result arriving with no USB device
        // posts the disconnected dialog, and the result is still handled below.
        if (device == null && !(requestCode == 5000 || requestCode == 5001)) {
            // show dialog
            showDisconnectedDialog();
        }
        // 1001 is the onboarding request from startOnboardingOrInit; a successful return finishes
        // the same init steps that a completed onboarding would have run directly, with firstInit
        // true. A cancelled onboarding falls to the listeners and leaves the splash up.
        if (requestCode == 1001 && resultCode == RESULT_OK) {
            checkPermissions();
            initUsb(true);
            hideSplashAndInit();
        } else {
            if (resultListeners != null) {
                for (int i = 0; i < resultListeners.size(); ++i) {
                    resultListeners.get(i).onListenerResult(requestCode, resultCode, data);
                }
            }
        }
    }

    /**
     * Runs on the main thread for a disc-drive attach or after an external player.
     * disconnectedDialog is used without a null check, so initMainUi must have run. resetDiscState
     * blocks this thread for 500 ms and sets discCheckRunning to false, which ends the loop of any
     * running DiscCheckThread.
     */
    private void onUsbAttached() {
        HLDS.log(TAG, "usbAttachedAction");
        HLDS.dumpState();
        disconnectedDialog.dismiss();
        resetDiscState();
        // Waiting for permission happens on a worker thread, polling every 300 ms until it is
        // granted or the activity is finishing.
        new Thread(new Runnable() {
            @Override
            public void run() {
                UsbPermissionManager usbManager = UsbPermissionManager.getInstance(ContainerActivity.this);
                while (!usbManager.hasPermission()) {
                    try {
                        Thread.sleep(300);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (isFinishing()) {
                        return;
                    }
                }

                // The service is bound here only when no check thread exists; the connector then
                // sends message 0 once the service is connected, and case 0 builds the
                // CommandService and controllers. With a check thread the service is still bound,
                // so message 0 is sent right away.
                if (discCheckThread == null) {
                    HLDS.log(TAG, "thread Run true");
                    // Must be true again before initDiscCheck starts a new DiscCheckThread, or its
                    // while loop would exit at once.
                    discCheckRunning = true;

                    // Registering the handler before binding lets the connector deliver message 0
                    // for this bind.
                    AudioServiceConnector.getInstance().registerHandler(messageHandler);
                    Intent intent = new Intent(ContainerActivity.this, AudioService.class);
                    mServiceBinding = bindService(intent, AudioServiceConnector.getInstance(), BIND_AUTO_CREATE);

                    HLDS.log(TAG, "thread start");
                } else {
                    messageHandler.sendEmptyMessage(0);
                }
            }
        }).start();
    }

    /**
     * Reads ONBOARD_DONE, default false, from PREFERENCES_FILE. Until it is true, OnBoardActivity
     * runs with request 1001 and onActivityResult continues init; otherwise the permission, USB
     * and splash steps run directly. The splash timer passes true, onNewIntent passes false.
     */
    private void startOnboardingOrInit(boolean firstInit) {
        boolean onboardDone = getSharedPreferences("PREFERENCES_FILE", Context.MODE_PRIVATE).getBoolean("ONBOARD_DONE", false);
        if (!onboardDone) {
            startActivityForResult(new Intent(this, OnBoardActivity.class), 1001);
        } else {

            checkPermissions();
            initUsb(firstInit);
            hideSplashAndInit();
        }
    }

    /**
     * Needs initMainUi to have run, because setStatusBarTheme reads mainFragment. The disconnected
     * dialog is only posted through the handler, so it appears after the current message finishes.
     */
    private void hideSplashAndInit() {
        findViewById(R.id.layoutSplash).setVisibility(View.GONE);

        UsbPermissionManager usbManager = UsbPermissionManager.getInstance(this);
        UsbDevice device = usbManager.getDevice();
        if (device == null) {
            showDisconnectedDialog();
        }
        // Colors the status bar for whichever tab the fragment currently shows, index 0 when it is
        // new.
        setStatusBarTheme(getCurrentTab());
        checkUdlinkInstalled();
    }

    /**
     * Shows the version and logo, then has a worker thread post MESSAGE_STARTING_THREAD.
     * messageHandler was built on the main thread with the activity, so initMainUi runs there
     * after onCreate returns.
     */
    private void startSplash() {
        logScreenSize();
        showCopyRight();

        new Thread(new Runnable() {
            @Override
            public void run() {
                messageHandler.sendEmptyMessage(MESSAGE_STARTING_THREAD);
            }
        }).start();

        // Keeps the splash up for at least five seconds before onboarding or init runs; initMainUi
        // has normally run by then.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startOnboardingOrInit(true);
            }
        }, 5000);
    }

    /**
     * Returns true only when nothing is missing; false means a request was just sent, not that it
     * was denied. On Android 13 and later, the four media and notification permissions use
     * MEDIA_PERMISSION_REQUEST; older versions check read and write storage under
     * STORAGE_PERMISSION_REQUEST.
     */
    public boolean checkPermissions() {
        HLDS.dumpState();
        int version = Build.VERSION.SDK_INT;
        ArrayList<String> permissionRequest = new ArrayList<>();
        String permissions[];
        if (version >= Build.VERSION_CODES.TIRAMISU) {
            if (PermissionChecker.checkOwnPermission(this, Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED) {
                permissionRequest.add(Manifest.permission.READ_MEDIA_IMAGES);
            }
            if (PermissionChecker.checkOwnPermission(this, Manifest.permission.READ_MEDIA_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                permissionRequest.add(Manifest.permission.READ_MEDIA_AUDIO);
            }
            if (PermissionChecker.checkOwnPermission(this, Manifest.permission.READ_MEDIA_VIDEO) != PackageManager.PERMISSION_GRANTED) {
                permissionRequest.add(Manifest.permission.READ_MEDIA_VIDEO);
            }
            if (PermissionChecker.checkOwnPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                permissionRequest.add(Manifest.permission.POST_NOTIFICATIONS);
            }

            // Only missing permissions are requested: if READ_MEDIA_AUDIO alone is missing, the
            // array sent is just that one entry.
            if (permissionRequest.size() == 0) return true;

            permissions = new String[permissionRequest.size()];
            permissionRequest.toArray(permissions);
            PermissionRequester.requestPermissions(this, permissions, Utils.MEDIA_PERMISSION_REQUEST);
            return false;
        }

        if (PermissionChecker.checkOwnPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permissionRequest.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (PermissionChecker.checkOwnPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permissionRequest.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if (permissionRequest.size() == 0) return true;

        permissions = new String[permissionRequest.size()];
        permissionRequest.toArray(permissions);
        PermissionRequester.requestPermissions(this, permissions, Utils.STORAGE_PERMISSION_REQUEST);
        return false;
    }

    private void initMainUi() {
        // Registered before layout so the header padding is measured on the first layout pass.
        adjustNavTopInset();
        ejectDialog = new EjectRequestDialog(this);

        mainFragment = ContainerFragment.Companion.newInstance(0);
        // The fragment tag comes from discType, which is still NODISC on the first run.
        // commitAllowingStateLoss lets the replace go through even if the state was already saved.
        getSupportFragmentManager().beginTransaction().replace(R.id.masterview_container, mainFragment, discType.getLabel()).commitAllowingStateLoss();

        // 좌측 네비게이션 핸들러(수직형)
        drawerLayout = findViewById(R.id.drawer_layout);
        final NavigationView navigationView = findViewById(R.id.navigation_view);

        // Reads the product ID that updateProductId stores; for a special product the ripper entry
        // is removed, which shifts the backup and burner tab indexes down by one.
        final boolean excludedProduct = Utils.isSpecialProduct(
                getSharedPreferences("drive", Context.MODE_PRIVATE).getString("productID", ""));
        if (excludedProduct) {
            navigationView.getMenu().removeItem(R.id.navigation_item_audiocd_ripper);
        }

        navigationView.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {

                    @Override
                    public boolean onNavigationItemSelected(MenuItem menuItem) {
                        // set item as selected to persist highlight
                        menuItem.setChecked(true);
                        // close drawer when item is tapped
                        drawerLayout.closeDrawers();

                        switch (menuItem.getItemId()) {
                            case R.id.navigation_item_explorer:
                                mainFragment.selectTab(0, false);
                                break;
                            case R.id.navigation_item_audiocd_player:
                                mainFragment.selectTab(1, false);
                                break;
                            case R.id.navigation_item_audiocd_ripper:
                                mainFragment.selectTab(2, false);
                                break;
                            case R.id.navigation_item_audiocd_burner:
                                // With the ripper tab gone, the burner is tab 3 instead of 4; the
                                // backup entry below likewise maps to 2 instead of 3.
                                if (excludedProduct) {
                                    mainFragment.selectTab(3, false);
                                } else {
                                    mainFragment.selectTab(4, false);
                                }
                                break;
                            case R.id.navigation_item_data_backup:
                                if (excludedProduct) {
                                    mainFragment.selectTab(2, false);
                                } else {
                                    mainFragment.selectTab(3, false);
                                }

                                break;
                            case R.id.navigation_item_images:
                                AboutDialogFragment about = new AboutDialogFragment();
                                about.configure(ContainerActivity.this, isTablet);
                                about.setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Holo_Light);
                                about.show(getSupportFragmentManager(), "About");
                                break;
                            case R.id.privite_information_ctrl:
                                PrivacyFragment info = new PrivacyFragment();
                                info.setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Holo_Light);
                                info.show(getSupportFragmentManager(), "About");
                                break;

                            case R.id.nav_sub_menu_item02:
                                showDeviceInfo();

                                break;

                            case R.id.nav_sub_menu_item03:
                                CopyrightDialog dlg = new CopyrightDialog(ContainerActivity.this, isTablet);
                                dlg.show();
                                break;

                            // Unknown items return true as well, so every tap is treated as
                            // handled and stays checked.
                            default:
                                return true;
                        }
                        return true;
                    }
                });

        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, null,
                R.string.common_open,
                R.string.common_cancel) {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);

                int tab = getCurrentTab();

                // Uses the tab index as the menu position, so the navigation menu must list its
                // items in the same order as the tabs.
                navigationView.getMenu().getItem(tab).setChecked(true);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);

                int tab = getCurrentTab();

                // DOWN 키를 탭 위치만큼 보내 현재 탭 항목으로 포커스 이동
                sendKeyPresses(KeyEvent.KEYCODE_DPAD_DOWN, tab + 1);
            }
        };
        drawerLayout.addDrawerListener(drawerToggle);
        // These dialogs are built only here; methods that use loadingDialog or disconnectedDialog
        // without a null check need this to have run.
        loadingDialog = new DiscLoadingDialog(this);
        disconnectedDialog = new DisconnectedDialog(this, R.layout.dialog_disconnected, isTablet);
        masterView = findViewById(R.id.masterview_container);
    }

    /**
     * readDeviceInfo returns null when there is no command service, when the sense check stops it,
     * or when inquiry fails; each case shows the disconnected dialog instead. The info dialog is
     * built once and reused.
     */
    private void showDeviceInfo() {
        Map<String, String> result = readDeviceInfo();
        if (result == null) {
            if (disconnectedDialog != null) disconnectedDialog.show();
            return;
        }
        if (infoDialog == null) {
            infoDialog = new DriveInfoDialog(this);
        }
        infoDialog.show();
        infoDialog.vendorIdView.setText(result.get("vendorID"));
        infoDialog.productIdView.setText(result.get("productID"));
        infoDialog.fwVersionView.setText(result.get("fwVersion"));
    }

    private void initUsb(boolean firstInit) {
        HLDS.log(TAG, "initUSB1");
        UsbPermissionManager usbManager = UsbPermissionManager.getInstance(this);
        // Skips a later re-init when permission is already held; the first init always runs so
        // receivers and the service binding are set up once.
        if (usbManager.hasPermission() && firstInit == false) return;

        HLDS.log(TAG, "initUSB2");
        new Thread(new Runnable() {
            @Override
            public void run() {

                // Runs on a worker thread; receivers are registered only when their field is still
                // null, so a repeated first init does not register them twice.
                AudioManager am = (AudioManager) getSystemService(AUDIO_SERVICE);
                am.registerMediaButtonEventReceiver(
                        new ComponentName(ContainerActivity.this, RemoteControlReceiver.class)
                );
                AudioServiceConnector.getInstance().registerHandler(messageHandler);

                if (usbReceiver == null) registerUsbReceiver();
                if (mediaReceiver == null) registerMediaReceiver();

                Intent intent = new Intent(ContainerActivity.this, AudioService.class);
                // Binding makes the connector send message 0, whose case builds the CommandService
                // and controllers.
                mServiceBinding = bindService(intent, AudioServiceConnector.getInstance(), BIND_AUTO_CREATE);

                UsbPermissionManager usbManager = UsbPermissionManager.getInstance(ContainerActivity.this);
                UsbDevice device = usbManager.getDevice();
                if (device == null) {
                    showDisconnectedDialog();
                }
            }
        }).start();
    }

    /**
     * tabPosition indexes the color array directly: 0 to 4 for normal products, 0 to 3 for special
     * ones, where the ripper's purple is left out. Example: tab 2 gives Purple800 normally and
     * Orange800 for a special product. Any larger index throws.
     */
    private void setStatusBarTheme(int tabPosition) {
        int[] statusBarColors = {R.color.Green800, R.color.LightBlue800, R.color.Purple800
                , R.color.Orange800, R.color.Red800};
        statusBarColors = mainFragment.isSpecialProduct() ?
                new int[]{R.color.Green800, R.color.LightBlue800, R.color.Orange800, R.color.Red800} : statusBarColors;
        int color = statusBarColors[tabPosition];

        setStatusBarColor(color);
    }

    private void registerMediaReceiver() {

        // Mount events add the volume's URI to the fragment; unmount, removal, eject and
        // bad-removal all remove it.
        mediaReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (action.equals(Intent.ACTION_MEDIA_MOUNTED)) {
                    mainFragment.updateUri(intent.getData());
                } else if (action.equals(Intent.ACTION_MEDIA_UNMOUNTED)
                        || action.equals(Intent.ACTION_MEDIA_REMOVED)
                        || action.equals(Intent.ACTION_MEDIA_EJECT)
                        || action.equals(Intent.ACTION_MEDIA_BAD_REMOVAL)) {

                    HLDS.log(TAG, "action : " + action);
                    mainFragment.removeUri(intent.getData());
                }
            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_REMOVED);
        filter.addAction(Intent.ACTION_MEDIA_EJECT);
        filter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
        // Media broadcasts carry a file URI, and a filter without a data scheme would not match
        // intents that have data.
        filter.addDataScheme("file");
        registerReceiver(mediaReceiver, filter);
    }

    /**
     * Snapshot of USB IDs from Utils.getUsbIds, refreshed on each qualifying attach on Android 11
     * and later and replaced after each post-detach comparison.
     */
    List<String> previousUsbIds = new ArrayList<>();

    private void registerUsbReceiver() {

        usbReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (action.equals(UsbManager.ACTION_USB_DEVICE_DETACHED)) {
                    // DETACHED 인 경우 연결해제처리루틴
                    UsbDevice usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                    // A disc device that detaches while no device is held ends the handling here,
                    // skipping the storage refresh below.
                    if (UsbDeviceHelper.isDiscDevice(usbDevice)) {

                        UsbPermissionManager usbManager = UsbPermissionManager.getInstance(ContainerActivity.this);
                        UsbDevice current = usbManager.getDevice();
                        if (current == null) return;
                    }
                    UsbDevice dev = UsbPermissionManager.getInstance(ContainerActivity.this).getDevice();
                    // Only the drive this activity holds triggers teardown; resetDiscState already
                    // clears the permission manager and stops the disc, and the disconnected
                    // dialog follows.
                    if (dev != null && usbDevice.getDeviceId() == dev.getDeviceId()) {
                        resetDiscState();
                        dismissDialogs();

                        stopDiscService();

                        if (disconnectedDialog != null) disconnectedDialog.show();
                    }

                    for (int i = 0; i < usbDevice.getInterfaceCount(); ++i) {
                        UsbInterface usbInterface = usbDevice.getInterface(i);
                        // Interface class 8 with subclass 6 and protocol 0x50 is USB mass storage,
                        // SCSI transparent, bulk-only; each such interface triggers the refresh
                        // logic below.
                        if (usbInterface.getInterfaceClass() == 8
                                && usbInterface.getInterfaceProtocol() == 80
                                && usbInterface.getInterfaceSubclass() == 6) {
                            // On Android 11 and later the ID list is read one second later, then
                            // each old ID missing from it triggers refreshFirstTab. Example: old
                            // [A, B], new [A] gives one refresh; two vanished IDs give two. Older
                            // versions refresh at once.
                            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                                // 분리된 USB 목록이 갱신될 때까지 잠시 기다린 후 비교
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        List<String> currentUsbIds = Utils.getUsbIds(ContainerActivity.this);
                                        for (String prevUsb : previousUsbIds) {
                                            boolean found = false;
                                            for (String currUsb : currentUsbIds) {
                                                if (prevUsb.equals(currUsb)) {
                                                    found = true;
                                                }
                                            }
                                            if (found == false) {
                                                mainFragment.refreshFirstTab();
                                            }
                                        }
                                        previousUsbIds = currentUsbIds;
                                    }
                                }, 1000);
                            } else {
                                mainFragment.refreshFirstTab();
                            }

                        }
                    }

                } else if (action.equals(UsbManager.ACTION_USB_DEVICE_ATTACHED)) {
                    UsbDevice usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);

                    for (int i = 0; i < usbDevice.getInterfaceCount(); ++i) {
                        UsbInterface usbInterface = usbDevice.getInterface(i);
                        // Attach also accepts protocol 0x62, USB Attached SCSI, in addition to
                        // bulk-only.
                        if (usbInterface.getInterfaceClass() == 8
                                && usbInterface.getInterfaceSubclass() == 6
                                && (usbInterface.getInterfaceProtocol() == 80 ||
                                usbInterface.getInterfaceProtocol() == 98)
                        ) {
                            mainFragment.updateUri(intent.getData());

                            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                                previousUsbIds = Utils.getUsbIds(ContainerActivity.this);
                            }

                        }
                    }

                    // Storage handling above and the drive attach flow are independent; a disc
                    // device goes through onUsbAttached whether or not it also matched.
                    if (UsbDeviceHelper.isDiscDevice(usbDevice)) {
                        onUsbAttached();
                    }
                } else if (action.equals("kr.co.obbelix.disclink.platinum.eject.error")) {
                    if (messageHandler != null) {
                        HLDS.log(TAG, "DISCLINK_ACTION_EJECT");
                        messageHandler.sendEmptyMessage(MESSAGE_EJECT_FOR_ERROR);
                    }
                }
            }
        };

        IntentFilter filter = new IntentFilter(UsbManager.ACTION_USB_DEVICE_DETACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction("kr.co.obbelix.disclink.platinum.eject.error");

        // On Android 13 and later the receiver is not exported, so the eject-error action can come
        // only from this app while system USB broadcasts still arrive.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(usbReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(usbReceiver, filter);
        }
    }

    /**
     * Returns all detection state to idle. discCheckRunning false ends the poll loop;
     * discServiceBinding false ends the permission wait in message 0; atapiService null makes
     * stopDiscService skip drive commands.
     */
    private void resetDiscState() {
        blankDiscChecked = false;
        discServiceBinding = false;
        discReady = false;
        discCheckRunning = false;
        mainScreenReady = false;
        discCheckThread = null;
        HLDS.log(TAG, "atapicommandservice = null");
        atapiService = null;
        AudioServiceConnector conn = AudioServiceConnector.getInstance();
        if (mServiceBinding) {
            unbindService(conn);
            mServiceBinding = false;
        }
        try {
            // Blocks the calling thread for 500 ms; callers here include onDestroy, onUsbAttached
            // and the USB receiver, all on the main thread.
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        UsbPermissionManager usbManager = UsbPermissionManager.getInstance(this);
        usbManager.clear();
        // atapiService is already null, so this call only stops audio and resets the flags and
        // tabs.
        stopDiscService();
    }


    private void adjustNavTopInset() {
        final ViewGroup decorView = (ViewGroup) getWindow().getDecorView();
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself on its first call, so the padding is set once.
                decorView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                Rect rect = new Rect();
                decorView.getWindowVisibleDisplayFrame(rect);
                View topView = ((NavigationView) findViewById(R.id.navigation_view)).getHeaderView(0);
                ImageView img = (ImageView) topView.findViewById(R.id.imageNavTop);
                // The visible frame's top equals the status bar height, so a top of 63 px pads the
                // header image by 63 px and keeps it below the bar.
                Utils.setPadding(img, 0, rect.top, 0, 0);
            }
        });
    }

    private void updateCompanyLogo() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ImageView img = findViewById(R.id.ivCompanyLogo);
                String productId = getSharedPreferences("drive", Context.MODE_PRIVATE).getString("productID", "");
                // getCompanyLogoResource returns -1 for a product with no logo, and the image is
                // cleared instead of keeping the previous drive's logo.
                int logoID = Utils.getCompanyLogoResource(productId);
                if (logoID == -1) {
                    img.setImageBitmap(null);
                } else {
                    img.setImageResource(logoID);
                }
            }
        });
    }

    private void showCopyRight() {
        ((TextView) findViewById(R.id.tvCopyRight)).setText("2.36" + "\n" + getString(R.string.copyright));
        updateCompanyLogo();
    }

    /**
     * Goes through the handler so callers on worker threads, such as initUsb's thread, get the
     * dialog shown on the main thread.
     */
    private void showDisconnectedDialog() {
        HLDS.dumpState();

        messageHandler.sendEmptyMessage(MESSAGE_USB_DISCONNECTED);
    }

    private void checkUdlinkInstalled() {

        // A non-null launch intent means the companion app is installed.
        Intent intent = getPackageManager().getLaunchIntentForPackage("kr.co.obbelix.udlink");
        if (intent != null) {
            HLDS.log(TAG, "UDLINK INSTALLED");
        } else {
            SharedPreferences prefs = getSharedPreferences("UDLINK", MODE_PRIVATE);
            // NEXT_SHOW_TIME defaults to 0, so the install dialog appears on the first check and
            // afterwards whenever the current time passes the stored value.
            long nextCheckTime = prefs.getLong("NEXT_SHOW_TIME", 0);
            Date today = new Date();

            long currentTime = today.getTime();
            if (currentTime > nextCheckTime) {
                UdlinkInstallDialog dlg = new UdlinkInstallDialog(this);
                dlg.show();
            }
        }
    }

    /**
     * Each dialog is checked for null because the info and read-error dialogs are built lazily and
     * the others only in initMainUi.
     */
    private void dismissDialogs() {
        if (infoDialog != null) {
            infoDialog.dismiss();
        }
        if (readErrorDialog != null) {
            readErrorDialog.dismiss();
        }
        if (disconnectedDialog != null) {
            disconnectedDialog.dismiss();
        }
        if (ejectDialog != null) {
            ejectDialog.dismiss();
        }
    }

    /**
     * Created on first use by showDeviceInfo and reused afterwards.
     */
    DriveInfoDialog infoDialog;

    DisconnectedDialog disconnectedDialog;
    HldsReadErrorDialog readErrorDialog;

    public void openDrawer() {
        drawerLayout.openDrawer(Gravity.START);
    }

    /**
     * Non-null once a poll thread has been started since the last reset; initDiscCheck starts a
     * new one only while this is null.
     */
    DiscCheckThread discCheckThread;
    private static final int MESSAGE_CHECK_DISC = 11;
    private static final int MESSAGE_CHECK_DISC_FAILED = 10;
    private static final int MESSAGE_PREPARATION = 12;
    private static final int MESSAGE_WRONG_DISC = 13;
    private static final int MESSAGE_EJECT_REQUEST = 15;
    private static final int MESSAGE_INVALID_DEVICE = 16;
    private static final int MESSAGE_USB_DISCONNECTED = 17;

    private static final int MESSAGE_EJECT_FORCELY = 18;
    private static final int MESSAGE_EJECT_FOR_ERROR = 19;

    /**
     * Posted from the splash worker thread; its case builds the main UI. Code 0 is reserved for
     * the service connection.
     */
    private static final int MESSAGE_STARTING_THREAD = 1000;
    BroadcastReceiver usbReceiver;
    BroadcastReceiver mediaReceiver;
    View masterView;

    EjectRequestDialog ejectDialog;


    /**
     * audioService is used without a null check, so message 0 must have run first. With no device,
     * nothing else happens; otherwise the read-error dialog appears and the disc is stopped.
     */
    private void ejectForError() {
        audioService.cancelNotification();
        UsbPermissionManager usbManager = UsbPermissionManager.getInstance(this);
        if (usbManager.getDevice() == null) {
            return;
        }

        showReadErrorDialog();
        stopDiscService();

        // stopDiscService skips these start/stop unit commands while the audio controller is busy;
        // here they are sent again in every case.
        if (atapiService != null) {
            atapiService.startStopUnit(0, 0);
            atapiService.startStopUnit(0, 2);
        }
    }

    /**
     * Each pass sleeps 300 ms, then runs one check picked by discType; passes are skipped while
     * busy or locked. Exceptions are printed and the loop continues until discCheckRunning turns
     * false.
     */
    class DiscCheckThread extends Thread {
        @Override
        public void run() {
            while (discCheckRunning) {
                try {
                    Thread.sleep(300);
                    if (busy || locked) {
                        continue;
                    }
                    switch (discType) {
                        case BURNER:
                            databackupCheckLoop();
                            break;
                        case EXPLORER:
                            explorerCheckLoop();
                            break;
                        case AUDIO_PLAY:
                        // NODISC uses the audio check, so detection starts there, and a disc error
                        // advances discType to the next mode for the following pass.
                        case NODISC:
                            audioCheckLoop();
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Only posts the request; MessageHandler decides whether to stop the disc or ask first.
         */
        private void ejectRequest() {

            if (messageHandler != null) {
                HLDS.log(TAG, "send eject req");
                messageHandler.sendEmptyMessage(MESSAGE_EJECT_REQUEST);
            }
        }

        /**
         * Until message 0 has built the controllers, the pass does nothing. A failed status
         * refresh marks the disc not ready and not playing; otherwise a disc is probed only while
         * not ready, and once ready, isDiscReady triggers an eject request.
         */
        private void audioCheckLoop() {
            if (audioController == null) {
                return;
            }

            boolean discFound = false;
            if (!audioController.refreshStatus()) {
                discReady = false;
                isUsbDevicePlaying = false;

            } else if (!discReady) {
                discFound = audioController.checkStatus(false);
            } else if (audioController.isDiscReady()) {
                ejectRequest();
            }

            // Result order: a found disc selects audio mode and a tab; a read error shows loading;
            // a busy drive gives NODISC and dismisses loading; a disc error alone moves discType
            // to DiscMode.next().
            if (discFound) {
                discReady = true;
                discType = DiscMode.AUDIO_PLAY;
                HLDS.log(TAG, "audioCheckLoop CHECK_DISC");
                messageHandler.sendEmptyMessage(MESSAGE_CHECK_DISC);

            } else if (audioController.hasReadError()) {
                HLDS.log(TAG, "audio play preparation loading disc");
                messageHandler.sendEmptyMessage(MESSAGE_PREPARATION);
            } else if (audioController.hasDiscError() || audioController.isBusy()) {
                if (audioController.isBusy()) {
                    discType = DiscMode.NODISC;
                    messageHandler.sendEmptyMessage(MESSAGE_CHECK_DISC_FAILED);
                } else {
                    if (audioController.hasDiscError()) {
                        discType = (discType.next());
                    }
                }
            }
        }


        /**
         * Probes media only while no disc is ready and marks blankDiscChecked after each probe. A
         * found disc keeps BURNER mode and selects a tab; pending shows loading; an error, or
         * ready without a find, drops to NODISC so the next pass uses the audio check.
         */
        private void databackupCheckLoop() {
            HLDS.log(TAG, "databackupCheckLoop");
            boolean discFound = false;
            if (!discReady) {
                discFound = dataBackupController.checkMedia(true, true);
                blankDiscChecked = true;
                HLDS.log(TAG, "burn blankDiscReadyForCapa " + blankDiscChecked);
            }

            if (discFound) {
                discReady = true;
                HLDS.log(TAG, "databackupCheckLoop CHECK_DISC");
                messageHandler.sendEmptyMessage(MESSAGE_CHECK_DISC);
            } else if (dataBackupController.isPending()) {
                HLDS.log(TAG, "data backup preparation loading disc");
                messageHandler.sendEmptyMessage(MESSAGE_PREPARATION);
            } else if (dataBackupController.hasError() || dataBackupController.isReady()) {
                HLDS.log("databackupCheckLoop", "Wrong disc");
                discType = DiscMode.NODISC;
                discReady = false;
            }
            // This runs after the result handling, so a disc found in this pass can raise an eject
            // request right away if it is recordable.
            if (discReady && dataBackupController.isRecordable()) {
                ejectRequest();
            }
        }

        /**
         * checkStatusWithRetry failing marks the disc not ready; while it succeeds, the disc is
         * probed only until discReady is set. A blank disc shows loading.
         */
        private void explorerCheckLoop() {
            boolean discFound = false;

            if (explorerController.checkStatusWithRetry()) {
                if (!discReady) {
                    discFound = explorerController.checkStatus(false);
                }
            } else {
                HLDS.log(TAG, "explorerCheckLoop turResult false");
                discReady = false;
            }

            if (discFound) {
                discReady = true;
                HLDS.log(TAG, "explorer preparation CHECK DISC");
                messageHandler.sendEmptyMessage(MESSAGE_CHECK_DISC);

            } else if (explorerController.getBlankDisc()) {
                HLDS.log(TAG, "explorer preparation loading disc");
                messageHandler.sendEmptyMessage(MESSAGE_PREPARATION);

            } else if (explorerController.getError() ||
                    explorerController.getDataTrack()) {
                HLDS.log(TAG, "wrong disc or no disc");
                HLDS.dumpState();
                messageHandler.sendEmptyMessage(MESSAGE_WRONG_DISC);

                if (explorerController.getDataTrack()) {
                    if (discType != DiscMode.NODISC) {
                        messageHandler.sendEmptyMessage(MESSAGE_EJECT_FORCELY);
                    }
                    discType = DiscMode.NODISC;
                } else if (explorerController.getError()) {
                    discType = (discType.next());
                }
            }
            if (discReady && explorerController.isLoaded()) {
                ejectRequest();
            }
        }
    }

    /**
     * Built as a field while the activity is constructed on the main thread, so every message
     * posted here from worker threads runs on the main thread.
     */
    class MessageHandler extends Handler {

        /**
         * Reads the drive ID through the audio controller and stores it as productID in the drive
         * preferences, where initMainUi and updateCompanyLogo read it. Returns true when Utils
         * classes the ID as a media, audio or data product.
         */
        private boolean updateProductId() {
            String productId = audioController.readDiscId(isTablet);
            SharedPreferences drivePrefs = getSharedPreferences("drive", Context.MODE_PRIVATE);
            drivePrefs.edit().putString("productID", productId).commit();
            HLDS.log("ContainerActivity", "productID : " + productId);
            updateCompanyLogo();
            mainFragment.refreshLogo();

            boolean mediaDevice = Utils.isMediaProduct(productId) ||
                    Utils.isAudioProduct(productId) ||
                    Utils.isDataProduct(productId);

            return mediaDevice;
        }

        /**
         * Runs from message 0 on the main thread or from the permission wait thread. An
         * interrupted audio controller starts the poll thread without checking the product; a held
         * device with an unsupported ID shows the unsupported dialog; anything else starts the
         * thread. Permissions are checked afterwards.
         */
        private void initDiscCheck() {
            UsbPermissionManager usbManager = UsbPermissionManager.getInstance(ContainerActivity.this);

            boolean mediaDevice = updateProductId();

            if (audioController.isInterrupted()) {
                if (discCheckThread == null) {
                    discCheckThread = new DiscCheckThread();
                    discCheckThread.start();
                    HLDS.log(TAG, "mDiscCheckThread.start();");
                }

            } else if (usbManager.getDevice() != null && !mediaDevice) {
                HLDS.log(TAG, "Unsupported drive detected");

                HLDS.dumpState();
                messageHandler.sendEmptyMessage(MESSAGE_INVALID_DEVICE);
            } else {
                if (discCheckThread == null) {
                    discCheckThread = new DiscCheckThread();
                    discCheckThread.start();
                    HLDS.log(TAG, "mDiscCheckThread.start();");
                }
            }
            checkPermissions();
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case MESSAGE_STARTING_THREAD:
                    initMainUi();
                    break;

                case MESSAGE_EJECT_FORCELY:
                    HLDS.log(TAG, "EJECT_FORCELY");
                    stopDiscService();
                    break;

                case MESSAGE_PREPARATION:
                    HLDS.log(TAG, "loading disc...");
                    dismissDialogs();
                    // The loading dialog is skipped while finishing, since showing a dialog for a
                    // finishing activity would fail.
                    if (!isFinishing())
                        loadingDialog.show();
                    break;
                case MESSAGE_CHECK_DISC_FAILED:
                case MESSAGE_WRONG_DISC:
                    dismissLoading();
                    break;
                case MESSAGE_CHECK_DISC:
                    if (!isThirdPartyPlayerActive) {
                        HLDS.log(TAG, "handle CHECK_DISC");
                        selectDiscTab();
                    }
                    break;
                case MESSAGE_EJECT_REQUEST:
                    // With a ready disc the current tab decides. Tab 3 asks while locked, and
                    // otherwise falls through into tabs 0 and 1, which stop at once. Tab 2 asks
                    // while busy and otherwise stops; any other tab, such as 4, always asks.
                    if (discReady) {
                        int tab = getCurrentTab();
                        switch (tab) {
                            case 3:
                                if (locked) {
                                    ejectDialog.show();
                                    break;
                                }
                            case 0:
                            case 1:
                                stopDiscService();
                                break;

                            case 2:
                                if (busy) {
                                    ejectDialog.show();
                                    break;
                                }
                                stopDiscService();
                                break;
                            default:
                                ejectDialog.show();
                                break;
                        }

                    } else {
                        // Without a ready disc the request goes straight to the forced eject.
                        HLDS.log(TAG, "EJECT_FORCELY");
                        stopDiscService();
                    }
                    break;

                case MESSAGE_EJECT_FOR_ERROR:
                    HLDS.log(TAG, "EJECT_FOR_ERROR");
                    ejectForError();
                    break;
                case MESSAGE_INVALID_DEVICE:
                    HLDS.log(TAG, "Unsupported drive dialog");
                    disconnectedDialog.showUnsupported();
                    break;
                case MESSAGE_USB_DISCONNECTED:
                    // Other dialogs are closed first so only the disconnected dialog remains on
                    // screen.
                    dismissDialogs();
                    if (disconnectedDialog != null)
                        disconnectedDialog.show();
                    break;

                // Message 0 comes from AudioServiceConnector once AudioService is connected, or
                // from onUsbAttached when it is still bound. It builds a fresh CommandService and
                // all four controllers on top of it, so references to older controllers become
                // stale after each attach.
                case 0:
                    HLDS.log(TAG, "service bind");
                    AudioServiceConnector conn = AudioServiceConnector.getInstance();
                    // Each message 0 replaces the service reference and its eject listener; an
                    // eject reported by the service stops the disc the same way as the eject
                    // dialog.
                    audioService = conn.getService();
                    audioService.setEjectListener(new AudioService.EjectListener() {
                        @Override
                        public void onEject() {
                            stopDiscService();
                        }
                    });

                    // Uses the application context, so the command service does not hold this
                    // activity.
                    atapiService = new CommandService(getApplicationContext());

                    audioController = new DiscController(atapiService);

                    explorerController = new DiscStatus(atapiService);

                    discInfoController = new DriveStatusPoller(atapiService);

                    dataBackupController = new DiscMonitorThread(atapiService);

                    final UsbPermissionManager usbManager = UsbPermissionManager.getInstance(ContainerActivity.this);
                    // With no device, the controllers are built but no disc check starts; a later
                    // attach posts message 0 again.
                    if (usbManager.getDevice() != null) {
                        disconnectedDialog.dismiss();

                        if (usbManager.hasPermission()) {
                            initDiscCheck();
                        } else {
                            // 권한을 얻을 때까지 기다리는 별도의 스레드를 생성
                            usbManager.requestPermission();
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // Waits only while discServiceBinding is true; resetDiscState
                                    // sets it false, which ends the wait, and the check after the
                                    // loop starts disc checking only if permission has arrived.
                                    while (discServiceBinding) {
                                        if (usbManager.hasPermission()) {
                                            break;
                                        }
                                        try {
                                            Thread.sleep(300);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                        HLDS.log(TAG, "check has usb permission2");
                                    }
                                    if (usbManager.hasPermission()) {
                                        initDiscCheck();
                                    }
                                }
                            }).start();
                        }
                    }
                    break;
            }
        }
    }

    DiscLoadingDialog loadingDialog;

    public DiscMode getDiscType() {
        return discType;
    }

    /**
     * Before initMainUi has created the fragment, this call has no effect.
     */
    public void setTabFocusTargetId(int viewId) {
        if (mainFragment != null)
            mainFragment.setNextFocusDown(viewId);
    }

    public void setBackPressListener(BackPressListener listener) {
        backPressListener = listener;
    }

    public interface BackPressListener {
        void onBackPressed();
    }

    /**
     * Marks an external player as active and playing, unlocks the drive, then releases the service
     * and USB state; onResume later re-runs the attach flow.
     */
    public void onExternalAppLaunched() {
        isThirdPartyPlayerActive = true;
        isUsbDevicePlaying = true;
        if (atapiService != null) {
            atapiService.unlockDrive();
        }
        resetDiscState();
    }

    public void showPlayer() {
        if (mainFragment != null) {
            // Tab 1 is the audio CD player, matching the navigation mapping in initMainUi.
            mainFragment.selectTab(1, false);
        }
    }

    /**
     * Locking pauses the poll loop and makes an eject request on tab 3 ask first. Unlocking also
     * returns detection to NODISC and not ready, so the next detected disc selects a tab again.
     */
    public void setLocked(boolean locked) {
        this.locked = locked;
        if (!locked) {
            discType = DiscMode.NODISC;
            discReady = false;
            mainScreenReady = false;
        }
    }


    public void dismissLoading() {
        if (loadingDialog != null) loadingDialog.dismiss();
    }

    /**
     * audioService and atapiService come from message 0. The notification is cancelled one second
     * after the track stops. The drive is unlocked, and the two start/stop unit commands are sent
     * only when the audio controller is not busy.
     */
    public void stopDiscService() {

        if (audioService != null) {
            audioService.stopTrack();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    audioService.cancelNotification();
                }
            }, 1000);

        }

        if (atapiService != null) {
            atapiService.unlockDrive();
            if (!audioController.isBusy()) {
                atapiService.startStopUnit(0, 0);
                atapiService.startStopUnit(0, 2);
            }
        }
        // The fragment is told which mode just ended before the flags reset; ending in BURNER
        // passes BURNER while discType itself becomes NODISC.
        DiscMode endedMode = discType;
        discType = DiscMode.NODISC;
        if (ejectDialog != null) {
            ejectDialog.dismiss();
        }

        discReady = false;
        backPressListener = null;
        if (mainFragment != null) mainFragment.setDiscType(endedMode);
        locked = false;
        busy = false;
        blankDiscChecked = false;
        mainScreenReady = false;
        if (audioController != null)
            audioController.reset();

        // On tablets every tab is disabled until selectDiscTab re-enables them after the next disc is
        // recognised.
        if (isTablet) {
            if (mainFragment != null) {
                mainFragment.setAllTabsEnabled(false);
            }
        }
    }

    public AudioCdPlayerFragment getPlayerFragment() {
        // mainFragment must exist, as it is used without a null check.
        return mainFragment.getPlayerFragment();
    }


    /**
     * Built in message 0 and set to null by resetDiscState; readDeviceInfo and stopDiscService
     * check it before sending commands.
     */
    public CommandService atapiService = null;

    /**
     * Audio discs go to tab 1. Burner discs keep the current tab if it is already the burner or
     * backup tab, otherwise the first of that pair. Example: a normal product on tab 1 goes to 3,
     * on tab 4 stays 4; special products use 2 and 3. Everything else goes to 0.
     */
    private void selectDiscTab() {
        HLDS.log(TAG, "setPage()");
        int tab = getCurrentTab();
        if (discType == DiscMode.AUDIO_PLAY) {
            tab = 1;
        } else if (discType == DiscMode.BURNER) {
            if (mainFragment.isSpecialProduct()) {
                if (tab != 2 && tab != 3)
                    tab = 2;
            } else {
                if (tab != 3 && tab != 4)
                    tab = 3;
            }
        } else {
            tab = 0;
        }
        setStatusBarTheme(tab);
        // The loading dialog stays up for tab 0.
        if (tab != 0) {
            dismissLoading();
        }

        // The status bar is updated on every call, but the tab is switched only once until
        // mainScreenReady is cleared.
        if (mainScreenReady) return;

        mainFragment.selectTab(tab, true);
        mainScreenReady = true;
        // Re-enables the tabs that stopDiscService disabled on tablets.
        if (isTablet) {
            mainFragment.setAllTabsEnabled(true);
        }
    }


    public boolean isPlaying() {
        return isUsbDevicePlaying;
    }

    /**
     * Written by the poll thread, the handler and stopDiscService, and read by DiscCheckThread on
     * each pass to pick its check. It starts as NODISC, which runs the audio check.
     */
    private DiscMode discType = DiscMode.NODISC;

    public MessageHandler messageHandler = new MessageHandler();

    /**
     * Set by other screens; while true, polling is skipped and an eject request on tab 2 asks
     * first. stopDiscService clears it.
     */
    public boolean busy = false;

    /** Set by the backup tab's erase thread once the erase has started; the tab clears it first. */
    public boolean eraseStarted = false;

    /**
     * Returns 0 until mainFragment exists, so early status bar and drawer calls use the first tab.
     */
    public int getCurrentTab() {
        int tab = 0;
        if (mainFragment != null) {
            tab = mainFragment.getCurrentTabIndex();
        }
        return tab;
    }

    /**
     * All four controllers are built together in message 0 over the same CommandService and
     * replaced on each new message 0.
     */
    public DriveStatusPoller discInfoController = null;

    public DiscController audioController = null;
    public DiscStatus explorerController = null;
    public DiscMonitorThread dataBackupController = null;
    public boolean discReady = false; // 한번 레디가 되면 초기화 전까지 다시 레디되지 않는다

    /**
     * Set after each backup media probe and cleared by stopDiscService and resetDiscState.
     */
    public boolean blankDiscChecked = false;

    AudioService audioService = null;
    /**
     * Starts true, keeps the permission wait thread in message 0 looping, and is set false by
     * resetDiscState.
     */
    boolean discServiceBinding = true;
    /**
     * Loop condition of DiscCheckThread; set false by resetDiscState and true again by
     * onUsbAttached before a new thread may start.
     */
    boolean discCheckRunning = true;
    private boolean locked = false;

    @Override
    public void onBackPressed() {
        // An open image viewer takes first priority: the default back pops its back stack entry,
        // the tab color returns and the main fragment is shown again.
        if (imageViewerShown) {
            super.onBackPressed();

            setStatusBarTheme(getCurrentTab());
            getSupportFragmentManager().beginTransaction().show(mainFragment).commit();
            mainFragment.reloadExplorerThumbnails(); // 메모리 해제를 위함

            imageViewerShown = false;
            return;
        }
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            // Close the navigation bar
            drawerLayout.closeDrawers();
        } else if (backPressListener != null) {
            try {
                backPressListener.onBackPressed();
            } catch (Exception e) {
                HLDS.logError(e);
            }
        } else {
            // While paused is still true in the three seconds after a resume, back presses are
            // dropped here.
            if (paused) return;
            // The first press shows the exit toast and opens a three-second window; a second press
            // inside that window exits.
            if (!exitPending) {
                exitPending = true;
                Toast.makeText(this, getString(R.string.common_exit), Toast.LENGTH_SHORT).show();
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        exitPending = false;
                    }
                }, 3000);
            } else {
                // On Android 12 and later the default back handling is used, which moves a root
                // task to the background instead of finishing it; older versions finish the
                // activity.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    super.onBackPressed();
                } else {
                    finish();
                }
            }
        }
    }

    boolean imageViewerShown = false;

    /**
     * Instrumentation.sendKeyDownUpSync cannot run on the main thread, so presses go from a worker
     * thread, each after a 30 ms sleep; a count of 3 takes about 90 ms.
     */
    void sendKeyPresses(final int keyCode, final int count) {
        if (keySimulation) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Instrumentation instr = new Instrumentation();
                    for (int i = 0; i < count; ++i) {
                        try {
                            Thread.sleep(30);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        instr.sendKeyDownUpSync(keyCode);
                    }
                }
            }).start();
        }
    }

    /**
     * The viewer is added to the back stack and the main fragment is hidden in a separate
     * transaction; imageViewerShown lets onBackPressed undo both.
     */
    public void showImageFiles(DiscExplorer controller, ArrayList<Device> filelist, int fileIndex) {
        ImageViewerFragment fragment = ImageViewerFragment.newInstanceFromExplorer(controller, filelist, fileIndex);
        getSupportFragmentManager().beginTransaction().replace(R.id.imageviewer_container, fragment, "ImageFileViewer").addToBackStack(null).commitAllowingStateLoss();
        setStatusBarColor(R.color.imageviewer_bgcolor);
        getSupportFragmentManager().beginTransaction().hide(mainFragment).commit();
        imageViewerShown = true;
    }

    /**
     * Same as showImageFiles, but the viewer is built from a media list instead of an explorer and
     * its file list.
     */
    public void showImageViewer(ArrayList<MediaItem> mediaList, int fileIndex) {
        ImageViewerFragment fragment = ImageViewerFragment.newInstance(mediaList, fileIndex);
        getSupportFragmentManager().beginTransaction().replace(R.id.imageviewer_container, fragment, "ImageFileViewer").addToBackStack(null).commitAllowingStateLoss();
        setStatusBarColor(R.color.imageviewer_bgcolor);
        getSupportFragmentManager().beginTransaction().hide(mainFragment).commit();
        imageViewerShown = true;
    }

    boolean paused = false;
    boolean exitPending = false;

    /**
     * Built once and reused; it is not shown again while already showing.
     */
    public void showReadErrorDialog() {
        if (readErrorDialog == null) {
            readErrorDialog = new HldsReadErrorDialog(this);
        }
        if (!readErrorDialog.isShowing())
            readErrorDialog.show();
    }

    public void showDiscInfo(AlbumInfo album) {
        mainFragment.setRipperOptions(album);
    }

    public interface ActivityResultListener {
        void onListenerResult(int request, int result, Intent data);
    }

    /**
     * Duplicates are allowed and each copy is called; remove drops only the first matching entry.
     */
    public void addResultListener(ActivityResultListener obj) {
        if (resultListeners != null) resultListeners.add(obj);
    }

    public void removeResultListener(ActivityResultListener obj) {
        if (resultListeners != null) resultListeners.remove(obj);
    }

    /**
     * Takes a color resource ID, not a color value. The translucent status flag is cleared, as
     * setStatusBarColor has no effect while that flag is set.
     */
    public void setStatusBarColor(int color) {
        Window w = getWindow();
        w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        w.setStatusBarColor(getResources().getColor(color));
    }

    public void clearPlayingFlag() {
        isUsbDevicePlaying = false;
    }

    /**
     * Returns null when no command service exists; otherwise the sense and inquiry steps below
     * decide. On success the map holds vendorID, productID and fwVersion for showDeviceInfo.
     */
    public Map<String, String> readDeviceInfo() {
        if (atapiService == null) return null;
        String vendorID = "";
        String productID = "";
        String fwVersion = "";

        byte[] vendorRaw = new byte[0x8];
        byte[] productRaw = new byte[0x10];
        byte[] fwVersionRaw = new byte[0x4];

        atapiService.sendFormatCommand(
                (byte) 1,
                (byte) 0xFF,
                (byte) 0xFF,
                (byte) 0xFF,
                isTablet);
        atapiService.requestSense();

        atapiService.sendFormatCommand(
                (byte) 1,
                (byte) 0xFF,
                (byte) 0xFF,
                (byte) 0xFF,
                isTablet);

        // Byte 2 of the sense reply decides the path: the value 5 returns null with no
        // inquiry, and any other value goes on to inquiry. The format command is sent
        // twice, each time followed by a sense read, before this check.
        if (atapiService.requestSense().getData()[2] != 5) {
            // Inquiry data must be at least 36 bytes long, or the copies below throw.
            CommandResult result = atapiService.inquiry();
            if (!result.isSuccess()) {
                return null;
            }

            byte[] data = result.getData();

            // Standard inquiry layout: vendor at bytes 8 to 15, product at 16 to 31 and revision
            // at 32 to 35. The strings use the default charset and keep any trailing space
            // padding.
            for (int i = 0; i < 8; i++) {
                vendorRaw[i] = data[i + 8];
            }

            for (int i = 0; i < 16; i++) {
                productRaw[i] = data[i + 16];
            }

            for (int i = 0; i < 4; i++) {
                fwVersionRaw[i] = data[i + 32];
            }

            vendorID = new String(vendorRaw);
            productID = new String(productRaw);
            fwVersion = new String(fwVersionRaw);


        } else {
            return null;
        }

        Map<String, String> stringMap = new HashMap<>();
        stringMap.put("vendorID", vendorID);
        stringMap.put("productID", productID);
        stringMap.put("fwVersion", fwVersion);
        return stringMap;
    }

    /**
     * Asks before ejecting. No only closes it; Yes calls stopDiscService, which also dismisses
     * this dialog. Touches outside do not cancel it.
     */
    public class EjectRequestDialog extends Dialog implements View.OnClickListener {
        public EjectRequestDialog(Context context) {
            super(context);
            setCanceledOnTouchOutside(false);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.dialog_eject_request);
            // A color of 0 is fully transparent, so only the dialog layout's own background shows.
            getWindow().setBackgroundDrawable(new ColorDrawable(0));
            findViewById(R.id.btnYes).setOnClickListener(this);
            findViewById(R.id.btnNo).setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.btnNo) {
                dismiss();
            } else {
                stopDiscService();
            }
        }
    }
}
