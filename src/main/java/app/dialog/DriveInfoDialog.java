/*
 * Shows drive vendor, product and firmware values in three public TextViews that the caller fills,
 * and closes on its OK button. Those fields stay null until onCreate runs inside the first show(),
 * so callers must show the dialog before setting their text.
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

public class DriveInfoDialog extends Dialog {
	public TextView vendorIdView = null;
	public TextView productIdView = null;
	public TextView fwVersionView = null;

	ContainerActivity activity;
	Button okButton;
	
	public DriveInfoDialog(ContainerActivity context) {

		super(context);
		activity = context;
		setCanceledOnTouchOutside(false);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_drive_info);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A transparent window background lets the layout's own shape show instead of the default
		// dialog frame.
		getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		super.onCreate(savedInstanceState);
		vendorIdView  = (TextView)findViewById(R.id.vendorIDInfo);
		productIdView = (TextView)findViewById(R.id.productIDInfo);
		fwVersionView = (TextView)findViewById(R.id.fwVersionInfo);
		
		okButton = (Button) findViewById(R.id.btnDriveInfoOK);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DriveInfoDialog.this.dismiss();
			}			
		});
	}

	@Override
	public void show() {
		super.show();
		// The background is recomputed from the activity on every show, after super.show() has
		// assigned okButton.
		okButton.setBackground(Utils.getButtonBackground(activity));
	}
}
