/*
 * Reports a file size error with a title chosen from the activity's current tab. The views are
 * looked up in onCreate, which runs inside the first super.show(), so show() sets the title
 * afterwards. titleView, infoView and discCapacityView are public for callers to fill after
 * showing, and the OK button and back key both close the dialog.
 */
package app.dialog;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import kr.co.obbelix.disclink.platinum.R;
import kr.co.obbelix.disclink.platinum.activity.ContainerActivity;
import kr.co.obbelix.disclink.platinum.util.Utils;

public class FileSizeErrorDialog extends Dialog implements View.OnClickListener {
    ContainerActivity activity;
    // This changes depending on the Tab
    public TextView titleView;
    public TextView infoView;
    public TextView discCapacityView;
    Button okButton;

    public FileSizeErrorDialog(ContainerActivity context) {

        super(context);
        this.activity = context;

        setCanceledOnTouchOutside(false); // closing on outside touch not
        // allowed

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_explorer_filesize_error);

    }

    /**
     * Maps the tab index to a title resource: index 2 uses ripper_error, and indexes 1 and 3 share
     * the backup title. The tab must be between 0 and 4; any other value throws
     * ArrayIndexOutOfBoundsException.
     */
    private void updateErrorMessage() {
        int currentTab = activity.getCurrentTab();
        int[] titleTextIds =
                {R.string.ripper_file_copy_error,
                        R.string.dialog_backup_data_backup,
                        R.string.ripper_error,
                        R.string.dialog_backup_data_backup,
                        R.string.dialog_burner_cd_burning,
                };
        titleView.setText(titleTextIds[currentTab]);

    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed() cancels only when the dialog is cancelable; the explicit dismiss
        // closes it either way.
        super.onBackPressed();
        dismiss();
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        discCapacityView = (TextView) findViewById(R.id.tvDiscCapa);
        titleView = (TextView) findViewById(R.id.tvFileSizeErrorTitle);
        infoView = (TextView) findViewById(R.id.tvFileSizeErrorInfo);

        okButton = (Button) findViewById(R.id.btnFileSizeError);
        // The dialog itself is the click listener, and its onClick only dismisses.
        okButton.setOnClickListener(this);
    }

    @Override
    public void show() {
        super.show();
        updateErrorMessage();
        okButton.setBackground(Utils.getButtonBackground(activity));
    }
}
