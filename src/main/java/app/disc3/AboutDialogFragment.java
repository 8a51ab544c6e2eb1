package app.disc3;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;

import app.callback.FileUtils;

import java.io.File;
import java.util.Map;

import kr.co.obbelix.disclink.platinum.HLDS;
import kr.co.obbelix.disclink.platinum.R;
import kr.co.obbelix.disclink.platinum.activity.ContainerActivity;
import kr.co.obbelix.disclink.platinum.util.Utils;

public class AboutDialogFragment extends androidx.fragment.app.DialogFragment {

    private boolean isTv = false;
    private ContainerActivity activity = null;
    LinearLayout layoutLogger;
    Button sendLogButton;
    /**
     * Number of taps on the last row needed before the logger section is unlocked.
     */
    private final int unlockTapCount = 7;
    /**
     * Counts taps on the last row; only resetLogging sets it back to zero, so every tap from the
     * seventh on repeats the unlock.
     */
    private int tapCount = 0;
    SwitchCompat logSaveSwitch;

    /**
     * The values live only in fields, not in the fragment's arguments, so a fragment recreated by
     * the framework holds null and false until this is called again.
     */
    public void configure(ContainerActivity activity, boolean isTv) {
        this.activity = activity;
        this.isTv = isTv;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Window features must be requested before the dialog gets its content, which the fragment
        // attaches later, so this is the point where the title bar can still be removed.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    private String buildDeviceInfo() {
        // On TV the battery is always reported as 100% rather than read from the device.
        String batteryStatus = isTv ? "100%" : Utils.getBatteryLevel(activity) + "%";
        String deviceInfo = "Model : " + Build.MODEL;
        deviceInfo += "\nRelease : " + android.os.Build.VERSION.RELEASE;
        deviceInfo += "\nBattery : " + batteryStatus;
        deviceInfo += "\n";

        // A null map means no drive is attached; after the blank line the text then ends with
        // "Drive Not Connected." A key missing from the map prints as "null" through string
        // concatenation.
        Map<String, String> info = activity.readDeviceInfo();
        if (info == null) {
            deviceInfo += "\nDrive Not Connected.";
        } else {
            deviceInfo += "\nvendorID : " + info.get("vendorID");
            deviceInfo += "\nproductID : " + info.get("productID");
            deviceInfo += "\nFWVersion : " + info.get("fwVersion");
        }

        return deviceInfo;
    }

    /**
     * Hides the logger section, stops file logging and sets the switch back to checked, so the
     * switch reads on the next time the section is unlocked; seven new taps are then needed.
     */
    private void resetLogging() {
        layoutLogger.setVisibility(View.GONE);
        HLDS.setLogToFile(false);
        logSaveSwitch.setChecked(true);
        tapCount = 0;
    }

    private void sendLogByMail() {
        String deviceInfo = buildDeviceInfo();
        // Writes the device details to the log first, so they can appear in the log file chosen
        // below.
        HLDS.log("AboutFragmentDialog", deviceInfo);
        File[] files = HLDS.getLogDirectory().listFiles();
        // With no log directory or no files, it returns without any message and no mail is
        // started.
        if (files == null ) return;
        if ( files.length == 0 ) return;
        // After sorting by modified time, newest first, index 0 is the most recent log file.
        FileUtils.sortByModifiedDesc(files);
        File file = files[0];
        Uri uri = Utils.getUriForFile(activity, file);

        String[] TO = {"support@mail.example"};
        String appTitle = activity.getApplicationInfo().loadLabel(activity.getPackageManager()).toString() + " Log : " + Build.MODEL;
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.putExtra(Intent.EXTRA_EMAIL, TO);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, appTitle);
        emailIntent.setType(Utils.getMimeType(file.getName()));
        emailIntent.putExtra(Intent.EXTRA_TEXT, deviceInfo);
        emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
        // Lets the receiving mail app read the attached file URI.
        emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(emailIntent);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.fragment_about, container, false);
        TextView tvCopyRight = view.findViewById(R.id.tvCopyRight);
        final ScrollView rootScrollView = view.findViewById(R.id.rootScrollView);;
        String orgAboutText = getActivity().getResources().getString(R.string.about_copyright);
        String newText = String.format(orgAboutText, "2.36.1042");
        tvCopyRight.setText(newText);
        TextView readMoreButton = view.findViewById(R.id.btnAboutReadMore);
        readMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String appPackageName = getActivity().getPackageName();
                final Intent marketLaunch = new Intent(
                        Intent.ACTION_VIEW);
                // The market: scheme asks a store app to open this package's listing.
                marketLaunch.setData(Uri.parse("market://details?id="
                        + appPackageName));
                startActivity(marketLaunch);
            }
        });

        sendLogButton = view.findViewById(R.id.btnSendLog2Mail);
        sendLogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // On TV no log is sent; the logger is reset and hidden, and a toast is shown.
                if ( isTv ) {
                    resetLogging();
                    Toast.makeText(activity, "Not Supported on TV.", Toast.LENGTH_SHORT).show();
                } else {
                    sendLogByMail();
                }
            }
        });
        if ( sendLogButton != null ) sendLogButton.setBackground(Utils.getButtonBackground(this.activity));

        logSaveSwitch = view.findViewById(R.id.switchLogSave);
        logSaveSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only turning the switch off has an effect: it resets logging. Turning it on does
                // nothing here.
                if ( !isChecked ) {
                    resetLogging();
                }
            }
        });

        layoutLogger = view.findViewById(R.id.layout_logger);
        if ( activity != null ) {
            // Shows the logger section when the LOG2FILE preference is set. If configure was not
            // called, activity is null and the section keeps its layout default.
            boolean isLogEnabled = activity.getSharedPreferences("PREFERENCES_FILE", Context.MODE_PRIVATE).getBoolean("LOG2FILE", false);
            int visibility = isLogEnabled ? View.VISIBLE : View.GONE;
            layoutLogger.setVisibility(visibility);
        }

        // Tapping the last row repeatedly unlocks the log options
        LinearLayout layoutApkLast = view.findViewById(R.id.layout_about_last);
        layoutApkLast.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tapCount = tapCount + 1;
                if ( tapCount >= unlockTapCount ) {
                    // When the logger may not be shown, it returns with tapCount still raised, so
                    // each later tap checks again.
                    if ( Utils.canShowLogger(getActivity() ) == false ) return ;
                    layoutLogger.setVisibility(View.VISIBLE);
                    HLDS.setLogToFile(true);
                    // Posting lets the scroll happen after the section that just became visible
                    // has been laid out, so the bottom really includes it.
                    rootScrollView.post(new Runnable() {
                        @Override
                        public void run() {
                            rootScrollView.fullScroll(rootScrollView.FOCUS_DOWN);
                        }
                    });
                }
            }
        });
        return view;
    }
}
