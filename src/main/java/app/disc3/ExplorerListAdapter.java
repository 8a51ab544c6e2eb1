/*
 * Builds explorer rows from a list of MediaItem objects and always adds one blank trailing row
 * after them. Row 0 is drawn as a folder with no checkbox. Each other row gets a checkbox that
 * writes item.checked and then calls the listener set by setOnChangeListener. Rows with no
 * documentFile are drawn as "..". File rows get an icon from Utils.getFileType, and directories
 * get a folder icon. setItems swaps in a new list and refreshes the view.
 */
package app.disc3;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import app.callback.ActionCallback;
import app.model.MediaItem;

import java.util.ArrayList;

import kr.co.obbelix.disclink.platinum.R;
import kr.co.obbelix.disclink.platinum.util.Utils;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 *   Adapter class for explorer tab.
 *   It will show all files in current path
 */

public final class ExplorerListAdapter extends BaseAdapter {

    /**
     * The list is held by reference, so checkbox changes write straight into the caller's
     * MediaItem objects.
     */
    @NotNull
    private ArrayList<MediaItem> items;
    private final String logTag;

    public ExplorerListAdapter(@NotNull ArrayList<MediaItem> arrayList) {
        super();
        this.items = arrayList;

        logTag = "ExplorerDocumentFileListViewAdapter";
    }

    /**
     * Valid only for 0 to size-1; the trailing blank row has no item.
     */
    @NotNull
    public MediaItem getItem(int position) {
        return items.get(position);
    }

    private ActionCallback onChangeListener;
    public final void setOnChangeListener(@NotNull ActionCallback callback) {
        onChangeListener = callback;
    }

    public final void setItems(@NotNull ArrayList<MediaItem> arrayList) {
        this.items = arrayList;
        notifyDataSetChanged();
    }

    /**
     * One more than the item count. For example, 3 items give 4 rows, row 3 being blank, and an
     * empty list still gives one blank row.
     */
    public int getCount() {
        return items.size() +1;
    }

    public long getItemId(int position) {
        return position;
    }

    @NotNull
    public View getView(int position, @Nullable View view, @NotNull ViewGroup parent) {


        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_row_explorer, null);
        }

        final CheckBox checkCopy = view.findViewById(R.id.checkbox_copy);

        TextView tvTitle = view.findViewById(R.id.tvExplorerItemTitle);

        TextView tvInfo = view.findViewById(R.id.tvExplorerItemInfo);

        ImageView ivThumbnail = view.findViewById(R.id.icon_explorer_item);
        ImageView imageOverride = view.findViewById(R.id.icon_movie_override);

        // A recycled view may still show these from its previous row, so they are hidden before
        // each row decides.
        imageOverride.setVisibility(View.INVISIBLE);
        checkCopy.setVisibility(View.INVISIBLE);

        // Only the trailing position reaches this branch, and all its content is hidden.
        if (position >= items.size()) {
            tvTitle.setVisibility(View.INVISIBLE);
            tvInfo.setVisibility(View.INVISIBLE);
            ivThumbnail.setVisibility(View.INVISIBLE);
            imageOverride.setVisibility(View.INVISIBLE);
            checkCopy.setVisibility(View.INVISIBLE);
        } else {

            tvTitle.setVisibility(View.VISIBLE);
            tvInfo.setVisibility(View.VISIBLE);
            ivThumbnail.setVisibility(View.VISIBLE);
            final MediaItem item = items.get(position);
            tvTitle.setText(item.name);
            tvInfo.setText("");

            if ( position != 0 ) {
                checkCopy.setVisibility(View.VISIBLE);
                // A recycled row still has the previous item's listener, which setChecked would fire.
                checkCopy.setOnCheckedChangeListener(null);
                checkCopy.setChecked(item.checked);
                // Toggling stores the state in the item, then notifies the listener so it can
                // react to the new selection.
                checkCopy.setOnCheckedChangeListener((compoundButton, b) -> {
                        item.checked = b;
                        if ( onChangeListener != null ) {
                            onChangeListener.onAction();
                        }
                });

                androidx.documentfile.provider.DocumentFile file = item.documentFile;
                // An item without a document file is shown as "..", a folder with no checkbox. It
                // returns early, so the bottom-line step below is skipped.
                if ( file == null ) {
                    ivThumbnail.setImageResource(R.drawable.discexplorer_icon_folder);
                    tvTitle.setText("..");
                    tvInfo.setText("");
                    checkCopy.setVisibility(View.INVISIBLE);
                    return view;
                } else {
                    if ( !file.isDirectory() ) {
                        int resId = 0;
                        // Code 500 selects the music icon, 501 the video icon and 502 the image
                        // icon; any other code gets the document icon.
                        switch (Utils.getFileType(item.name)) {
                            case 500: resId = R.drawable.discexplorer_icon_music2; break;
                            case 501: resId = R.drawable.discexplorer_icon_video; break;
                            case 502: resId = R.drawable.discexplorer_icon_image; break;
                            default: resId = R.drawable.discexplorer_icon_doc2;
                        }
                        ivThumbnail.setImageResource(resId);
                    } else {
                        ivThumbnail.setImageResource(R.drawable.discexplorer_icon_folder);
                    }
                }
            } else {
                // Row 0 always gets a folder icon, and its checkbox stays hidden.
                ivThumbnail.setImageResource(R.drawable.discexplorer_icon_folder);
            }
        }

        View bottom = view.findViewById(R.id.bottom_line_explorer_item);
        // The bottom line is hidden only on the trailing blank row.
        if (position == items.size()) {
            bottom.setVisibility(View.INVISIBLE);
        } else {
            bottom.setVisibility(View.VISIBLE);
        }

        return view;
    }
}
