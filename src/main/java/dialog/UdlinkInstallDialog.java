/*
 * Builds an alert with Install and Later buttons. Install sends the user to the store listing, and
 * any way of closing the dialog moves the next offer forward.
 */
package dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import kr.co.obbelix.disclink.platinum.R;

/**
 * Offers the UDLink companion app from the store. Either answer stores UDLINK/NEXT_SHOW_TIME a
 * week ahead, which ContainerActivity checks before showing the offer again.
 */
public class UdlinkInstallDialog extends AlertDialog {
    static final String PACKAGE = "kr.co.obbelix.udlink";
    /**
     * 7 × 24 × 60 × 60 × 1000 = 604,800,000 ms, which is one week.
     */
    static final long SHOW_INTERVAL = 7L * 24 * 60 * 60 * 1000;

    public UdlinkInstallDialog(final Context context) {
        super(context);
        setTitle(R.string.udlink_install_title);
        setMessage(context.getString(R.string.udlink_install_message));
        setButton(BUTTON_POSITIVE, context.getString(R.string.common_install), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + PACKAGE));
                try {
                    // A failed launch, such as no app handling the market scheme, is swallowed so
                    // the dialog simply closes.
                    context.startActivity(intent);
                } catch (Exception ignored) {
                }
            }
        });
        // A null listener means the button only dismisses the dialog.
        setButton(BUTTON_NEGATIVE, context.getString(R.string.common_later), (OnClickListener) null);
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // This also runs for back or outside-touch dismissal. apply() writes in the
                // background.
                context.getSharedPreferences("UDLINK", Context.MODE_PRIVATE).edit()
                        .putLong("NEXT_SHOW_TIME", System.currentTimeMillis() + SHOW_INTERVAL).apply();
            }
        });
    }
}
