/*
 * Read error notice whose title and body are set by the caller; its OK button runs an optional
 * okClickListener and then closes. setErrorText and setErrorTitle work before showing because the
 * layout is inflated in the constructor, while okButton exists only after onCreate. Each show()
 * also calls HLDS.getInstance() and refreshes the OK button background.
 */
package app.dialog;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import kr.co.obbelix.disclink.platinum.HLDS;
import kr.co.obbelix.disclink.platinum.R;
import kr.co.obbelix.disclink.platinum.activity.ContainerActivity;
import kr.co.obbelix.disclink.platinum.util.Utils;

public class HldsReadErrorDialog extends Dialog {
	ContainerActivity activity;
	Button okButton;
	View.OnClickListener okClickListener = null;

	public HldsReadErrorDialog(ContainerActivity context) {

		super(context);
		this.activity = context;
		// Closing needs the OK button or the back key.
		setCanceledOnTouchOutside(false);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_read_error);

	}

	public void setErrorText(String errorText) {
		// The view is looked up on each call; this works any time after construction.
		TextView tView = (TextView)findViewById(R.id.tvError_Text);
		tView.setText(errorText);
	}

	public void setErrorTitle(String title) {
		TextView tView = (TextView)findViewById(R.id.tvError_DialogTitle);
		tView.setText(title);
	}

	@Override
	public void cancel() {

		super.cancel();
		super.dismiss();
	}

	@Override
	public void dismiss() {

		super.dismiss();

	}

	@Override
	public void onBackPressed() {

		super.onBackPressed();
		super.dismiss();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setBackgroundDrawable(new ColorDrawable(
				android.graphics.Color.TRANSPARENT));
		okButton = (Button) findViewById(R.id.btnok);
		OkClickHandler clickHandler = new OkClickHandler();
		okButton.setOnClickListener(clickHandler);
	}
	
	class OkClickHandler implements android.view.View.OnClickListener {

		@Override
		public void onClick(View v) {
			// The listener runs while the dialog is still showing, and dismissal follows even when
			// no listener is set.
			if (okClickListener != null) okClickListener.onClick(v);
			HldsReadErrorDialog.this.dismiss();			
		}

	}

	@Override
	protected void onStop() {

		super.onStop();
	}

	@Override
	public void show() {
		super.show();
		HLDS.getInstance();
		// Must follow super.show(), because okButton is assigned in onCreate.
		okButton.setBackground(Utils.getButtonBackground(activity));
	}
}
