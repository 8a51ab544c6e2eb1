package app.viewer;

import androidx.viewpager.widget.PagerAdapter;

/** Page adapter of the image viewer: pages are drawn turned by the viewer's rotation. */
public abstract class ViewerAdapter extends PagerAdapter {
    private float rotation = 0f;

    /** Turns every page a further 90 degrees clockwise. */
    public void rotate() {
        // The value stays at 0, 90, 180 or 270; 270 plus 90 wraps back to 0.
        rotation = (rotation + 90f) % 360f;
    }

    public float baseRotation() {
        return rotation;
    }
}
