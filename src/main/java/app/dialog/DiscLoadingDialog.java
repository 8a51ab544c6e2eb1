/*
 * Builds a progress dialog in code: a spinner and the disc_loading text side by side, vertically
 * centred, with no title bar.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import kr.co.obbelix.disclink.platinum.R;

/** Shown while the drive is still loading the disc; dismissed once the disc check has an answer. */
public class DiscLoadingDialog extends Dialog {

    public DiscLoadingDialog(Context context) {
        super(context);
        // requestWindowFeature has to come before setContentView, which runs last here.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(false);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        // 24 dp in pixels, e.g. 48 at a density of 2.0.
        int pad = (int) (24 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, pad);
        layout.addView(new ProgressBar(context));
        TextView text = new TextView(context);
        text.setText(R.string.disc_loading);
        // Left padding only, as the gap after the spinner.
        text.setPadding(pad, 0, 0, 0);
        layout.addView(text);
        setContentView(layout);
    }
}
