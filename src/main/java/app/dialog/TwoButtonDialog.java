/*
 * Confirmation dialog with a caller-set title and message and OK/cancel buttons; each button runs
 * its callback, if set, and then dismisses. The constructor casts the context, so it must be a
 * ContainerActivity. show() also uses it for the OK button background.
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

import app.callback.ActionCallback;
import kr.co.obbelix.disclink.platinum.R;
import kr.co.obbelix.disclink.platinum.activity.ContainerActivity;
import kr.co.obbelix.disclink.platinum.util.Utils;

public class TwoButtonDialog extends Dialog {
	Button okButton, cancelButton;
	private ActionCallback okCallback  = null;
	private ActionCallback cancelCallback  = null;

	private ContainerActivity activity;

	public TwoButtonDialog(Context context) {
		super(context);
		this.activity = (ContainerActivity)context;
		
		setCanceledOnTouchOutside(false);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The layout is inflated here so setMessage and setTitle can be called before show().
		setContentView(R.layout.daiglog_two_button);		
	}
	
	public void setMessage(String message) {
		TextView textView = (TextView)findViewById(R.id.tvMessage);
		textView.setText(message);
	}
	
	public void setOkCallback(ActionCallback okCallback) {
		this.okCallback = okCallback;
	}

	/**
	 * A String argument selects this overload, which writes to the layout's tvTitle view. The
	 * window title is disabled by FEATURE_NO_TITLE.
	 */
	public void setTitle(String title) {
		TextView textView = (TextView)findViewById(R.id.tvTitle);
		textView.setText(title);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		getWindow().setBackgroundDrawable(
				new ColorDrawable(
						android.graphics.Color.TRANSPARENT));
		
		okButton = (Button)findViewById(R.id.btnok);
		cancelButton = (Button)findViewById(R.id.btnCancel);
		
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The callback runs before dismiss, while the dialog is still on screen.
				if (okCallback != null) {
					okCallback.onAction();
				}
				
				dismiss();
			}
		});
		
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (cancelCallback != null) {
					cancelCallback.onAction();
				}
				
				dismiss();
			}
		});
	}
	
	@Override
	public void show() {
		super.show();
		// Only the OK button's background is refreshed. This follows super.show() because okButton
		// is set in onCreate.
		okButton.setBackground(Utils.getButtonBackground(activity));
	}
	
}
