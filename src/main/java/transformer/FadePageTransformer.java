/*
 * Cross-fades pages in place: a page within one width is shifted back over the center with alpha 1
 * − |position|, 0.5 at ±0.5; farther pages are hidden.
 */
package transformer;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/** Slide-show transition: pages cross-fade in place. */
public class FadePageTransformer implements ViewPager.PageTransformer {
    @Override
    public void transformPage(View page, float position) {
        if (position <= -1 || position >= 1) {
            page.setAlpha(0f);
        } else {
            page.setTranslationX(page.getWidth() * -position);
            page.setAlpha(1 - Math.abs(position));
        }
    }
}
