/*
 * Asks about external storage permission with three buttons: close and cancel both run
 * closeCallback, and continue runs continueCallback. Each handler dismisses first and then calls
 * its callback, so the callback runs with this dialog already closed. Both callbacks are optional
 * and can be set at any time before a tap.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import app.callback.ActionCallback;
import kr.co.obbelix.disclink.platinum.R;

public class ExtStoragePermissionDialog extends Dialog {
	private Context context = null;
	
	private ActionCallback closeCallback = null;
	/**
	 * The close icon and the cancel button share this listener, so both paths behave the same.
	 */
	private View.OnClickListener closeClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			dismiss();
			
			if (closeCallback != null) {
				closeCallback.onAction();
			}
		}
	};
	
	private ActionCallback continueCallback = null;

	public ExtStoragePermissionDialog(Context context) {
		super(context);
		this.context = context;
		// Outside taps are ignored, so the user must use one of the three buttons.
		setCanceledOnTouchOutside(false);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_ext_storage_permission);
	}
	
	public void setCloseCallback(ActionCallback closeCallback) {
		this.closeCallback = closeCallback;
	}
	
	public void setContinueCallback(ActionCallback continueCallback) {
		this.continueCallback = continueCallback;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		
		findViewById(R.id.btnExtPermissionDlgClose).setOnClickListener(this.closeClickListener);

		findViewById(R.id.btnExtPermissionDlgCancel).setOnClickListener(this.closeClickListener);

		findViewById(R.id.btnExtPermissionDlgContinue).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				
				if (continueCallback != null) {
					continueCallback.onAction();
				}
			}
		});
	}
	
	@Override
	public void show() {
		super.show();
	}
}
