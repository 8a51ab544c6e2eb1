/*
 * Static helper that resolves a color resource through ContextCompat on any Android version.
 */
package extensions;

import android.content.Context;

import androidx.core.content.ContextCompat;

public final class ContextExtensions {
    private ContextExtensions() {
    }

    public static int getColorCompat(Context context, int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }
}
