/*
 * Resolves a color state list or drawable from a TypedArray attribute, preferring an
 * AppCompatResources lookup by resource id and falling back to the TypedArray's own getter when
 * the attribute is absent, has no resource id, or the compat lookup returns null.
 */
package app.theme;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

import androidx.appcompat.content.res.AppCompatResources;

public class ThemeResources
{
	public static ColorStateList resolveColorStateList(Context context, TypedArray attrs, int id)
	{
		if (attrs.hasValue(id))
		{
			int resId = attrs.getResourceId(id, 0);

			// A zero id, as for an inline color literal, falls through to the TypedArray getter.
			if (resId != 0)
			{
				// AppCompatResources can load compat color and vector resources on older platform
				// versions.
				ColorStateList stateList = AppCompatResources.getColorStateList(context, resId);
				if (stateList != null)
				{
					return stateList;
				}
			}
		}
		return attrs.getColorStateList(id);
	}

	public static Drawable resolveDrawable(Context context, TypedArray attrs, int id)
	{
		if (attrs.hasValue(id))
		{
			int resId = attrs.getResourceId(id, 0);

			if (resId != 0)
			{
				Drawable drawable = AppCompatResources.getDrawable(context, resId);
				if (drawable != null)
				{
					return drawable;
				}
			}
		}
		return attrs.getDrawable(id);
	}
}
