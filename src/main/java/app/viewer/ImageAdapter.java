/*
 * Builds one ViewPager page per image file in the last folder of depthArray. Each page reads the
 * whole file through the explorer into memory and decodes it into a bitmap on the calling thread.
 * Clicks on a page go to the callback, and each page takes the rotation kept by ViewerAdapter.
 */
package app.viewer;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import app.callback.ActionCallback;
import app.server.DiscExplorer;
import filesystem.Device;
import kr.co.obbelix.disclink.platinum.R;
import kr.co.obbelix.disclink.platinum.ui.PinchZoomImageView;
import kr.co.obbelix.disclink.platinum.util.Utils;

/** Viewer pages for the images of the disc folder on top of depthArray, read from the disc. */
public class ImageAdapter extends ViewerAdapter {
    private final FragmentActivity activity;
    private final DiscExplorer explorer;
    private final ActionCallback itemClickListener;
    private final ArrayList<Device> imageList = new ArrayList<>();

    public ImageAdapter(FragmentActivity activity, DiscExplorer explorer, ArrayList<Device> depthArray, ActionCallback itemClickListener) {
        this.activity = activity;
        this.explorer = explorer;
        this.itemClickListener = itemClickListener;
        // An empty depthArray leaves the adapter with no pages. Only direct children that are
        // files of type 502 are kept, so nothing from subfolders is listed.
        if (!depthArray.isEmpty()) {
            for (Device child : depthArray.get(depthArray.size() - 1).children) {
                if (child.isFile() && Utils.getFileType(child.getName()) == 502) {
                    imageList.add(child);
                }
            }
        }
    }

    @Override
    public int getCount() {
        return imageList.size();
    }

    @Override
    public Object instantiateItem(ViewGroup view, int position) {
        View rootView = activity.getLayoutInflater().inflate(R.layout.explorer_imageview, null);
        ((ViewPager) view).addView(rootView, 0);
        PinchZoomImageView imageView = rootView.findViewById(R.id.ivPinchZoomView);
        // The movie overlay stays hidden because these pages show still images.
        rootView.findViewById(R.id.icon_movie_override).setVisibility(View.GONE);

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            // If writing fails, the bytes that arrived so far are still decoded. BitmapFactory
            // returns null when they do not form an image, and the view is then left empty.
            explorer.writeItem(imageList.get(position), null, bytes);
        } catch (IOException e) {
            e.printStackTrace();
        }
        byte[] data = bytes.toByteArray();
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        imageView.setImageBitmap(bitmap);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clicked) {
                if (itemClickListener != null) {
                    itemClickListener.onAction();
                }
            }
        });
        // With no turn the view is shown at once. Otherwise the turn goes to rotateWhenLaidOut,
        // because it needs the view's laid-out size.
        float rotate = baseRotation();
        if (rotate == 0f) {
            imageView.setVisibility(View.VISIBLE);
        } else {
            imageView.rotateWhenLaidOut(rotate);
        }
        return rootView;
    }

    @Override
    public int getItemPosition(Object obj) {
        // Every page counts as changed, so notifyDataSetChanged rebuilds all pages and picks up
        // the current rotation.
        return POSITION_NONE;
    }

    @Override
    public void destroyItem(ViewGroup view, int position, Object obj) {
        ((ViewPager) view).removeView((View) obj);
    }

    @Override
    public boolean isViewFromObject(View v, Object obj) {
        // The page's key object is the root view returned by instantiateItem.
        return v == obj;
    }
}
