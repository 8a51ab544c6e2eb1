/*
 * Shows the image items of a media list as ViewPager pages, each page holding one pinch-zoom view.
 * The constructor keeps only items whose file type code is 502, and every position passed to the
 * pager indexes that filtered list. Each page decodes its bitmap either from the item's content
 * URI or from its file path, reads the EXIF orientation, and adds baseRotation() before rotating.
 * Tapping an image fires the action callback.
 */
package app.viewer

import android.graphics.BitmapFactory
import android.media.ExifInterface
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.ViewPager
import app.callback.ActionCallback
import app.model.MediaItem
import androidx.fragment.app.Fragment
import kr.co.obbelix.disclink.platinum.R
import kr.co.obbelix.disclink.platinum.ui.PinchZoomImageView
import kr.co.obbelix.disclink.platinum.util.Utils

class ListImageAdapter(
    private val fragment: Fragment,
    allFileList: List<MediaItem>,
    private val itemClickListener: ActionCallback?
) : ViewerAdapter() {

    private val TAG = "ImageViewerPagerAdapter"

    /**
     * Filled once in init, so later changes to the source list do not reach the pager.
     */
    private val imageList = mutableListOf<MediaItem>()

    init {
        allFileList.forEach { mediaItem ->
            // 502 is the image category
            if (502 == Utils.getFileType(mediaItem.name)) {
                imageList.add(mediaItem)
            }
        }
    }

    override fun getCount(): Int {
        return imageList.size
    }

    override fun instantiateItem(view: ViewGroup, position: Int): Any {
        // The inflated root view is the page key that isViewFromObject and destroyItem compare
        // against.
        val rootView = fragment.layoutInflater.inflate(R.layout.explorer_imageview, null)
        (view as ViewPager).addView(rootView, 0)

        val imageView = rootView.findViewById<PinchZoomImageView>(R.id.ivPinchZoomView)!!
        val movieIcon = rootView.findViewById<ImageView>(R.id.icon_movie_override)!!
        movieIcon.visibility = View.GONE

        // Stays 0 when no EXIF data is read, as happens for URI items below API N.
        var orientation = 0

        val mediaItem = imageList[position]
        mediaItem.documentFile?.let {
            val stream =
                imageView.context.contentResolver.openInputStream(it.uri)
            imageView.setImageBitmap(BitmapFactory.decodeStream(stream))
            stream?.close()

            // ExifInterface(InputStream) exists only from API 24, so older devices skip
            // orientation for URI items.
            if (Build.VERSION_CODES.N <= Build.VERSION.SDK_INT) {
                // decoding the bitmap consumed the stream, so the EXIF data is read from a new one
                val exifStream =
                    imageView.context.contentResolver.openInputStream(it.uri)
                exifStream?.let {
                    val exifInterface = ExifInterface(exifStream)
                    orientation = Utils.exifToDegrees(
                        exifInterface.getAttributeInt(
                            ExifInterface.TAG_ORIENTATION,
                            ExifInterface.ORIENTATION_NORMAL
                        )
                    )
                    exifStream.close()
                }
            }
        } ?: run {
            // Items without a documentFile are read directly from their file path.
            imageView.setImageBitmap(BitmapFactory.decodeFile(mediaItem.path))
            val exifInterface = ExifInterface(mediaItem.path)
            orientation = Utils.exifToDegrees(
                exifInterface.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL
                )
            )
        }

        imageView.setOnClickListener { view ->
            notifyItemClicked(view)
        }

        // Sum of EXIF and base rotation; for example, EXIF 90 with a base rotation of 0 gives 90.
        // Only the zero case sets visibility here, while other values go to rotateWhenLaidOut.
        val rotate: Float = orientation + baseRotation()
        if (0f == rotate) {
            imageView.visibility = View.VISIBLE
        } else {
            imageView.rotateWhenLaidOut(rotate)
        }

        return rootView
    }

    override fun getItemPosition(obj: Any): Int {
        // POSITION_NONE makes the pager rebuild every page after notifyDataSetChanged.
        return POSITION_NONE
    }

    override fun destroyItem(view: ViewGroup, position: Int, obj: Any) {
        (view as ViewPager).removeView(obj as View)
    }

    override fun isViewFromObject(v: View, obj: Any): Boolean {
        return v === obj
    }

    private fun notifyItemClicked(view: View) {
        // The callback receives neither the view nor the position, and a null listener makes taps
        // do nothing.
        itemClickListener?.onAction()
    }

}
