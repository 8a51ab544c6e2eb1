/*
 * Modal notice for a disconnected or unsupported drive; the caller supplies the layout, which must
 * contain the title, description, close button and image ids used here. show() and
 * showUnsupported() share one window and differ only in the two strings they write after showing.
 * Both return without showing once the owning activity is finishing.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import kr.co.obbelix.disclink.platinum.R;

public class DisconnectedDialog extends Dialog {
	private Activity activity;
	private boolean showTvImage;

	public DisconnectedDialog(Activity activity, int layoutId, boolean showTvImage) {

		super(activity);
		this.activity = activity;
		this.showTvImage = showTvImage;
		// Only the close button dismisses it; tapping outside does not.
		setCanceledOnTouchOutside(false);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(layoutId);
	}

	public void showUnsupported() {
		// Showing a dialog on a finishing activity's window can fail, so this returns early.
		if (activity.isFinishing()) return;
		super.show();
		TextView textView = (TextView) findViewById(R.id.tvDialogDisconnectTitle);
		textView.setText(activity.getString(R.string.cd_unsupported_odd));
		textView = (TextView) findViewById(R.id.tvDialogdiscoonectDesc);
		textView.setText(activity.getString(R.string.cd_check_connected_odd));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		ImageView imageView = (ImageView) findViewById(R.id.btnDisconnectedClose);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dismiss();
			}
		});
		// The alternate image is applied once, at creation, so the flag only has effect through
		// the constructor.
		if (showTvImage) {
			imageView = (ImageView) findViewById(R.id.ivDisconnected);
			imageView.setImageResource(R.drawable.pop_connect_tv2);
		}

	}

	@Override
	public void show() {
		if (activity.isFinishing()) return;
		super.show();
		// The views already exist from setContentView in the constructor, so the texts can be
		// written right after super.show().
		TextView textView = (TextView) findViewById(R.id.tvDialogDisconnectTitle);
		textView.setText(activity.getString(R.string.cd_disconnected));
		textView = (TextView) findViewById(R.id.tvDialogdiscoonectDesc);
		textView.setText(activity.getString(R.string.cd_connect_odd));
	}
}
