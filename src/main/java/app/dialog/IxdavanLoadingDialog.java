/*
 * Loading screen whose logo pulses while the dialog is visible. The animation starts in onStart
 * and is cleared in onStop. dismiss() runs dismissCallback, when one is set, before the window
 * closes.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import app.callback.ActionCallback;
import kr.co.obbelix.disclink.platinum.R;

public class IxdavanLoadingDialog extends Dialog {
	ImageView logoView;
	private ActionCallback dismissCallback;
	
	public IxdavanLoadingDialog(Context context) {
		super(context);

		setCanceledOnTouchOutside(false);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_ixdavan_loading);
	}
	
	@Override
	public void cancel() {
		super.cancel();
	}
	
	@Override
	public void dismiss() {
		// The callback runs first, while the dialog is still showing, and the real dismiss
		// follows.
		if (dismissCallback != null) {
			dismissCallback.onAction();
		}
		
		super.dismiss();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		
		logoView = (ImageView) findViewById(R.id.logo_ixdavan);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Fades from transparent to opaque over 1000 ms and back in reverse, without end, so one
		// full pulse takes 2000 ms. setFillAfter keeps the last alpha if it stops.
		Animation alphaAnimation = new AlphaAnimation(0, 1);
		alphaAnimation.setDuration(1000);
		alphaAnimation.setFillAfter(true);
		alphaAnimation.setRepeatMode(Animation.REVERSE);
		alphaAnimation.setRepeatCount(Animation.INFINITE);
		logoView.startAnimation(alphaAnimation);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Clears the endless animation so it does not keep running after the window is hidden.
		logoView.clearAnimation();
	}

}
