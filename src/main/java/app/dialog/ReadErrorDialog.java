/*
 * Read error notice with a caller-set title and text, and an OK button that runs an optional click
 * listener before closing. Both constructors cast the context to ContainerActivity, so it must be
 * one or construction throws ClassCastException. That activity supplies the OK button background
 * on each show().
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import kr.co.obbelix.disclink.platinum.R;
import kr.co.obbelix.disclink.platinum.activity.ContainerActivity;
import kr.co.obbelix.disclink.platinum.util.Utils;

public class ReadErrorDialog extends Dialog {
	ContainerActivity activity;
	Button okButton;
	View.OnClickListener okClickListener = null;

	public ReadErrorDialog(Context context) {

		super(context);
		this.activity = (ContainerActivity)context;
		setCanceledOnTouchOutside(false);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_read_error);

	}

	/**
	 * Same setup as the one-argument constructor, plus the listener that OkClickHandler runs when
	 * OK is pressed.
	 */
	public ReadErrorDialog(Context context, View.OnClickListener clickListener) {

		super(context);
		this.activity = (ContainerActivity)context;
		setCanceledOnTouchOutside(false);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_read_error);
		this.okClickListener = clickListener;
	}

	/**
	 * Works before or after showing, since the layout is inflated in the constructor.
	 */
	public void setErrorText(String errorText) {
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

		// super.onBackPressed() cancels only if the dialog is cancelable; the dismiss makes the
		// back key close it regardless.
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
			// The listener receives the OK button view and runs before the dialog is dismissed.
			if (okClickListener != null) okClickListener.onClick(v);
			ReadErrorDialog.this.dismiss();			
		}

	}

	@Override
	protected void onStop() {

		super.onStop();
	}

	@Override
	public void show() {

		super.show();
		// okButton is assigned in onCreate, which the first super.show() triggers, so this line
		// must follow it.
		okButton.setBackground(Utils.getButtonBackground(activity));
	}
}
