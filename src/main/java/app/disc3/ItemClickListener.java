/*
 * Handles taps on rows of a disc folder listing. The folder shown is the last entry of the
 * explorer's treeStack, and the tapped position indexes its children. Each tap flips the row
 * checkbox. A file tap then, by file type, streams it with its selected siblings to the player,
 * plays it, opens an image viewer at its index, or offers an app chooser to open a cached copy. A
 * folder tap clears selections and pushes the folder on the stack, or pops it for "..", then
 * schedules a RefreshRunnable.
 */
package app.disc3;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;

import app.callback.ThumbnailLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import kr.co.obbelix.disclink.platinum.R;
import kr.co.obbelix.disclink.platinum.util.Utils;

import filesystem.Device;

class ItemClickListener implements AdapterView.OnItemClickListener {
    final ExplorerFragment explorer;

    ItemClickListener(ExplorerFragment explorerFragment) {
        this.explorer = explorerFragment;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        this.explorer.currentPath = null;
        this.explorer.inStorageRoot = false;
        this.explorer.setSelectAllVisibility(View.VISIBLE);
        this.explorer.subListIcon.setImageResource(R.drawable.ic_optical_drive);
        ThumbnailLoader.getInstance().clear();
        // With an empty stack no folder is open, so the tap is ignored.
        if (this.explorer.treeStack.size() <= 0) {
            return;
        }
        Device folder = this.explorer.treeStack.get(this.explorer.treeStack.size() - 1);
        // Positions past the children list are ignored rather than throwing.
        if (position >= folder.children.size()) {
            return;
        }
        Device item = folder.children.get(position);
        // The checkbox shows the flipped state, but item.selected is only written when the checkbox
        // itself is clicked.
        boolean newChecked = !item.selected;
        CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkbox_copy);
        checkBox.setChecked(newChecked);
        checkBox.setOnClickListener(new CheckClickListener(this, item, newChecked));
        if (item.isFile()) {
            if (this.explorer.checkDvdVideo()) {
                return;
            }
            int fileType = Utils.getFileType(item.getName());
            if (fileType == 500) {
                this.explorer.setServerDisc(false);
                // addClicked stays true unless the tapped file is already among the selected
                // siblings, so it is added exactly once. With a and c selected and b tapped the
                // list is a, c, b; with b selected too it is a, b, c.
                boolean addClicked = true;
                ArrayList<String> urls = new ArrayList<>();
                for (Device sibling : folder.children) {
                    if (sibling.selected) {
                        String url = this.explorer.buildStreamUrl(sibling);
                        // The type is checked again on the built URL, so a file is queued only if
                        // its stream URL also maps to type 500.
                        if (500 == Utils.getFileType(url)) {
                            urls.add(url);
                            if (sibling.getName().equals(item.getName())) {
                                addClicked = false;
                            }
                        }
                    }
                }
                if (addClicked) {
                    String url = this.explorer.buildStreamUrl(item);
                    if (500 == Utils.getFileType(url)) {
                        urls.add(url);
                    }
                }
                this.explorer.getContainerActivity().showPlayer();
                this.explorer.getContainerActivity().getPlayerFragment().playFiles(urls, this.explorer.discExplorer);
            } else if (fileType == 501) {
                this.explorer.playDiscItem(item, false);
            } else if (fileType == 502) {
                // imageIndex counts the type-502 files before the tapped one. With children a, x,
                // b, c, where only x is not type 502, tapping c gives 2. Names are compared, so
                // the first sibling with the tapped name stops the count.
                int imageIndex = 0;
                for (Device sibling : folder.children) {
                    if (Utils.getFileType(sibling.getName()) != 502) {
                        continue;
                    } else if (item.getName().equals(sibling.getName())) {
                        break;
                    } else {
                        imageIndex++;
                    }
                }
                this.explorer.getContainerActivity().showImageFiles(this.explorer.discExplorer, this.explorer.treeStack, imageIndex);
            } else {
                String fileName = item.getName();
                // A subtitle file takes the base name of a type-501 sibling with the same base
                // name, so movie.srt becomes movie when such a sibling exists. The cache target is
                // then named by that base name.
                if (Utils.isSubtitleFile(item.getName()) && item.parent != null) {
                    String baseName = fileName.substring(0, fileName.lastIndexOf("."));
                    Iterator<Device> it = item.parent.children.iterator();
                    while (true) {
                        if (!it.hasNext()) {
                            break;
                        }
                        Device next = it.next();
                        if (Utils.getFileType(next.getName()) == 501) {
                            String siblingBaseName = next.getName().substring(0, next.getName().lastIndexOf("."));
                            if (siblingBaseName.equals(baseName)) {
                                fileName = siblingBaseName;
                                break;
                            }
                        }
                    }
                }
                // The target path is built by plain concatenation, so getDocumentCachePath must
                // end with a separator.
                File copyDir = new File(this.explorer.getDocumentCachePath());
                if (!copyDir.exists()) {
                    copyDir.mkdirs();
                }
                File targetFile = new File(this.explorer.getDocumentCachePath() + fileName);
                Intent intent = new Intent("android.intent.action.VIEW");
                // The read flag grants the target app read permission on the content URI.
                intent.setDataAndType(Utils.getUriForFile(this.explorer.getActivity(), targetFile), Utils.getMimeType(targetFile.getName()));
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // Without an app chooser nothing is opened. OpenCallback copies the disc file into
                // targetFile when needed, once the user picks an app.
                if (this.explorer.getAppChooserDialog() != null) {
                    this.explorer.appChooserDialog.setListener(new OpenCallback(this, targetFile, intent));
                    this.explorer.appChooserDialog.setProgressVisibility(View.INVISIBLE);
                    this.explorer.appChooserDialog.loadApplications(item, intent);
                    this.explorer.appChooserDialog.show();
                }
            }
        } else {
            // Entering or leaving a folder clears every selection in the folder being left, and
            // the select-all box with them.
            ThumbnailLoader.getInstance().clear();
            for (Device child : folder.children) {
                child.selected = false;
            }
            this.explorer.selectAllCheckBox.setChecked(false);
            // ".." pops one level. At the bottom level it calls showStorageList instead and does
            // not remove the last stack entry here.
            if (item.getName().equals("..")) {
                int size = this.explorer.treeStack.size();
                if (size == 1) {
                    this.explorer.showStorageList();
                } else {
                    this.explorer.treeStack.remove(size - 1);
                }
            } else {
                this.explorer.treeStack.add(item);
            }
            // Thumbnails and the summary are refreshed 100 ms later, through the list view's
            // message queue.
            this.explorer.listView.postDelayed(new RefreshRunnable(this), 100L);
        }
        // Redraws the rows so the flipped checkbox and any new folder show; the early returns
        // above skip this.
        this.explorer.discAdapter.notifyDataSetChanged();
    }
}
