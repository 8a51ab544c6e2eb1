package app.graphics;

import android.graphics.drawable.Drawable;

/**
 * An object that holds a {@link Drawable}.
 */
public interface DrawableHolder
{
    Drawable getDrawable();

    void setDrawable(Drawable drawable);
}
