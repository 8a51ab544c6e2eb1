package dialog;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import kr.co.obbelix.disclink.platinum.R;

/** The copyright and open-source notices, opened from the drawer. */
public class CopyrightDialog extends AlertDialog {

    public CopyrightDialog(Context context, final boolean isTv) {
        super(context);
        setTitle(R.string.copyright_title);
        setMessage(context.getString(R.string.copyright) + "\n\n" + context.getString(R.string.copyright_notice));
        // A null listener still lets the button close the dialog.
        setButton(BUTTON_POSITIVE, context.getString(R.string.common_ok), (DialogInterface.OnClickListener) null);
        // The focus request sits in onShow because getButton returns null before the dialog is
        // shown.
        setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // A remote has no touch, so focus goes straight to the button.
                if (isTv) getButton(BUTTON_POSITIVE).requestFocus();
            }
        });
    }
}
