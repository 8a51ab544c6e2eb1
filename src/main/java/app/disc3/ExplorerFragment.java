package app.disc3;

import android.R;
import android.app.Dialog;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.hardware.usb.UsbDevice;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import androidx.documentfile.provider.DocumentFile;
import com.google.android.material.snackbar.Snackbar;

import bus.BusProvider;
import app.dialog.AppChooserDialog;
import app.dialog.FileSizeErrorDialog;
import app.dialog.HldsReadErrorDialog;
import app.dialog.PlayerPackages;
import app.dialog.ReadErrorDialog;
import app.server.DiscExplorer;
import app.server.DiscStatus;
import app.callback.ActionCallback;
import app.callback.DocumentFileUtils;
import app.callback.ThumbnailLoader;
import app.callback.ThumbnailTask;
import filesystem.Device;
import filesystem.DeviceVariant;
import app.model.ExplorerFileEvent;
import app.model.MediaItem;
import app.model.BurnerPathEvent;
import region.RegionCodeManager;
import region.RegionResult;
import usb.UsbDeviceHelper;

import org.greenrobot.eventbus.Subscribe;

import kr.co.obbelix.disclink.platinum.HLDS;
import kr.co.obbelix.disclink.platinum.activity.ContainerActivity;
import kr.co.obbelix.disclink.platinum.service.DiscLinkServerService;
import kr.co.obbelix.disclink.platinum.ui.floatingactionbutton.FloatingActionButton;
import kr.co.obbelix.disclink.platinum.ui.floatingactionbutton.FloatingActionsMenu;
import kr.co.obbelix.disclink.platinum.util.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * Extends BaseDiscFragment, from which it takes members not declared here, such as rootView, isTv,
 * initialized, actionMenu, actionButtons, notificationBuilder, notificationManager,
 * getContainerActivity and the start and stop calls for the HLDS service.
 */
public class ExplorerFragment extends BaseDiscFragment {
    private TextView titleText;
    TextView detailText;
    ListView listView;
    CheckBox selectAllCheckBox;
    private LinearLayout rootLayout;
    ImageView allFilesIcon;
    ImageView videoIcon;
    ImageView musicIcon;
    ImageView imageIcon;
    ImageView documentIcon;
    ImageView allFilesArrow;
    ImageView videoArrow;
    ImageView musicArrow;
    ImageView imageArrow;
    ImageView documentArrow;
    ImageView subListIcon;
    /**
     * Back handler built in initViews and installed on the activity while browsing; at the volume
     * list it uninstalls itself so the next back press reaches the activity's own handling.
     */
    ContainerActivity.BackPressListener backListener;
    /**
     * Path of the volume last opened from the volume list; the 5000 access result persists its URI
     * under this path, and onUsbRemoved compares USB mount paths against it.
     */
    String selectedStoragePath;
    ProgressDialog progressDialog;
    /**
     * Created lazily by getCopyDialog and reused for every copy; its views are bound only after
     * its first show, in onCreate.
     */
    CopyProgressDialog copyDialog;
    AppChooserDialog appChooserDialog;
    ContainerActivity.ActivityResultListener resultListener;
    /**
     * At most one live idle timer at a time; restartScrollTimer resets it while it runs and
     * replaces it once it has ended.
     */
    ScrollIdleTimer scrollTimer;
    FloatingActionButton copyFab;
    FloatingActionButton deleteFab;
    /**
     * Root of the disc tree on screen: the disc's own root for all files, or a fresh node that
     * holds a flat list of matching files for a media category.
     */
    Device rootTreeNode;
    /**
     * Code of the last copy message handled (101 to 104); loadThumbnails does nothing while it is
     * 102, and NotificationUpdater refreshes the notification only then.
     */
    private int copyState;
    // Cleared as a copy starts, set by a storage copy that fails; read when message 103 ends it.
    private boolean copyFailed;
    DiscExplorer discExplorer;
    /**
     * Set in init under the app's external data folder; getDocumentCachePath builds on it.
     */
    String tempDocPath;
    ActivityInfo selectedActivityInfo;
    DiscStatus discStatus;
    FrameLayout secondaryFrame;
    RegionCodeManager regionCodeManager;
    /**
     * Disc folders from the category root down to the folder shown; the last entry is the current
     * folder, the back handler pops it, and buildCategoryTree replaces the whole list with just
     * the root.
     */
    ArrayList<Device> treeStack = new ArrayList<>();
    DiscLinkServerService serverService = null;
    DiscServiceConnection serviceConnection = null;
    private int pendingCount = 0;
    boolean pendingFlag = false;
    boolean pendingFlag2 = false;
    /**
     * These four counters are filled by getSelectionSummary before each copy: files and folders
     * picked and their total bytes; copiedBytes instead sums the byte counts that message 102
     * carries while a copy runs.
     */
    private int copyFileCount = 0;
    private int copyFolderCount = 0;
    private long totalCopySize = 0L;
    private long copiedBytes = 0L;
    /**
     * True while the list shows the storage volumes themselves; row clicks then open a volume,
     * check boxes stay hidden and category taps only move the arrow.
     */
    boolean inStorageRoot = false;
    /**
     * Folder last opened on a plain path, or the folder of a file last opened; setUserVisibleHint
     * relists it and onStorageRemoved checks whether it lies on a removed volume.
     */
    String currentPath = null;
    DiscListAdapter discAdapter = null;
    private FileListAdapter adapter = null;
    /**
     * Filled in initViews in the order all files, video, music, image, document, matching
     * containerViewList index for index; index 0 is the all-files button, which
     * disableCategoryButtons leaves enabled.
     */
    ArrayList<ImageView> iconViewList = new ArrayList<>();
    ArrayList<LinearLayout> containerViewList = new ArrayList<>();
    boolean copyProtected = false;
    /**
     * Advances on each updateNotification so the notification icon steps through the progress
     * icons Utils supplies.
     */
    int notifyIconIndex = 0;
    /**
     * Created with the no-argument Handler constructor, so it runs on the looper of the thread
     * that builds the fragment; every worker thread here routes view changes through it.
     */
    UiHandler handler = new UiHandler();
    /**
     * Set when message 1000 arrives before listView exists; initViews then calls showDiscList once
     * the list is bound.
     */
    boolean pendingRefresh = false;
    /**
     * Target folder for a copy to a plain path; set by onBurnerPathEvent and cleared by
     * clearSelection when a copy finishes.
     */
    String copyTargetPath = "";
    boolean serviceBound = false;
    /**
     * Rows of the storage side of the list; in a folder or category view index 0 is the '..' row,
     * which selection counts and select-all skip.
     */
    ArrayList<MediaItem> storageItems = new ArrayList<>();
    /**
     * These four cached path lists stay null until first built; deletes prune entries from them by
     * file name, and later category views reuse them without rescanning.
     */
    ArrayList<String> musicList = null;
    ArrayList<String> videoList = null;
    ArrayList<String> imageList = null;
    ArrayList<String> documentList = null;

    /**
     * Creates the copy dialog on first use and only while attached to an activity, so a null
     * result after detach must be handled by callers, as handleCopyMessage and updateNotification
     * do.
     */
    private CopyProgressDialog getCopyDialog() {
        if (copyDialog == null && getActivity() != null) {
            copyDialog = new CopyProgressDialog();
        }
        return copyDialog;
    }

    /**
     * Walks dir depth first and adds the absolute path of each file whose type is 503, the type
     * buildCategoryTree pairs with the document title. If listFiles returns null the loop throws,
     * the catch logs it and that folder adds nothing; an exception part way through a folder also
     * skips the rest of that folder.
     */
    private void collectDocuments(File dir, ArrayList<String> result) {
        File[] files = dir.listFiles();
        try {
            for (File child : files) {
                if (child.isDirectory()) {
                    collectDocuments(child, result);
                } else if (Utils.getFileType(child.getName()) == 503) {
                    result.add(child.getAbsolutePath());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds storageItems for one media category: it clears the list down to a '..' row, shows
     * the progress dialog titled with the current title, then builds the rows on a background
     * thread from the cached lists, whose getters scan on first use. An id other than the four
     * media buttons leaves only the '..' row.
     */
    private void loadCategory(int viewId) {
        storageItems.clear();
        storageItems.add(new MediaItem(".."));
        if (getProgressDialog() != null) {
            progressDialog.setTitle(titleText.getText());
            progressDialog.setMessage("Loading...");
            progressDialog.show();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Background priority keeps a first-time media scan from competing with the UI
                // thread.
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                ArrayList<String> list;
                switch (viewId) {
                    case kr.co.obbelix.disclink.platinum.R.id.btn_explorer_document:
                        list = ExplorerFragment.this.getDocumentList();
                        break;
                    case kr.co.obbelix.disclink.platinum.R.id.btn_explorer_image:
                        list = ExplorerFragment.this.getImageList(ExplorerFragment.this.getActivity());
                        break;
                    case kr.co.obbelix.disclink.platinum.R.id.btn_explorer_music:
                        list = ExplorerFragment.this.getMusicList(ExplorerFragment.this.getActivity());
                        break;
                    case kr.co.obbelix.disclink.platinum.R.id.btn_explorer_video:
                        list = ExplorerFragment.this.getVideoList(ExplorerFragment.this.getActivity());
                        break;
                    default:
                        list = null;
                        break;
                }
                ArrayList<MediaItem> items = new ArrayList<>();
                if (list != null) {
                    // Iterates a snapshot copy of the cached list rather than the shared list
                    // itself, and creates rows named by the file name of each path.
                    for (String path : new ArrayList<>(list)) {
                        items.add(new MediaItem(Utils.getFileName(path), path));
                    }
                }
                // The shown list changes on the UI thread, before message 300 redraws it.
                ExplorerFragment.this.handler.post(() -> ExplorerFragment.this.storageItems.addAll(items));
                ExplorerFragment.this.handler.sendEmptyMessage(300);
            }
        }).start();
    }

    // Builds a local server URL that addresses the item by its child indexes in the disc tree.
    private String buildIndexUrl(Device item) {
        // The extension of the item's own name becomes the extension of the URL, so the receiving
        // app can still see the media type.
        String extension = Utils.getExtension(item.getName());
        Device parent = item.parent;
        String indexPath = "";
        // Each pass finds the item's position among its parent's children by name, prepends it and
        // climbs one level; the root has no parent and gets no index. Example: a file at index 0
        // inside the folder at index 2 of the root, named clip.mp4, gives /2/0.mp4. With duplicate
        // names the first matching child wins.
        for (; parent != null; parent = item.parent) {
            for (int i = 0; i < parent.children.size(); i++) {
                Device child = parent.children.get(i);
                if (item.getName().equals(child.getName())) {
                    indexPath = "/" + i + indexPath;
                    item = item.parent;
                    break;
                }
            }
        }
        return "http://127.0.0.1:8081" + indexPath + "." + extension;
    }

    /**
     * Runs at the end of initViews once views are bound: starts the HLDS service, shows the volume
     * list, sets the temp document path, empties files under MediaLink in app storage, and
     * registers the handler for volume access results. It returns at once when the fragment is
     * detached.
     */
    private void init() {
        HLDS.log("ExplorerFragment", "init1");
        if (getActivity() == null) {
            return;
        }
        HLDS.log("ExplorerFragment", "init2");
        HLDS.dumpState();
        if (adapter == null) {
            adapter = new FileListAdapter();
        }
        startHldsService();
        showStorageList();
        tempDocPath = Environment.getExternalStorageDirectory() + "/Android/data/" + getActivity().getPackageName() + "/data/tempDoc";
        // clearDirectory deletes files but keeps the folder tree, so stale copies from an earlier
        // session go away while the layout stays.
        clearDirectory(new File(getActivity().getFilesDir(), "/MediaLink/"));
        resultListener = new ContainerActivity.ActivityResultListener() {
            @Override
            public void onListenerResult(int requestCode, int resultCode, Intent data) {
                // 5000 is the request code that every requestTreeAccess and requestVolumeAccess
                // call in this class passes.
                if (requestCode == 5000) {
                    if (resultCode == android.app.Activity.RESULT_OK) {
                        if (data == null) {
                            return;
                        }
                        if (ExplorerFragment.this.getActivity() == null) {
                            return;
                        }
                        Uri uri = data.getData();
                        // Only a volume root is accepted; a deeper folder shows a toast and asks
                        // again for the same volume, and that request's callback redraws the
                        // volume list.
                        if (DocumentFileUtils.isVolumeRootUri(uri)) {
                            DocumentFileUtils.persistWritableUri(ExplorerFragment.this.getActivity(), ExplorerFragment.this.selectedStoragePath, uri);
                            // Masks the result flags down to the read (1) and write (2) grant
                            // bits, the only bits takePersistableUriPermission accepts, so the
                            // grant survives restarts.
                            int flags = data.getFlags() & 3;
                            ExplorerFragment.this.getActivity().getContentResolver().takePersistableUriPermission(uri, flags);
                        } else {
                            Toast.makeText(ExplorerFragment.this.getActivity(), "You should choose top level storage.", Toast.LENGTH_LONG).show();
                            DocumentFileUtils.requestVolumeAccess(ExplorerFragment.this.getContainerActivity(),
                                    new File(ExplorerFragment.this.selectedStoragePath), 5000, new ActionCallback() {
                                @Override
                                public void onAction() {
                                    ExplorerFragment.this.showStorageList();
                                }
                            });
                        }
                    } else if (resultCode == android.app.Activity.RESULT_CANCELED && ExplorerFragment.this.getActivity() != null) {
                        ReadErrorDialog dialog = new ReadErrorDialog(ExplorerFragment.this.getContainerActivity());
                        dialog.setErrorTitle(HLDS.getString2(kr.co.obbelix.disclink.platinum.R.string.ext_storage_title));
                        dialog.setErrorText(HLDS.getString2(kr.co.obbelix.disclink.platinum.R.string.ext_storage_not_support));
                        dialog.show();
                        ExplorerFragment.this.deleteFab.setEnabled(false);
                    }
                }
            }
        };
        getContainerActivity().addResultListener(resultListener);
        if (!initialized) {
            initialized = true;
        }
    }

    /**
     * TV only: shows the all-files arrow, highlights the first category row, and makes each
     * category button highlight its own row whenever it gains focus.
     */
    private void setupCategoryFocus() {
        showCategoryArrow(kr.co.obbelix.disclink.platinum.R.id.btn_explorer_all_files);
        for (int i = 0; i < iconViewList.size(); i++) {
            LinearLayout layout = containerViewList.get(i);
            View view = iconViewList.get(i);
            if (i == 0) {
                highlightCategory(view.getId());
            }
            view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View focusedView, boolean hasFocus) {
                    ExplorerFragment.this.highlightCategory(focusedView.getId());
                }
            });
        }
    }

    /**
     * Ticks select-all when every row but '..' is checked; it assumes exactly one '..' row, so
     * with rows [.., a, b] both checked, 2 equals 3 minus 1 and the box is ticked.
     */
    private void updateStorageSelectAll() {
        int checkedCount = 0;
        for (MediaItem item : storageItems) {
            if (!item.name.equals("..") && item.checked) {
                checkedCount++;
            }
        }
        selectAllCheckBox.setChecked(checkedCount == storageItems.size() - 1);
    }

    /**
     * Switches the list to the disc tree. The adapter is built once per disc, since setDiscMode
     * and onDestroyView null it, and only then is a thumbnail pass and summary scheduled 100 ms
     * later, after the list has had time to lay out the child rows that loadThumbnails reads.
     */
    private void showDiscList() {
        pendingRefresh = false;
        if (discAdapter == null) {
            discAdapter = new DiscListAdapter();
            listView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ExplorerFragment.this.loadThumbnails();
                    ExplorerFragment.this.detailText.setText(ExplorerFragment.this.getSelectionSummary(true));
                }
            }, 100L);
        }
        subListIcon.setImageResource(kr.co.obbelix.disclink.platinum.R.drawable.ic_optical_drive);
        inStorageRoot = false;
        // The disc side shows select-all and enables every category, with all files tinted as the
        // active one.
        setSelectAllVisibility(View.VISIBLE);
        enableCategoryButtons();
        allFilesIcon.setColorFilter(HLDS.resolveColor(kr.co.obbelix.disclink.platinum.R.color.Green));
        setDiscListListeners();
        listView.setAdapter(discAdapter);
        HLDS.log("ExplorerFragment", "count : " + discAdapter.getCount());
        getContainerActivity().dismissLoading();
        discAdapter.notifyDataSetChanged();
    }

    /**
     * Ticks select-all when every child of the current folder is selected; an empty folder counts
     * as fully selected because 0 equals 0.
     */
    final void updateDiscSelectAll() {
        Device current = treeStack.get(treeStack.size() - 1);
        int checkedCount = 0;
        for (Device child : current.children) {
            if (child.selected) {
                checkedCount++;
            }
        }
        selectAllCheckBox.setChecked(checkedCount == current.children.size());
    }

    /**
     * Shows the top of a granted volume tree as MediaItem rows backed by DocumentFile and switches
     * the list to ExplorerListAdapter, whose clicks go through setDocumentListListeners. A tree
     * that does not exist shows a read error whose button returns to the volume list; a null
     * listFiles leaves the list as it was.
     */
    private void openDocumentTree(Uri uri) {
        DocumentFile root = DocumentFile.fromTreeUri(getActivity(), uri);
        if (root != null) {
            if (!root.exists()) {
                ReadErrorDialog dialog = new ReadErrorDialog(getActivity(), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ExplorerFragment.this.showStorageList();
                    }
                });
                dialog.setErrorTitle(HLDS.getString2(kr.co.obbelix.disclink.platinum.R.string.dialog_explorer_reading_files));
                dialog.setErrorText(HLDS.getString2(kr.co.obbelix.disclink.platinum.R.string.unknown_error));
                dialog.show();
                return;
            }
            // Categories are disabled because onCategorySelected skips media filtering while an
            // ExplorerListAdapter is on the list.
            disableCategoryButtons();
            DocumentFile[] files = root.listFiles();
            if (files != null) {
                storageItems.clear();
                storageItems.add(new MediaItem(".."));
                for (DocumentFile file : files) {
                    MediaItem item = new MediaItem(file.getName(), file);
                    storageItems.add(item);
                    HLDS.log("ExplorerFragment", "DOCUMENT FILE : " + item.name);
                }
                MediaItem.sort(storageItems);
                ExplorerListAdapter documentAdapter = new ExplorerListAdapter(storageItems);
                // The adapter calls back on each check change so the select-all box follows the
                // rows.
                documentAdapter.setOnChangeListener(new ActionCallback() {
                    @Override
                    public void onAction() {
                        ExplorerFragment.this.updateStorageSelectAll();
                    }
                });
                listView.setAdapter(documentAdapter);
                setDocumentListListeners();
            }
        }
    }

    /**
     * Mirrors a DocumentFile folder into a plain directory, recursing into subfolders and copying
     * each file through copyDocumentToFile, which sets copyFailed on an error.
     */
    private void copyDocumentDirToFile(DocumentFile source, File target) {
        if (!target.exists()) {
            target.mkdir();
        }
        for (DocumentFile child : source.listFiles()) {
            File file = new File(target, child.getName());
            if (child.isDirectory()) {
                copyDocumentDirToFile(child, file);
            } else {
                copyDocumentToFile(child, file);
            }
        }
    }

    /**
     * Adds the optical drive row to storageItems, rebuilds the region code manager, and creates
     * DiscExplorer only once per disc, reading copy protection at that moment. A non-null root
     * also resets the disc tree to all files through buildCategoryTree; the root is returned so
     * callers can treat null as an unreadable disc.
     */
    private Device loadDisc() {
        String driveName = HLDS.getString2(kr.co.obbelix.disclink.platinum.R.string.optical_disc_drive);
        storageItems.add(new MediaItem(driveName, driveName));
        regionCodeManager = new RegionCodeManager(getContainerActivity().atapiService, getContainerActivity());
        if (discExplorer == null) {
            discExplorer = new DiscExplorer(getContainerActivity().atapiService);
            // copyProtected is only re-read when setDiscMode has cleared discExplorer, since this
            // branch runs once per explorer.
            copyProtected = (discStatus = getContainerActivity().explorerController).isCopyProtected();
            HLDS.log("ExplorerFragment", "CopyRightDisc " + copyProtected);
        }
        Device root = discExplorer.getRoot();
        if (root != null) {
            buildCategoryTree(kr.co.obbelix.disclink.platinum.R.id.btn_explorer_all_files);
        }
        return root;
    }

    /**
     * Mirrors a plain directory tree; each file goes through copyFileOrDir and then copyFile,
     * which reports progress and sets copyFailed on errors.
     */
    private void copyDirectory(File source, File target) {
        if (!target.exists()) {
            target.mkdir();
        }
        for (File child : source.listFiles()) {
            File file = new File(target, child.getName());
            if (child.isDirectory()) {
                copyDirectory(child, file);
            } else {
                copyFileOrDir(child, file);
            }
        }
    }

    /**
     * Resets the list to the volumes: internal storage first, then each external path, with
     * category buttons disabled except all files and the delete button enabled. Most navigation
     * and error paths here fall back to it.
     */
    final void showStorageList() {
        inStorageRoot = true;
        setSelectAllVisibility(View.GONE);
        deleteFab.setEnabled(true);
        storageItems.clear();
        MediaItem internalStorage = new MediaItem(Environment.getExternalStorageDirectory().getName(),
                Environment.getExternalStorageDirectory().toString());
        storageItems.add(internalStorage);
        updateTitle(internalStorage);
        // A null list of external paths leaves only internal storage on the list.
        List<String> paths = Utils.getExternalStoragePaths(getActivity());
        if (paths != null) {
            HLDS.log("StorageLog", "listExtStoragePath is not Null");
            for (String path : paths) {
                storageItems.add(new MediaItem(new File(path).getName(), path));
            }
        }
        disableCategoryButtons();
        if (isTv) {
            setupCategoryFocus();
        }
        allFilesIcon.setColorFilter(HLDS.resolveColor(kr.co.obbelix.disclink.platinum.R.color.Green600));
        detailText.setText("");
        setStorageListListeners();
        // The && chain stops early, so loadDisc runs only when the activity, the drive poller and
        // explorer mode are all present, and only then is the drive row added. A null root shows
        // the read error and stops the disc service one second later.
        if (getContainerActivity() != null && getDriveStatusPoller() != null
                && getContainerActivity().getDiscType() == DiscMode.EXPLORER && loadDisc() == null) {
            new HldsReadErrorDialog(getContainerActivity()).show();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ExplorerFragment.this.getContainerActivity().stopDiscService();
                }
            }, 1000L);
        }
        // Moving the D-pad selection over a volume row retitles the header from that row, but only
        // on the volume list itself and only for positions that hold a real row.
        listView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (ExplorerFragment.this.inStorageRoot && position < ExplorerFragment.this.storageItems.size()) {
                    MediaItem item = ExplorerFragment.this.storageItems.get(position);
                    ExplorerFragment.this.updateTitle(item);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });
        // The adapter is redrawn and then set again, since an earlier view may have left a disc or
        // document adapter on the list.
        adapter.notifyDataSetChanged();
        listView.setAdapter(adapter);
        // Reinstalls the back handler, which may have removed itself at the volume list.
        getContainerActivity().setBackPressListener(backListener);
    }

    /**
     * Copies a DocumentFile tree into a DocumentFile folder, creating each subfolder with
     * createDirectory and writing files through writeToDocument; a failure to open one file sets
     * copyFailed and the loop moves on to the next child.
     */
    private void copyDocumentDirToDocument(DocumentFile source, DocumentFile target) {
        if (source.listFiles() == null) {
            return;
        }
        for (DocumentFile child : source.listFiles()) {
            if (child.isDirectory()) {
                copyDocumentDirToDocument(child, target.createDirectory(child.getName()));
            } else {
                try {
                    writeToDocument(getActivity().getContentResolver().openInputStream(child.getUri()), child.getName(), target);
                } catch (Exception e) {
                    e.printStackTrace();
                    copyFailed = true;
                }
            }
        }
    }

    /**
     * Starts at index 1 so the all-files button stays enabled and keeps its own color.
     */
    private void disableCategoryButtons() {
        int color = HLDS.resolveColor(kr.co.obbelix.disclink.platinum.R.color.Green100);
        for (int i = 1; i < iconViewList.size(); i++) {
            ImageView view = iconViewList.get(i);
            view.setEnabled(false);
            view.setColorFilter(color);
        }
    }

    /**
     * Plain-file counterpart of copyDocumentDirToDocument: subfolders get createDirectory, files
     * are streamed through writeToDocument, and an unreadable file sets copyFailed while the rest
     * continue.
     */
    private void copyDirToDocument(File source, DocumentFile target) {
        if (source.listFiles() == null) {
            return;
        }
        for (File child : source.listFiles()) {
            if (child.isDirectory()) {
                copyDirToDocument(child, target.createDirectory(child.getName()));
            } else {
                try {
                    writeToDocument(new FileInputStream(child), child.getName(), target);
                } catch (Exception e) {
                    e.printStackTrace();
                    copyFailed = true;
                }
            }
        }
    }

    /**
     * Binds every view and listener once the layout has been inflated; it runs from message 1001
     * rather than inside onCreateView and ends by calling init. It does nothing while rootView is
     * null.
     */
    private void initViews() {
        View view = rootView;
        if (view == null) {
            return;
        }
        secondaryFrame = (FrameLayout) view.findViewById(kr.co.obbelix.disclink.platinum.R.id.explorer_secondary_frame);
        subListIcon = (ImageView) rootView.findViewById(kr.co.obbelix.disclink.platinum.R.id.iconExplorerSubLisTitle);
        allFilesIcon = (ImageView) rootView.findViewById(kr.co.obbelix.disclink.platinum.R.id.btn_explorer_all_files);
        videoIcon = (ImageView) rootView.findViewById(kr.co.obbelix.disclink.platinum.R.id.btn_explorer_video);
        musicIcon = (ImageView) rootView.findViewById(kr.co.obbelix.disclink.platinum.R.id.btn_explorer_music);
        imageIcon = (ImageView) rootView.findViewById(kr.co.obbelix.disclink.platinum.R.id.btn_explorer_image);
        documentIcon = (ImageView) rootView.findViewById(kr.co.obbelix.disclink.platinum.R.id.btn_explorer_document);
        allFilesArrow = (ImageView) rootView.findViewById(kr.co.obbelix.disclink.platinum.R.id.ivArrowCategoryAll);
        videoArrow = (ImageView) rootView.findViewById(kr.co.obbelix.disclink.platinum.R.id.ivArrowCategoryVideo);
        musicArrow = (ImageView) rootView.findViewById(kr.co.obbelix.disclink.platinum.R.id.ivArrowCategoryMusic);
        imageArrow = (ImageView) rootView.findViewById(kr.co.obbelix.disclink.platinum.R.id.ivArrowCategoryImage);
        documentArrow = (ImageView) rootView.findViewById(kr.co.obbelix.disclink.platinum.R.id.ivArrowCategoryDocument);
        // Both lists are filled in the same order so one index names the same category in
        // iconViewList and containerViewList, which highlightCategory and setupCategoryFocus rely
        // on.
        iconViewList.add(allFilesIcon);
        iconViewList.add(videoIcon);
        iconViewList.add(musicIcon);
        iconViewList.add(imageIcon);
        iconViewList.add(documentIcon);
        LinearLayout allFilesLayout = (LinearLayout) rootView.findViewById(kr.co.obbelix.disclink.platinum.R.id.layoutBtnExplorerAllFiles);
        LinearLayout videoLayout = (LinearLayout) rootView.findViewById(kr.co.obbelix.disclink.platinum.R.id.layoutBtnExplorerVideo);
        LinearLayout musicLayout = (LinearLayout) rootView.findViewById(kr.co.obbelix.disclink.platinum.R.id.layoutBtnExplorerMusic);
        LinearLayout imageLayout = (LinearLayout) rootView.findViewById(kr.co.obbelix.disclink.platinum.R.id.layoutBtnExplorerImage);
        LinearLayout documentLayout = (LinearLayout) rootView.findViewById(kr.co.obbelix.disclink.platinum.R.id.layoutBtnExplorerDocument);
        containerViewList.add(allFilesLayout);
        containerViewList.add(videoLayout);
        containerViewList.add(musicLayout);
        containerViewList.add(imageLayout);
        containerViewList.add(documentLayout);
        actionMenu = (FloatingActionsMenu) rootView.findViewById(kr.co.obbelix.disclink.platinum.R.id.btnExplorerFab);
        copyFab = (FloatingActionButton) rootView.findViewById(kr.co.obbelix.disclink.platinum.R.id.btnCopyOK);
        deleteFab = (FloatingActionButton) rootView.findViewById(kr.co.obbelix.disclink.platinum.R.id.btnDeleteOK);
        // Registered with the inherited actionButtons list alongside the menu's own button.
        actionButtons.add(copyFab);
        actionButtons.add(deleteFab);
        actionButtons.add(actionMenu.getMenuButton());
        (selectAllCheckBox = (CheckBox) rootView.findViewById(kr.co.obbelix.disclink.platinum.R.id.checkbox_all_file_select))
                .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clicked) {
                // Applies the select-all state to every child of the current disc folder, or to
                // every storage row except '..', then redraws whichever adapter the list holds.
                BaseAdapter listAdapter;
                if (ExplorerFragment.this.listView.getAdapter() instanceof DiscListAdapter) {
                    try {
                        ArrayList<Device> stack = ExplorerFragment.this.treeStack;
                        Iterator<Device> iterator = stack.get(stack.size() - 1).children.iterator();
                        while (iterator.hasNext()) {
                            iterator.next().selected = ExplorerFragment.this.selectAllCheckBox.isChecked();
                        }
                    } catch (Exception e) {
                        HLDS.logError(e);
                    }
                    listAdapter = ExplorerFragment.this.discAdapter;
                } else {
                    try {
                        for (MediaItem item : ExplorerFragment.this.storageItems) {
                            if (item.name.equals("..")) {
                                continue;
                            }
                            item.checked = ExplorerFragment.this.selectAllCheckBox.isChecked();
                        }
                    } catch (Exception e) {
                        HLDS.logError(e);
                    }
                    listAdapter = (BaseAdapter) ExplorerFragment.this.listView.getAdapter();
                }
                listAdapter.notifyDataSetChanged();
            }
        });
        titleText = (TextView) rootView.findViewById(kr.co.obbelix.disclink.platinum.R.id.tvExplorerSubLisTitle);
        detailText = (TextView) rootView.findViewById(kr.co.obbelix.disclink.platinum.R.id.tvExplorerSubListDetailTitle);
        listView = (ListView) rootView.findViewById(kr.co.obbelix.disclink.platinum.R.id.myExplorerListView);
        // Replays a disc refresh (message 1000) that arrived before listView existed.
        if (pendingRefresh) {
            showDiscList();
        }
        listView.setFastScrollEnabled(true);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}

            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // Thumbnails load only when scrolling stops; any other scroll state empties the
                // loader queue so off-screen rows are not decoded.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    ExplorerFragment.this.loadThumbnails();
                } else {
                    ThumbnailLoader.getInstance().clear();
                }
            }
        });
        listView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View keyView, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    // Positions are read before the key moves the selection, so the
                    // pre-incremented index predicts where the selection lands.
                    int firstVisiblePosition = ExplorerFragment.this.listView.getFirstVisiblePosition();
                    int selectedItemPosition = ExplorerFragment.this.listView.getSelectedItemPosition();
                    int lastVisiblePosition = ExplorerFragment.this.listView.getLastVisiblePosition();
                    // Moving past the visible range with the D-pad scrolls the list, so thumbnails are reloaded afterwards.
                    if (keyCode == KeyEvent.KEYCODE_DPAD_UP ? firstVisiblePosition >= --selectedItemPosition
                            : keyCode == KeyEvent.KEYCODE_DPAD_DOWN && ++selectedItemPosition >= lastVisiblePosition) {
                        ExplorerFragment.this.restartScrollTimer();
                    }
                }
                return false;
            }
        });
        // Pressed rows use the light green; on TV focused rows get the same color and every other
        // row a lighter default, so D-pad focus stays visible.
        StateListDrawable selector = new StateListDrawable();
        ColorDrawable pressedColor = new ColorDrawable(HLDS.resolveColor(kr.co.obbelix.disclink.platinum.R.color.Green100));
        selector.addState(new int[]{android.R.attr.state_pressed}, pressedColor);
        if (isTv) {
            selector.addState(new int[]{android.R.attr.state_focused}, pressedColor);
            ColorDrawable defaultColor = new ColorDrawable(getResources().getColor(kr.co.obbelix.disclink.platinum.R.color.Green50));
            selector.addState(new int[0], defaultColor);
        }
        listView.setSelector(selector);
        rootLayout = (LinearLayout) rootView.findViewById(kr.co.obbelix.disclink.platinum.R.id.explorer_root_listLayout);
        if (isTv) {
            setupFocusHandling();
        }
        // Copying is refused on a copy-protected disc; otherwise FileSelectFragment is shown to
        // choose where the selection should go.
        copyFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clicked) {
                if (!ExplorerFragment.this.isTv) {
                    ExplorerFragment.this.actionMenu.collapse();
                }
                if (ExplorerFragment.this.copyProtected) {
                    HldsReadErrorDialog dialog = new HldsReadErrorDialog(ExplorerFragment.this.getContainerActivity());
                    dialog.setErrorText(ExplorerFragment.this.getString(kr.co.obbelix.disclink.platinum.R.string.explorer_error_copy_protected));
                    dialog.show();
                    return;
                }
                FileSelectFragment.newInstance("ExplorerFragment").show(ExplorerFragment.this.getActivity().getSupportFragmentManager(), "FileSelectDlg");
            }
        });
        // Deletion is handled by DeleteClickListener, which receives this fragment.
        deleteFab.setOnClickListener(new DeleteClickListener(this));
        // Moves the arrow first, so on the volume list a category tap changes only the arrow and
        // loads nothing.
        View.OnClickListener categoryClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View clicked) {
                ExplorerFragment.this.showCategoryArrow(clicked.getId());
                if (ExplorerFragment.this.inStorageRoot) {
                    return;
                }
                ExplorerFragment.this.onCategorySelected(clicked);
            }
        };
        allFilesIcon.setOnClickListener(categoryClickListener);
        videoIcon.setOnClickListener(categoryClickListener);
        musicIcon.setOnClickListener(categoryClickListener);
        imageIcon.setOnClickListener(categoryClickListener);
        documentIcon.setOnClickListener(categoryClickListener);
        // In the disc tree back pops one folder and clears its selection, and at the top folder it
        // falls through to the volume list. On storage the '..' row's path names the parent
        // folder, which is shown unless it is /storage or missing, in which case the volume list
        // returns.
        backListener = new ContainerActivity.BackPressListener() {
            @Override
            public void onBackPressed() {
                ThumbnailLoader.getInstance().clear();
                if (ExplorerFragment.this.listView.getAdapter() instanceof DiscListAdapter) {
                    // A size of 1 skips this block and reaches showStorageList; size 0 only
                    // returns.
                    int size = ExplorerFragment.this.treeStack.size();
                    if (size != 1) {
                        if (size > 1) {
                            ArrayList<Device> stack = ExplorerFragment.this.treeStack;
                            Iterator<Device> iterator = stack.get(stack.size() - 1).children.iterator();
                            while (iterator.hasNext()) {
                                iterator.next().selected = false;
                            }
                            ExplorerFragment.this.selectAllCheckBox.setChecked(false);
                            ExplorerFragment.this.treeStack.remove(size - 1);
                            ExplorerFragment.this.discAdapter.notifyDataSetChanged();
                            ExplorerFragment.this.listView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    ExplorerFragment.this.loadThumbnails();
                                    ExplorerFragment.this.detailText.setText(ExplorerFragment.this.getSelectionSummary(true));
                                }
                            }, 100L);
                        }
                        return;
                    }
                } else {
                    // Row 0 in a folder view is the '..' row, whose path is the parent folder or
                    // null at a storage root.
                    MediaItem first = ExplorerFragment.this.storageItems.get(0);
                    if (first.path != null) {
                        File file = new File(first.path);
                        if (!file.getAbsolutePath().equals("/storage")) {
                            // At the volume list the listener removes itself, so the next back
                            // press is handled by the activity.
                            if (ExplorerFragment.this.inStorageRoot) {
                                ExplorerFragment.this.getContainerActivity().setBackPressListener(null);
                                return;
                            }
                            ExplorerFragment.this.showDirectory(first.path, file);
                            return;
                        }
                    }
                }
                ExplorerFragment.this.showStorageList();
            }
        };
        // clearSelection needs selectAllCheckBox bound above, and init comes last because it calls
        // showStorageList, which uses the list, the buttons and the back listener built here.
        clearSelection();
        init();
        allFilesIcon.requestFocus();
    }

    /**
     * Creates a folder named after the disc folder and copies each child in order: files through
     * copyDiscFileToDocument and subfolders other than '..' recursively. A null createDirectory
     * result skips the whole folder.
     */
    private void copyDiscDirToDocument(Device item, DocumentFile target) {
        DocumentFile dir = target.createDirectory(item.getName());
        if (dir != null) {
            for (Device child : item.children) {
                if (child.isFile()) {
                    copyDiscFileToDocument(child, dir);
                    continue;
                }
                if (!child.getName().equals("..")) {
                    copyDiscDirToDocument(child, dir);
                }
            }
        }
    }

    /**
     * Follows the same order as the other three copy starters: getSelectionSummary(false) counts
     * the selected items and bytes, nothing happens when no file is selected, a selection at least
     * as large as the free space shows the size dialog and sends 104, and otherwise 101 opens the
     * progress dialog and a worker thread copies before sending 103.
     */
    private void copyDiscToDocument(DocumentFile target) {
        getSelectionSummary(false);
        if (copyFileCount == 0) {
            return;
        }
        long available = DocumentFileUtils.getFreeSpace(target);
        // Equal sizes also fail: 500 MB selected against exactly 500 MB free shows the size
        // dialog.
        if (totalCopySize >= available) {
            FileSizeErrorDialog dialog = new FileSizeErrorDialog(getContainerActivity());
            dialog.show();
            String message = getString(kr.co.obbelix.disclink.platinum.R.string.burner_available_size) + Utils.formatSize(available)
                    + getString(kr.co.obbelix.disclink.platinum.R.string.explorer_total_copy_size) + Utils.formatSize(totalCopySize);
            dialog.infoView.setText(message);
            Message.obtain(handler, 104, 0, 0).sendToTarget();
            return;
        }
        copyFailed = false;
        Message.obtain(handler, 101, 0, 0).sendToTarget();
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<Device> stack = ExplorerFragment.this.treeStack;
                // Walks only the current folder's children; a selected folder is copied whole with
                // everything under it.
                for (Device item : stack.get(stack.size() - 1).children) {
                    if (item.selected) {
                        if (item.isFile()) {
                            ExplorerFragment.this.copyDiscFileToDocument(item, target);
                            continue;
                        }
                        if (!item.getName().equals("..")) {
                            ExplorerFragment.this.copyDiscDirToDocument(item, target);
                        }
                    }
                }
                ExplorerFragment.this.handler.sendEmptyMessage(103);
            }
        }).start();
    }

    /**
     * Creates the target document with the MIME type looked up from the lowercased text after the
     * last dot, then lets DiscExplorer write the item's data into its output stream, passing the
     * handler along. Any failure is only logged.
     */
    private void copyDiscFileToDocument(Device item, DocumentFile targetDir) {
        try {
            String name = item.getName();
            // 46 is the character code of '.'; with no dot lastIndexOf gives -1, so the whole
            // lowercased name is used as the lookup key, e.g. README gives readme.
            int lastIndexOf = name.lastIndexOf(46);
            DocumentFile file = targetDir.createFile(Utils.mimeTypes.get(name.substring(lastIndexOf + 1).toLowerCase()), name);
            OutputStream stream = getActivity().getContentResolver().openOutputStream(file.getUri());
            discExplorer.writeItem(item, handler, stream);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Plays a disc item in another app through the local stream server. The server is first set
     * idle, a copy-protected disc refuses any item except a DeviceVariant (which DvdPlayDialog
     * builds for the whole disc), and the chooser dialog then lists apps for the VIEW intent and
     * launches the chosen one.
     */
    final void playDiscItem(Device item, boolean force) {
        setServerIdle(true);
        if (copyProtected && !(item instanceof DeviceVariant)) {
            HldsReadErrorDialog dialog = new HldsReadErrorDialog(getContainerActivity());
            dialog.setErrorText(getString(kr.co.obbelix.disclink.platinum.R.string.explorer_error_copy_protected));
            dialog.show();
            return;
        }
        try {
            // The stream URL names the item by its path of encoded names; see buildStreamUrl.
            String url = buildStreamUrl(item);
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setDataAndType(Uri.parse(url), Utils.getMimeType(item.getName()));
            // Without an activity no chooser can be built and the call ends silently.
            if (getAppChooserDialog() != null) {
                appChooserDialog.setListener(new AppChooserDialog.AppSelectedListener() {
                    @Override
                    public void onAppSelected(Device selected, ActivityInfo info, String packageName) {
                        // A null ActivityInfo opens the market details page for the package name
                        // instead of launching; otherwise the stream server is started for the
                        // disc before the chosen activity is targeted.
                        ExplorerFragment fragment = ExplorerFragment.this;
                        fragment.selectedActivityInfo = info;
                        if (info == null) {
                            fragment.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + packageName)));
                        } else {
                            fragment.setServerDisc(true);
                            intent.setClassName(info.applicationInfo.packageName, info.name);
                            // For this one player package the server switches to index paths and
                            // the intent receives the index-based URL from buildIndexUrl in place
                            // of the name-based one.
                            if (info.applicationInfo.packageName.equals("com.kmplayer")) {
                                DiscLinkServerService service = ExplorerFragment.this.serverService;
                                if (service != null) {
                                    service.serveIndexPaths();
                                }
                                Uri uri = Uri.parse(ExplorerFragment.this.buildIndexUrl(selected));
                                intent.setDataAndType(uri, Utils.getMimeType(selected.getName()));
                            }
                            try {
                                ExplorerFragment.this.startActivity(intent);
                                ExplorerFragment.this.appChooserDialog.dismiss();
                            } catch (SecurityException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
                appChooserDialog.loadApplications(item, intent);
                appChooserDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the selected disc items into copyTargetPath, creating it when missing. Files go
     * through copyItemToPath and are then announced to the media scanner so the media store
     * indexes the new file; folders go through copyItem. An exception on one item is logged and
     * the loop moves to the next.
     */
    private void copyDiscToPath() {
        getSelectionSummary(false);
        if (copyFileCount == 0) {
            return;
        }
        // Free space is measured for the target path itself, before the folder exists, through
        // Utils.getAvailableSize.
        long available = Utils.getAvailableSize(copyTargetPath);
        if (totalCopySize >= available) {
            FileSizeErrorDialog dialog = new FileSizeErrorDialog(getContainerActivity());
            dialog.show();
            String message = getString(kr.co.obbelix.disclink.platinum.R.string.burner_available_size) + Utils.formatSize(available)
                    + getString(kr.co.obbelix.disclink.platinum.R.string.explorer_total_copy_size) + Utils.formatSize(totalCopySize);
            dialog.infoView.setText(message);
            Message.obtain(handler, 104, 0, 0).sendToTarget();
            return;
        }
        copyFailed = false;
        Message.obtain(handler, 101, 0, 0).sendToTarget();
        new Thread(new Runnable() {
            @Override
            public void run() {
                File targetDir = new File(ExplorerFragment.this.copyTargetPath);
                if (!targetDir.exists()) {
                    targetDir.mkdirs();
                }
                ArrayList<Device> stack = ExplorerFragment.this.treeStack;
                for (Device item : stack.get(stack.size() - 1).children) {
                    try {
                        if (item.selected) {
                            if (item.isFile()) {
                                ExplorerFragment fragment = ExplorerFragment.this;
                                fragment.discExplorer.copyItemToPath(item, fragment.handler, fragment.copyTargetPath, fragment.getActivity());
                                File copied = new File(ExplorerFragment.this.copyTargetPath, item.getName());
                                // The scan intent names the copied file by the target folder plus
                                // the item's own name.
                                ExplorerFragment.this.getActivity()
                                        .sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE",
                                        Uri.fromFile(copied)));
                                continue;
                            }
                            if (!item.getName().equals("..")) {
                                ExplorerFragment fragment = ExplorerFragment.this;
                                fragment.discExplorer.copyItem(item, fragment.handler, fragment.copyTargetPath, fragment.getActivity());
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                ExplorerFragment.this.handler.sendEmptyMessage(103);
            }
        }).start();
    }

    /**
     * Builds the four cached lists on separate threads so a later category tap finds them ready,
     * but only after onboarding is done and storage permission is granted.
     */
    private void preloadMediaLists() {
        if (!HLDS.getAppContext().getSharedPreferences("PREFERENCES_FILE", Context.MODE_PRIVATE).getBoolean("ONBOARD_DONE", false)) {
            return;
        }
        if (!Utils.hasStoragePermission(getActivity())) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                ExplorerFragment.this.getMusicList(ExplorerFragment.this.getActivity());
            }
        }).start();
        new Thread(new Runnable() {
            @Override
            public void run() {
                ExplorerFragment.this.getVideoList(ExplorerFragment.this.getActivity());
            }
        }).start();
        new Thread(new Runnable() {
            @Override
            public void run() {
                ExplorerFragment.this.getImageList(ExplorerFragment.this.getActivity());
            }
        }).start();
        new Thread(new Runnable() {
            @Override
            public void run() {
                ExplorerFragment.this.getDocumentList();
            }
        }).start();
    }

    /**
     * Copies one DocumentFile to a plain file, or a folder through copyDocumentDirToFile; both
     * streams close when the try ends and any failure sets copyFailed. Nothing is copied once the
     * fragment is detached.
     */
    private void copyDocumentToFile(DocumentFile source, File target) {
        if (source.isDirectory()) {
            copyDocumentDirToFile(source, target);
        } else if (getActivity() != null) {
            try (InputStream input = getActivity().getContentResolver().openInputStream(source.getUri());
                    OutputStream output = new FileOutputStream(target)) {
                copyStream(input, output);
            } catch (Exception e) {
                e.printStackTrace();
                copyFailed = true;
            }
        }
    }

    /**
     * Dispatches on the source: a directory is mirrored through copyDirectory, anything else
     * copied through copyFile.
     */
    private void copyFileOrDir(File source, File target) {
        if (source.isDirectory()) {
            copyDirectory(source, target);
        } else {
            copyFile(source, target);
        }
    }

    /**
     * Keeps one idle timer: a running timer is reset to its full 500 ms, and a finished one is
     * replaced by a new thread, because a Thread object cannot be started twice.
     */
    private void restartScrollTimer() {
        Thread timer = this.scrollTimer;
        ScrollIdleTimer newTimer;
        if (timer == null) {
            newTimer = new ScrollIdleTimer();
        } else {
            if (timer.isAlive()) {
                this.scrollTimer.reset();
                return;
            }
            this.scrollTimer = null;
            newTimer = new ScrollIdleTimer();
        }
        this.scrollTimer = newTimer;
        newTimer.start();
    }

    // Copies the stream and reports progress roughly every 100 KB.
    private void copyStream(InputStream input, OutputStream output) throws IOException {
        // A 4096-byte buffer is filled per read; read returns -1 at the end of the stream, which
        // the <= 0 test also covers.
        byte[] buffer = new byte[4096];
        while (true) {
            int chunk = 0;
            while (true) {
                int read = input.read(buffer);
                if (read <= 0) {
                    Message.obtain(handler, 102, chunk, 0).sendToTarget();
                    return;
                }
                output.write(buffer, 0, read);
                chunk += read;
                // With full 4096-byte reads the count first passes 102,400 at 106,496 bytes (26
                // reads), so each report is about that size; the break returns to the outer loop,
                // which resets the count to 0. The last message carries the remainder, which may
                // be 0.
                if (chunk > 102400) {
                    Message.obtain(handler, 102, chunk, 0).sendToTarget();
                    break;
                }
            }
        }
    }

    /**
     * Clears the copy target and unselects the current disc folder's children; storage row check
     * marks are left as they are.
     */
    private void clearSelection() {
        copyTargetPath = "";
        if (treeStack.size() > 0) {
            Iterator<Device> iterator = treeStack.get(treeStack.size() - 1).children.iterator();
            while (iterator.hasNext()) {
                iterator.next().selected = false;
            }
            BaseAdapter listAdapter = discAdapter;
            if (listAdapter != null) {
                listAdapter.notifyDataSetChanged();
            }
        }
        selectAllCheckBox.setChecked(false);
    }

    /**
     * Copies into a place reached through DocumentFile: a folder is first resolved through
     * findDocumentFile with its flag set to true and then filled child by child, while a file goes
     * through copyFileToExternal.
     */
    private void copyToExternal(File source, File target) {
        if (source.isDirectory()) {
            DocumentFileUtils.findDocumentFile(getActivity(), target, true);
            for (File child : source.listFiles()) {
                copyToExternal(child, new File(target, child.getName()));
            }
        } else {
            copyFileToExternal(source, target);
        }
    }

    /**
     * Unlike disableCategoryButtons this starts at index 0, so all five buttons are enabled and
     * tinted the same green.
     */
    private void enableCategoryButtons() {
        int color = HLDS.resolveColor(kr.co.obbelix.disclink.platinum.R.color.Green);
        for (int i = 0; i < iconViewList.size(); i++) {
            ImageView view = iconViewList.get(i);
            view.setEnabled(true);
            view.setColorFilter(color);
        }
    }

    /**
     * Creates a file of the name's MIME type in targetDir and copies input into it; try (input)
     * closes the passed stream even when creating the file fails, and any error sets copyFailed. A
     * null stream on either side copies nothing and records no error.
     */
    private void writeToDocument(InputStream input, String name, DocumentFile targetDir) {
        try (input) {
            int lastIndexOf = name.lastIndexOf(46);
            DocumentFile file = targetDir.createFile(Utils.mimeTypes.get(name.substring(lastIndexOf + 1).toLowerCase()), name);
            try (OutputStream output = getActivity().getContentResolver().openOutputStream(file.getUri())) {
                if (input != null && output != null) {
                    copyStream(input, output);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            copyFailed = true;
        }
    }

    /**
     * Mirrors the copy dialog into notification 1234: header as title, summary and byte detail as
     * text, and progress out of 10,000 like the dialog's bar. It is called on the UI thread from
     * showProgress and message 103, and every half second from NotificationUpdater.
     */
    private void updateNotification() {
        if (getCopyDialog() == null) {
            return;
        }
        if (getActivity() == null) {
            return;
        }
        notificationBuilder.setContentTitle(copyDialog.headerView.getText());
        // A fixed small icon is used where Utils asks for one; otherwise the small icon follows
        // the same progress frame as the large icon.
        if (Utils.useStaticNotificationIcon()) {
            notificationBuilder.setSmallIcon(kr.co.obbelix.disclink.platinum.R.drawable.stat_notify_hdd_toriphon_symbol);
        } else {
            notificationBuilder.setSmallIcon(Utils.getProgressIcon(notifyIconIndex));
        }
        // The post-increment moves to the next frame, so consecutive updates step through the
        // progress icons.
        notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), Utils.getProgressIcon(notifyIconIndex++)));
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setOngoing(false);
        notificationBuilder.setContentText(copyDialog.summaryView.getText() + " " + copyDialog.detailView.getText());
        notificationBuilder.setProgress(10000, copyDialog.progress, false);
        ContainerActivity activity = (ContainerActivity) getActivity();
        Intent intent = new Intent(activity, ContainerActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 100 with FLAG_UPDATE_CURRENT reuses one PendingIntent that reopens
        // ContainerActivity single-top; from API 31 a mutability flag is required, so
        // FLAG_IMMUTABLE is added there.
        PendingIntent pendingIntent = PendingIntent.getActivity(activity, 100, intent,
                Build.VERSION.SDK_INT >= 31 ? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT);
        notificationBuilder.setContentIntent(pendingIntent);
        Notification notification = notificationBuilder.build();
        // Hides the large icon shown on the right of the legacy notification layout.
        int identifier = getResources().getIdentifier("right_icon", "id", R.class.getPackage().getName());
        // getIdentifier returns 0 when the platform has no such id, and then the view is left
        // alone.
        if (identifier != 0) {
            RemoteViews contentView = notification.contentView;
            if (contentView != null) {
                contentView.setViewVisibility(identifier, View.INVISIBLE);
            }
        }
        // The same id 1234 is cancelled when the copy dialog's button closes it.
        notificationManager.notify(1234, notification);
    }

    /**
     * Uses the same 100 KB reporting loop as copyStream, with the input opened through the content
     * resolver from a file URI and the output opened through DocumentFileUtils.openOutputStream
     * for the target path. Any failure sets copyFailed.
     */
    private void copyFileToExternal(File source, File target) {
        DocumentFile sourceDocument = DocumentFile.fromFile(source);
        try (InputStream input = getActivity().getContentResolver().openInputStream(sourceDocument.getUri());
                OutputStream output = DocumentFileUtils.openOutputStream(getActivity(), target)) {
            byte[] buffer = new byte[4096];
            while (true) {
                int chunk = 0;
                while (true) {
                    int read = input.read(buffer);
                    if (read <= 0) {
                        Message.obtain(handler, 102, chunk, 0).sendToTarget();
                        return;
                    }
                    output.write(buffer, 0, read);
                    chunk += read;
                    if (chunk > 102400) {
                        Message.obtain(handler, 102, chunk, 0).sendToTarget();
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            copyFailed = true;
        }
    }

    /**
     * Paints the row whose button has viewId with the light green and clears the others; an id
     * matching no button clears every row.
     */
    private void highlightCategory(int viewId) {
        for (int i = 0; i < iconViewList.size(); i++) {
            containerViewList.get(i)
                    .setBackgroundColor(HLDS.resolveColor(iconViewList.get(i).getId() == viewId ? kr.co.obbelix.disclink.platinum.R.color.Green50
                    : android.R.color.transparent));
        }
    }

    /**
     * Copies checked storage rows into a DocumentFile folder. A row that is a folder, backed by a
     * DocumentFile or a plain path, gets a new folder through createDirectory and is copied
     * recursively; anything else is one file through writeToDocument.
     */
    private void copyStorageToDocument(DocumentFile target) {
        getSelectionSummary(false);
        if (copyFileCount == 0) {
            return;
        }
        long available = DocumentFileUtils.getFreeSpace(target);
        if (totalCopySize >= available) {
            FileSizeErrorDialog dialog = new FileSizeErrorDialog(getContainerActivity());
            dialog.show();
            String message = getString(kr.co.obbelix.disclink.platinum.R.string.burner_available_size) + Utils.formatSize(available)
                    + getString(kr.co.obbelix.disclink.platinum.R.string.explorer_total_copy_size) + Utils.formatSize(totalCopySize);
            dialog.infoView.setText(message);
            Message.obtain(handler, 104, 0, 0).sendToTarget();
            return;
        }
        copyFailed = false;
        Message.obtain(handler, 101, 0, 0).sendToTarget();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The worker iterates storageItems directly, so the rows on screen must not be
                // rebuilt while the copy runs.
                for (MediaItem item : ExplorerFragment.this.storageItems) {
                    if (item.checked) {
                        DocumentFile document = item.documentFile;
                        if (document != null) {
                            if (document.isDirectory()) {
                                DocumentFile dir = target.createDirectory(item.name);
                                ExplorerFragment.this.copyDocumentDirToDocument(item.documentFile, dir);
                                continue;
                            }
                        } else {
                            File file = new File(item.path);
                            if (file.isDirectory()) {
                                DocumentFile dir = target.createDirectory(item.name);
                                ExplorerFragment.this.copyDirToDocument(file, dir);
                                continue;
                            }
                        }
                        try {
                            // The stream is opened here and closed by writeToDocument's try
                            // (input).
                            InputStream stream = item.documentFile != null
                                    ? ExplorerFragment.this.getActivity().getContentResolver().openInputStream(item.documentFile.getUri())
                                    : new FileInputStream(new File(item.path));
                            ExplorerFragment.this.writeToDocument(stream, item.name, target);
                        } catch (Exception e) {
                            e.printStackTrace();
                            ExplorerFragment.this.copyFailed = true;
                        }
                    }
                }
                ExplorerFragment.this.handler.sendEmptyMessage(103);
            }
        }).start();
    }

    /**
     * Long press toggles the pressed disc item and its row check box and then re-evaluates
     * select-all; plain clicks go to ItemClickListener, which receives this fragment.
     */
    private void setDiscListListeners() {
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                HLDS.log("ExplorerFragment", "setOnItemLongClickListener");
                try {
                    ArrayList<Device> stack = ExplorerFragment.this.treeStack;
                    Device item = stack.get(stack.size() - 1).children.get(position);
                    item.selected = !item.selected;
                    ((CheckBox) view.findViewById(kr.co.obbelix.disclink.platinum.R.id.checkbox_copy)).setChecked(item.selected);
                    ExplorerFragment.this.updateDiscSelectAll();
                } catch (Exception e) {
                    HLDS.logError(e);
                }
                return true;
            }
        });
        listView.setOnItemClickListener(new ItemClickListener(this));
    }

    /**
     * Copies checked storage rows to copyTargetPath. DocumentFile rows are copied only when the
     * target is internal storage; plain paths on external storage go through copyToExternal below
     * API 30 and through direct file copies otherwise.
     */
    private void copyStorageToPath() {
        getSelectionSummary(false);
        if (copyFileCount == 0) {
            return;
        }
        long available = Utils.getAvailableSize(copyTargetPath);
        if (totalCopySize >= available) {
            FileSizeErrorDialog dialog = new FileSizeErrorDialog(getContainerActivity());
            dialog.show();
            String message = getString(kr.co.obbelix.disclink.platinum.R.string.burner_available_size) + Utils.formatSize(available)
                    + getString(kr.co.obbelix.disclink.platinum.R.string.explorer_total_copy_size) + Utils.formatSize(totalCopySize);
            dialog.infoView.setText(message);
            Message.obtain(handler, 104, 0, 0).sendToTarget();
            return;
        }
        copyFailed = false;
        Message.obtain(handler, 101, 0, 0).sendToTarget();
        new Thread(new Runnable() {
            @Override
            public void run() {
                File targetDir = new File(ExplorerFragment.this.copyTargetPath);
                if (!targetDir.exists()) {
                    targetDir.mkdirs();
                }
                for (int i = 0; i < ExplorerFragment.this.storageItems.size(); i++) {
                    MediaItem item = ExplorerFragment.this.storageItems.get(i);
                    if (item.checked) {
                        // DocumentFile rows keep their row name as the target name, while path
                        // rows use the source file's own name.
                        if (item.documentFile != null) {
                            if (Utils.isInternalStorage(ExplorerFragment.this.copyTargetPath)) {
                                File target = new File(ExplorerFragment.this.copyTargetPath, item.name);
                                ExplorerFragment.this.copyDocumentToFile(item.documentFile, target);
                            }
                        } else {
                            File source = new File(item.path);
                            File target = new File(ExplorerFragment.this.copyTargetPath, source.getName());
                            if (Utils.isExternalStorage(item.path) && Build.VERSION.SDK_INT < 30) {
                                ExplorerFragment.this.copyToExternal(source, target);
                            } else {
                                ExplorerFragment.this.copyFileOrDir(source, target);
                            }
                        }
                    }
                }
                ExplorerFragment.this.handler.sendEmptyMessage(103);
            }
        }).start();
    }

    /**
     * Opens a DocumentFile folder inside the ExplorerListAdapter already on the list: the title
     * shows its name, the detail line its last URI segment, and the '..' row points at its parent
     * so a click can climb back. A plain file is ignored.
     */
    private void openDocumentDir(DocumentFile dir) {
        if (dir.isFile()) {
            return;
        }
        titleText.setText(dir.getName());
        detailText.setText(dir.getUri().getLastPathSegment());
        DocumentFile[] files = dir.listFiles();
        if (files != null) {
            storageItems.clear();
            // If getParentFile gives null, the click handler sees a '..' row without a document
            // and returns to the volume list.
            storageItems.add(new MediaItem("..", dir.getParentFile()));
            for (DocumentFile file : files) {
                storageItems.add(new MediaItem(file.getName(), file));
            }
            ExplorerListAdapter documentAdapter = (ExplorerListAdapter) listView.getAdapter();
            MediaItem.sort(storageItems);
            documentAdapter.setItems(storageItems);
        }
    }

    /**
     * Counts every folder below item except '..', each subfolder plus its own descendants.
     * Example: A holding B, which holds C, gives countFolders(C) = 0, countFolders(B) = 1 and
     * countFolders(A) = 2.
     */
    private int countFolders(Device item) {
        int count = 0;
        for (Device child : item.children) {
            if (!child.isFile() && !child.getName().equals("..")) {
                count = count + countFolders(child) + 1;
            }
        }
        return count;
    }

    /**
     * Listeners for DocumentFile rows. A click opens a folder, shows a read error for a missing
     * document, opens the viewer for an image at its index among images, plays music, and sends
     * anything else to an outside app through a VIEW intent.
     */
    private void setDocumentListListeners() {
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The first long press only installs the listener that toggles the check state.
                ExplorerFragment.this.listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(AdapterView<?> listParent, View itemView, int itemPosition, long itemId) {
                        if (itemPosition >= ExplorerFragment.this.storageItems.size() || ExplorerFragment.this.storageItems.get(itemPosition).name.equals("..")) {
                            return false;
                        }
                        boolean checked = ExplorerFragment.this.storageItems.get(itemPosition).checked ^= true;
                        ((CheckBox) itemView.findViewById(kr.co.obbelix.disclink.platinum.R.id.checkbox_copy)).setChecked(checked);
                        return true;
                    }
                });
                return false;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position >= ExplorerFragment.this.storageItems.size()) {
                    return;
                }
                int imageIndex = 0;
                ExplorerFragment.this.inStorageRoot = false;
                ExplorerFragment.this.setSelectAllVisibility(View.VISIBLE);
                ExplorerFragment.this.subListIcon.setImageResource(kr.co.obbelix.disclink.platinum.R.drawable.ic_external_storage);
                MediaItem item = ExplorerFragment.this.storageItems.get(position);
                DocumentFile document = item.documentFile;
                // The '..' row at the tree's top has no document, so clicking it returns to the
                // volume list.
                if (document == null) {
                    ExplorerFragment.this.showStorageList();
                } else {
                    if (!document.exists()) {
                        ReadErrorDialog dialog = new ReadErrorDialog(ExplorerFragment.this.getActivity(), new View.OnClickListener() {
                            @Override
                            public void onClick(View clicked) {
                                ExplorerFragment.this.showStorageList();
                            }
                        });
                        dialog.setErrorTitle(HLDS.getString2(kr.co.obbelix.disclink.platinum.R.string.dialog_explorer_reading_files));
                        dialog.setErrorText(HLDS.getString2(kr.co.obbelix.disclink.platinum.R.string.unknown_error));
                        dialog.show();
                        return;
                    }
                    if (item.documentFile.isDirectory()) {
                        ExplorerFragment.this.openDocumentDir(item.documentFile);
                    } else {
                        int type = Utils.getFileType(item.name);
                        boolean addSelected = true;
                        // 500 is the type removeFromMediaList maps to the music list and 502 the
                        // one it maps to the image list.
                        if (type != 500) {
                            if (type == 502) {
                                // Counts the images listed before the clicked one, matching rows
                                // by name; for rows [.., a.jpg, notes.txt, c.jpg] a click on c.jpg
                                // gives index 1.
                                for (MediaItem other : ExplorerFragment.this.storageItems) {
                                    if (item.name.equals(other.name)) {
                                        break;
                                    }
                                    if (Utils.getFileType(other.name) == 502) {
                                        imageIndex++;
                                    }
                                }
                                ExplorerFragment.this.getContainerActivity().showImageViewer(ExplorerFragment.this.storageItems, imageIndex);
                                return;
                            }
                            // On TV the server service raises its foreground notification before
                            // an outside app takes the screen.
                            if (ExplorerFragment.this.isTv) {
                                DiscLinkServerService service = ExplorerFragment.this.serverService;
                                if (service != null) {
                                    service.showForegroundNotification();
                                }
                            }
                            // The URI grant flags let the receiving app open the document URI.
                            Intent intent = new Intent("android.intent.action.VIEW");
                            String mimeType = Utils.getMimeType(item.name);
                            Uri uri = item.documentFile.getUri();
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            intent.setDataAndType(uri, mimeType);
                            ReadErrorDialog dialog;
                            String message;
                            try {
                                ExplorerFragment.this.startActivity(intent);
                                return;
                            } catch (ActivityNotFoundException e) {
                                dialog = new ReadErrorDialog(ExplorerFragment.this.getContainerActivity());
                                dialog.setErrorTitle(HLDS.getString2(kr.co.obbelix.disclink.platinum.R.string.dialog_explorer_choose_application));
                                message = HLDS.getString2(kr.co.obbelix.disclink.platinum.R.string.dialog_explorer_choose_application_error);
                            } catch (Exception e) {
                                dialog = new ReadErrorDialog(ExplorerFragment.this.getContainerActivity());
                                dialog.setErrorTitle(HLDS.getString2(kr.co.obbelix.disclink.platinum.R.string.error));
                                message = HLDS.getString2(kr.co.obbelix.disclink.platinum.R.string.unknown_error);
                            }
                            dialog.setErrorText(message);
                            dialog.show();
                        } else {
                            // Queues the checked music rows in list order; the clicked track is
                            // appended only when it was not already checked, so it never appears
                            // twice. Example: a.mp3 checked and b.mp3 clicked unchecked gives
                            // [a.mp3, b.mp3].
                            ArrayList<Uri> list = new ArrayList<>();
                            for (MediaItem other : ExplorerFragment.this.storageItems) {
                                if (other.checked && 500 == Utils.getFileType(other.name)) {
                                    DocumentFile otherDocument = other.documentFile;
                                    if (otherDocument != null) {
                                        list.add(otherDocument.getUri());
                                        if (other.name.equals(item.name)) {
                                            addSelected = false;
                                        }
                                    }
                                }
                            }
                            if (addSelected && 500 == Utils.getFileType(item.name)) {
                                DocumentFile selectedDocument = item.documentFile;
                                if (selectedDocument != null) {
                                    list.add(selectedDocument.getUri());
                                }
                            }
                            ExplorerFragment.this.getContainerActivity().getPlayerFragment().playUris(list, ExplorerFragment.this.discExplorer);
                            ExplorerFragment.this.getContainerActivity().showPlayer();
                        }
                    }
                }
            }
        });
    }

    /**
     * Counts files at every depth below item; any child that is not a file is descended into.
     */
    private int countFiles(Device item) {
        int count = 0;
        for (Device child : item.children) {
            if (child.isFile()) {
                count++;
                continue;
            }
            count += countFiles(child);
        }
        return count;
    }

    /**
     * Listeners for the volume list and plain-path folders. Long press toggles the row's check
     * mark except on '..'; a click opens a volume, the disc, a folder or a file, and falls back to
     * the volume list for null paths and /storage.
     */
    private void setStorageListListeners() {
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (position >= ExplorerFragment.this.storageItems.size() || ExplorerFragment.this.storageItems.get(position).name.equals("..")) {
                    return false;
                }
                boolean checked = ExplorerFragment.this.storageItems.get(position).checked ^= true;
                ((CheckBox) view.findViewById(kr.co.obbelix.disclink.platinum.R.id.checkbox_copy)).setChecked(checked);
                return true;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // currentPath is cleared first and set again only when a folder or file on a plain
                // path is opened.
                ExplorerFragment.this.currentPath = null;
                if (!Utils.hasStoragePermission(ExplorerFragment.this.getActivity())) {
                    return;
                }
                if (position >= ExplorerFragment.this.storageItems.size()) {
                    return;
                }
                ThumbnailLoader.getInstance().clear();
                MediaItem item = ExplorerFragment.this.storageItems.get(position);
                boolean storageRoot = ExplorerFragment.this.inStorageRoot;
                boolean addSelected = true;
                int imageIndex = 0;
                // Opening a volume from the volume list may need a storage access grant, and the
                // route differs by API level.
                if (storageRoot) {
                    ActionCallback reloadCallback = new ActionCallback() {
                        @Override
                        public void onAction() {
                            ExplorerFragment.this.showStorageList();
                        }
                    };
                    ExplorerFragment.this.getContainerActivity().setBackPressListener(ExplorerFragment.this.backListener);
                    int sdkInt = Build.VERSION.SDK_INT;
                    // From API 30 only USB volumes take the tree-grant route: a non-null URI from
                    // requestTreeAccess opens that tree now, and otherwise the 5000 result arrives
                    // later. The click ends here either way.
                    if (sdkInt >= 30) {
                        int lastIndexOf = item.path.lastIndexOf("/");
                        String storageName = item.path.substring(lastIndexOf + 1);
                        if (DocumentFileUtils.isUsbVolume(ExplorerFragment.this.getContainerActivity(), storageName)) {
                            ExplorerFragment.this.selectedStoragePath = item.path;
                            Uri uri = DocumentFileUtils.requestTreeAccess(ExplorerFragment.this.getContainerActivity(), item.path, 5000, null);
                            if (uri != null) {
                                ExplorerFragment.this.openDocumentTree(uri);
                            }
                            return;
                        }
                    } else if (sdkInt >= 29) {
                        String path = item.path;
                        if (path != null && Utils.isExternalStorage(path)) {
                            ExplorerFragment.this.selectedStoragePath = item.path;
                            Uri uri = DocumentFileUtils.requestTreeAccess(ExplorerFragment.this.getActivity(), item.path, 5000, reloadCallback);
                            if (uri != null) {
                                ExplorerFragment.this.openDocumentTree(uri);
                            }
                            ExplorerFragment.this.updateTitle(item);
                            ExplorerFragment.this.setSelectAllVisibility(View.VISIBLE);
                            ExplorerFragment.this.enableCategoryButtons();
                            ExplorerFragment.this.allFilesIcon.setColorFilter(HLDS.resolveColor(kr.co.obbelix.disclink.platinum.R.color.Green600));
                            ExplorerFragment.this.updateTitle(item);
                            return;
                        }
                    } else {
                        String path = item.path;
                        if (path != null && Utils.isExternalStorage(path)) {
                            File file = new File(item.path);
                            ExplorerFragment.this.selectedStoragePath = item.path;
                            DocumentFileUtils.requestVolumeAccess(ExplorerFragment.this.getActivity(), file, 5000, reloadCallback);
                        }
                    }
                    // Leaving the volume list makes rows checkable and enables the media
                    // categories.
                    ExplorerFragment.this.updateTitle(item);
                    ExplorerFragment.this.inStorageRoot = false;
                    ExplorerFragment.this.setSelectAllVisibility(View.VISIBLE);
                    ExplorerFragment.this.enableCategoryButtons();
                    ExplorerFragment.this.allFilesIcon.setColorFilter(HLDS.resolveColor(kr.co.obbelix.disclink.platinum.R.color.Green600));
                }
                if (item.path != null) {
                    File file = new File(item.path);
                    if (!file.getAbsolutePath().equals("/storage")) {
                        // The optical drive row stores the drive's label string as its path, so
                        // the row is recognized by comparing against that string.
                        if (item.path.equals(ExplorerFragment.this.getActivity().getString(kr.co.obbelix.disclink.platinum.R.string.optical_disc_drive))) {
                            ExplorerFragment.this.onCategorySelected(ExplorerFragment.this.allFilesIcon);
                            ExplorerFragment.this.showDiscList();
                            return;
                        }
                        // Opening a folder clears select-all and shows the folder's path on the
                        // detail line.
                        if (file.isDirectory()) {
                            ExplorerFragment.this.selectAllCheckBox.setChecked(false);
                            ExplorerFragment.this.currentPath = item.path;
                            ExplorerFragment.this.showDirectory(item.path, file);
                            ExplorerFragment.this.detailText.setText(item.path);
                            return;
                        }
                        // For a file, currentPath becomes its folder so coming back to the tab
                        // relists that folder.
                        ExplorerFragment.this.currentPath = file.getParent();
                        // Same index rule as the document list, but rows are matched by path: for
                        // [.., a.jpg, b.txt, c.jpg] a click on c.jpg opens the viewer at 1.
                        if (502 == Utils.getFileType(item.path)) {
                            for (MediaItem other : ExplorerFragment.this.storageItems) {
                                if (item.path.equals(other.path)) {
                                    break;
                                }
                                if (Utils.getFileType(other.path) == 502) {
                                    imageIndex++;
                                }
                            }
                            ExplorerFragment.this.getContainerActivity().showImageViewer(ExplorerFragment.this.storageItems, imageIndex);
                            return;
                        }
                        // Music plays in the built-in player from checked music paths plus the
                        // clicked one when it was not checked.
                        if (500 == Utils.getFileType(item.path)) {
                            ArrayList<String> list = new ArrayList<>();
                            for (MediaItem other : ExplorerFragment.this.storageItems) {
                                if (other.checked && 500 == Utils.getFileType(other.path)) {
                                    list.add(other.path);
                                    if (other.path.equals(item.path)) {
                                        addSelected = false;
                                    }
                                }
                            }
                            if (addSelected && 500 == Utils.getFileType(item.path)) {
                                list.add(item.path);
                            }
                            ExplorerFragment.this.getContainerActivity().getPlayerFragment().playFiles(list, ExplorerFragment.this.discExplorer);
                            ExplorerFragment.this.getContainerActivity().showPlayer();
                            return;
                        }
                        if (ExplorerFragment.this.isTv) {
                            DiscLinkServerService service = ExplorerFragment.this.serverService;
                            if (service != null) {
                                service.showForegroundNotification();
                            }
                        }
                        // Other files open in an outside app through a content URI from
                        // Utils.getUriForFile, with read and write grants; a missing app and any
                        // other failure each show their own error dialog.
                        Intent intent = new Intent("android.intent.action.VIEW");
                        String mimeType = Utils.getMimeType(item.path);
                        Uri uri = Utils.getUriForFile(ExplorerFragment.this.getActivity(), file);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        intent.setDataAndType(uri, mimeType);
                        ReadErrorDialog dialog;
                        int messageRes;
                        try {
                            ExplorerFragment.this.startActivity(intent);
                            return;
                        } catch (ActivityNotFoundException e) {
                            dialog = new ReadErrorDialog(ExplorerFragment.this.getContainerActivity());
                            dialog.setErrorTitle(HLDS.getString2(kr.co.obbelix.disclink.platinum.R.string.dialog_explorer_choose_application));
                            messageRes = kr.co.obbelix.disclink.platinum.R.string.dialog_explorer_choose_application_error;
                        } catch (Exception e) {
                            dialog = new ReadErrorDialog(ExplorerFragment.this.getContainerActivity());
                            dialog.setErrorTitle(HLDS.getString2(kr.co.obbelix.disclink.platinum.R.string.error));
                            messageRes = kr.co.obbelix.disclink.platinum.R.string.unknown_error;
                        }
                        dialog.setErrorText(HLDS.getString2(messageRes));
                        dialog.show();
                        return;
                    }
                }
                // A null path or /storage itself goes back to the volume list.
                ExplorerFragment.this.showStorageList();
            }
        });
    }

    /**
     * Deletes through DocumentsContract; a missing document is logged and ignored, and nothing
     * happens once detached.
     */
    final void deleteDocument(DocumentFile document) {
        if (getActivity() != null) {
            try {
                DocumentsContract.deleteDocument(getActivity().getContentResolver(), document.getUri());
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Lists a folder by path: the title is the device storage label at the external storage root
     * and the folder name elsewhere. Hidden files are left out, the rest are sorted by sortFiles,
     * and thumbnails load 100 ms later once the rows exist.
     */
    private void showDirectory(String path, File dir) {
        if (path.equals(Environment.getExternalStorageDirectory().toString())) {
            titleText.setText(kr.co.obbelix.disclink.platinum.R.string.device_storage);
        } else {
            titleText.setText(dir.getName());
        }
        storageItems.clear();
        // Only below the storage root does '..' carry the parent path; at the root or /storage it
        // has none, so clicking it returns to the volume list.
        if (!path.equals(Environment.getExternalStorageDirectory().toString()) && !path.equals("/storage")) {
            storageItems.add(new MediaItem("..", dir.getParent()));
        } else {
            storageItems.add(new MediaItem(".."));
        }
        // A null listFiles result passes through sortFiles and leaves only the '..' row.
        File[] files = sortFiles(dir.listFiles());
        if (files != null) {
            for (File file : files) {
                if (!file.isHidden()) {
                    storageItems.add(new MediaItem(file.getName(), file.getPath()));
                }
            }
        }
        adapter.notifyDataSetChanged();
        listView.postDelayed(new Runnable() {
            @Override
            public void run() {
                ExplorerFragment.this.loadThumbnails();
            }
        }, 100L);
    }

    /**
     * Deletes through DocumentFile access; the cached media lists are pruned first, recursively
     * for a folder, and an unresolved document deletes nothing.
     */
    final void deleteExternalFile(File file) {
        DocumentFile document = DocumentFileUtils.findDocumentFile(getActivity(), file, false);
        if (document != null) {
            removeFromMediaLists(file);
            document.delete();
        }
    }

    /**
     * Sets title and icon for a row: a null path shows the item name, the drive label and the
     * external storage root get their own labels, and a folder directly under /storage is labelled
     * external storage. Any other path keeps the title blank as cleared at the start, and a path
     * with no parent also clears the icon.
     */
    private void updateTitle(MediaItem item) {
        titleText.setText("");
        detailText.setText("");
        if (getActivity() == null) {
            return;
        }
        String path = item.path;
        if (path == null) {
            titleText.setText(item.name);
        } else {
            if (path.equals(getActivity().getString(kr.co.obbelix.disclink.platinum.R.string.optical_disc_drive))) {
                titleText.setText(kr.co.obbelix.disclink.platinum.R.string.optical_disc_drive);
                subListIcon.setImageResource(kr.co.obbelix.disclink.platinum.R.drawable.ic_optical_drive);
            } else if (item.path.equals(Environment.getExternalStorageDirectory().toString()) && !item.name.equals("..")) {
                titleText.setText(kr.co.obbelix.disclink.platinum.R.string.device_storage);
                subListIcon.setImageResource(kr.co.obbelix.disclink.platinum.R.drawable.ic_device_storage);
            } else {
                File file = new File(item.path);
                if (file.getParent() == null) {
                    titleText.setText("");
                    subListIcon.setImageDrawable(null);
                    return;
                }
                if (!file.getParent().equals("/storage") || item.name.equals("..")) {
                    return;
                }
                titleText.setText(kr.co.obbelix.disclink.platinum.R.string.ext_storage);
                subListIcon.setImageResource(kr.co.obbelix.disclink.platinum.R.drawable.ic_external_storage);
            }
        }
    }

    /**
     * Removes the first entry whose file name matches, comparing names only, so /a/x.mp3 also
     * matches /b/x.mp3; the return right after remove stops the for-each loop before it continues
     * over the changed list.
     */
    private void removeFromList(ArrayList<String> list, File file) {
        if (list == null) {
            return;
        }
        try {
            for (String path : list) {
                if (new File(path).getName().equals(file.getName())) {
                    list.remove(path);
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows or hides select-all and points D-pad up from the list, and the activity's tab focus,
     * at the box when shown and at the tab row and the list when hidden. Nothing happens before
     * initViews binds both views.
     */
    final void setSelectAllVisibility(int visibility) {
        View checkBox = selectAllCheckBox;
        if (checkBox != null && listView != null) {
            checkBox.setVisibility(visibility);
            if (visibility == View.VISIBLE) {
                listView.setNextFocusUpId(kr.co.obbelix.disclink.platinum.R.id.checkbox_all_file_select);
                getContainerActivity().setTabFocusTargetId(kr.co.obbelix.disclink.platinum.R.id.checkbox_all_file_select);
            } else {
                listView.setNextFocusUpId(kr.co.obbelix.disclink.platinum.R.id.tab1);
                getContainerActivity().setTabFocusTargetId(kr.co.obbelix.disclink.platinum.R.id.myExplorerListView);
            }
        }
    }

    /**
     * Deletes children depth first and the folder itself last; a null listing deletes nothing, not
     * even the folder.
     */
    final void deleteDocumentTree(DocumentFile dir) {
        if (getActivity() != null) {
            if (dir.listFiles() == null) {
                return;
            }
            for (DocumentFile child : dir.listFiles()) {
                if (child.isDirectory()) {
                    deleteDocumentTree(child);
                } else {
                    deleteDocument(child);
                }
            }
            deleteDocument(dir);
        }
    }

    /**
     * Hides all five arrows, then shows the one for viewId; an unknown id leaves all of them
     * hidden. The null check covers calls made before initViews binds the arrows.
     */
    private void showCategoryArrow(int viewId) {
        ImageView arrow = allFilesArrow;
        if (arrow == null) {
            return;
        }
        arrow.setVisibility(View.INVISIBLE);
        videoArrow.setVisibility(View.INVISIBLE);
        musicArrow.setVisibility(View.INVISIBLE);
        imageArrow.setVisibility(View.INVISIBLE);
        documentArrow.setVisibility(View.INVISIBLE);
        ImageView selectedArrow;
        switch (viewId) {
            case kr.co.obbelix.disclink.platinum.R.id.btn_explorer_all_files:
                selectedArrow = allFilesArrow;
                break;
            case kr.co.obbelix.disclink.platinum.R.id.btn_explorer_document:
                selectedArrow = documentArrow;
                break;
            case kr.co.obbelix.disclink.platinum.R.id.btn_explorer_image:
                selectedArrow = imageArrow;
                break;
            case kr.co.obbelix.disclink.platinum.R.id.btn_explorer_music:
                selectedArrow = musicArrow;
                break;
            case kr.co.obbelix.disclink.platinum.R.id.btn_explorer_video:
                selectedArrow = videoArrow;
                break;
            default:
                return;
        }
        selectedArrow.setVisibility(View.VISIBLE);
    }

    /**
     * Deletes a file or a whole folder tree and prunes removed files from the cached media lists;
     * folders are emptied first because File.delete removes only empty directories.
     */
    final void deleteFile(File file) {
        if (file.isFile()) {
            removeFromMediaList(file);
        } else {
            for (File child : file.listFiles()) {
                if (child.isFile()) {
                    child.delete();
                    removeFromMediaList(child);
                } else {
                    deleteFile(child);
                    child.delete();
                }
            }
        }
        file.delete();
    }

    /**
     * Hands playback to launchPlayerApp and returns true for any copy-protected disc, or for a
     * disc whose root holds a VIDEO_TS entry; otherwise, or without a DiscExplorer, it returns
     * false.
     */
    final boolean checkDvdVideo() {
        DiscExplorer explorer = discExplorer;
        if (explorer != null) {
            Device root = explorer.getRoot();
            if (copyProtected) {
                launchPlayerApp();
                return true;
            }
            if (root != null) {
                ArrayList<Device> children = root.children;
                if (children != null) {
                    for (Device child : children) {
                        if (child.getName().equals("VIDEO_TS")) {
                            launchPlayerApp();
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Walks a folder depth first so every file below it is pruned from the cached lists before
     * deletion.
     */
    private void removeFromMediaLists(File file) {
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            for (File child : files) {
                removeFromMediaLists(child);
            }
        } else {
            removeFromMediaList(file);
        }
    }

    /**
     * Picks the cached list by file type, with every type other than 500, 501 and 502 falling to
     * the document list.
     */
    private void removeFromMediaList(File file) {
        ArrayList<String> list;
        switch (Utils.getFileType(file.getName())) {
            case 500:
                list = musicList;
                break;
            case 501:
                list = videoList;
                break;
            case 502:
                list = imageList;
                break;
            default:
                list = documentList;
                break;
        }
        removeFromList(list, file);
    }

    // Folders first, then names not starting with a dot, then by path ignoring case.
    private File[] sortFiles(File[] files) {
        // Names are compared by their first character only for the dot rule, and the final order
        // uses the whole path ignoring case.
        Comparator<File> comparator = new Comparator<File>() {
            @Override
            public int compare(File first, File second) {
                if (first.isDirectory() && !second.isDirectory()) {
                    return -1;
                }
                if (!first.isDirectory() && second.isDirectory()) {
                    return 1;
                }
                String firstStart = first.getName().substring(0, 1);
                String secondStart = second.getName().substring(0, 1);
                if (firstStart.equals(".") && !secondStart.equals(".")) {
                    return 1;
                }
                if (!firstStart.equals(".") && secondStart.equals(".")) {
                    return -1;
                }
                return first.toString().compareToIgnoreCase(second.toString());
            }
        };
        // A null array from listFiles is returned unchanged.
        if (files != null) {
            Arrays.sort(files, comparator);
        }
        return files;
    }

    /**
     * Deletes every file below dir but keeps the folders; a missing dir is ignored.
     */
    private void clearDirectory(File dir) {
        if (!dir.exists()) {
            return;
        }
        for (File child : dir.listFiles()) {
            if (child.isDirectory()) {
                clearDirectory(child);
            } else {
                child.delete();
            }
        }
    }

    /**
     * Starts the player package PlayerPackages chooses for this device type, or explains why it
     * cannot.
     */
    private void launchPlayerApp() {
        if (getContainerActivity() == null) {
            return;
        }
        PackageManager packageManager = getContext().getPackageManager();
        String packageName = PlayerPackages.getPlayerPackage(getContext(), isTv);
        Intent launchIntent;
        if (isTv) {
            // TV apps are found through the leanback launch intent, phone apps through the normal
            // launch intent.
            launchIntent = packageManager.getLeanbackLaunchIntentForPackage(packageName);
        } else {
            launchIntent = packageManager.getLaunchIntentForPackage(packageName);
        }
        // Outside the two packages PlayerPackages names as special, the app is launched directly
        // (or its market details page opened when no launch intent exists) and the HLDS service is
        // stopped; for those two, a copy-protected disc gets an error and any other disc the DVD
        // play dialog.
        if (!packageName.equals(PlayerPackages.vlcPackage) && !packageName.equals(PlayerPackages.vlcDebugPackage)) {
            if (launchIntent == null) {
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setData(Uri.parse("market://details?id=" + packageName));
                getContext().startActivity(intent);
            } else {
                launchIntent.addCategory("android.intent.category.LAUNCHER");
                getContext().startActivity(launchIntent);
                getContainerActivity().onExternalAppLaunched();
                stopHldsService();
            }
        } else if (copyProtected) {
            HldsReadErrorDialog dialog = new HldsReadErrorDialog(getContainerActivity());
            dialog.setErrorText(getString(kr.co.obbelix.disclink.platinum.R.string.explorer_error_copy_protected));
            dialog.show();
        } else {
            new DvdPlayDialog(getContext()).show();
        }
    }

    /**
     * Sums file sizes under a DocumentFile folder and, as a side effect, adds each nested file and
     * subfolder to copyFileCount and copyFolderCount; getSelectionSummary relies on that and
     * resets the counters first.
     */
    private long getDocumentSize(DocumentFile dir) {
        DocumentFile[] files = dir.listFiles();
        long size = 0L;
        if (files != null) {
            for (DocumentFile child : dir.listFiles()) {
                if (child.isFile()) {
                    size += child.length();
                    copyFileCount++;
                } else {
                    size += getDocumentSize(child);
                    copyFolderCount++;
                }
            }
        }
        return size;
    }

    /**
     * Starts the stream server over the current DiscExplorer; it does nothing until the service is
     * bound or while no disc is loaded.
     */
    final void setServerDisc(boolean playing) {
        DiscLinkServerService service = serverService;
        if (service != null) {
            DiscExplorer explorer = discExplorer;
            if (explorer != null) {
                service.startStreamServer(explorer, playing);
            }
        }
    }

    /**
     * Plain-path twin of getDocumentSize. Example: a checked folder with 3 files and one subfolder
     * holding 2 files returns their bytes and adds 5 files and 1 folder; getSelectionSummary then
     * adds 1 for the folder itself, giving 2 folders.
     */
    private long getDirectorySize(File dir) {
        File[] files = dir.listFiles();
        long size = 0L;
        if (files != null) {
            for (File child : dir.listFiles()) {
                if (child.isFile()) {
                    size += child.length();
                    copyFileCount++;
                } else {
                    size += getDirectorySize(child);
                    copyFolderCount++;
                }
            }
        }
        return size;
    }

    /**
     * Passes the flag to the server's stopStreamServer; without a bound service it does nothing.
     */
    private void setServerIdle(boolean idle) {
        DiscLinkServerService service = serverService;
        if (service != null) {
            service.stopStreamServer(idle);
        }
    }

    /**
     * Builds the tree root for a category. All files uses the disc's root as it is and shows its
     * name; any other category starts from a new empty node and gathers matching files from the
     * whole disc into it as one flat list. The stack is then reset to this single root, so any
     * open subfolder is left.
     */
    private void buildCategoryTree(int viewId) {
        if (discExplorer == null) {
            return;
        }
        rootTreeNode = DiscExplorer.createNode();
        Device root = discExplorer.getRoot();
        // The title goes through message 1002 because this can run on the worker thread of
        // updateContent.
        if (viewId == kr.co.obbelix.disclink.platinum.R.id.btn_explorer_all_files) {
            if (root != null) {
                rootTreeNode = root;
                Message.obtain(handler, 1002, root.getName()).sendToTarget();
            }
        } else {
            int fileType;
            int titleRes;
            switch (viewId) {
                case kr.co.obbelix.disclink.platinum.R.id.btn_explorer_image:
                    titleRes = kr.co.obbelix.disclink.platinum.R.string.image;
                    fileType = 502;
                    break;
                case kr.co.obbelix.disclink.platinum.R.id.btn_explorer_music:
                    titleRes = kr.co.obbelix.disclink.platinum.R.string.music;
                    fileType = 500;
                    break;
                case kr.co.obbelix.disclink.platinum.R.id.btn_explorer_video:
                    titleRes = kr.co.obbelix.disclink.platinum.R.string.video;
                    fileType = 501;
                    break;
                default:
                    fileType = 503;
                    titleRes = kr.co.obbelix.disclink.platinum.R.string.document;
                    break;
            }
            String title = HLDS.getString2(titleRes);
            Message.obtain(handler, 1002, title).sendToTarget();
            // A null disc root leaves the category node empty.
            collectByType(rootTreeNode, root, fileType);
        }
        (treeStack = new ArrayList<>()).add(rootTreeNode);
    }

    /**
     * Built lazily and only while attached, like the other dialog getters.
     */
    final AppChooserDialog getAppChooserDialog() {
        if (appChooserDialog == null && getActivity() != null) {
            appChooserDialog = new AppChooserDialog(getActivity());
        }
        return appChooserDialog;
    }

    /**
     * Recounts the selection into copyFileCount, copyFolderCount and totalCopySize, then words it.
     * For the disc tree includeAll counts every item of the current folder for the header line,
     * while false counts only selected items; on storage the checked rows are always counted.
     */
    final String getSelectionSummary(boolean includeAll) {
        if (listView == null) {
            return ""; // a delayed refresh after the view is gone
        }
        int i = 0;
        copyFileCount = 0;
        this.totalCopySize = 0L;
        this.copyFolderCount = 0;
        boolean discMode = listView.getAdapter() instanceof DiscListAdapter;
        String summary = "";
        if (discMode) {
            if (treeStack.size() == 0) {
                return "";
            }
            for (Device item : treeStack.get(treeStack.size() - 1).children) {
                // For a disc folder the size comes from the Device itself, while the files and
                // folders inside it come from countFiles and countFolders plus one for the folder.
                if ((item.selected | includeAll) && !item.getName().equals("..")) {
                    if (item.isFile()) {
                        this.totalCopySize += item.getSize();
                        copyFileCount++;
                    } else {
                        this.totalCopySize += item.getSize();
                        copyFileCount += countFiles(item);
                        this.copyFolderCount = this.copyFolderCount + countFolders(item) + 1;
                    }
                    HLDS.log("ExplorerFragment", "file size1 " + this.totalCopySize);
                }
            }
        } else {
            for (; i < storageItems.size(); i++) {
                MediaItem item = storageItems.get(i);
                if (item.checked) {
                    DocumentFile document = item.documentFile;
                    if (document != null) {
                        if (document.isDirectory()) {
                            this.totalCopySize += getDocumentSize(item.documentFile);
                            this.copyFolderCount++;
                        } else {
                            this.totalCopySize += item.documentFile.length();
                            copyFileCount++;
                        }
                    } else {
                        File file = new File(item.path);
                        if (file.isDirectory()) {
                            this.totalCopySize += getDirectorySize(file);
                            this.copyFolderCount++;
                        } else {
                            this.totalCopySize += file.length();
                            copyFileCount++;
                        }
                        HLDS.log("ExplorerFragment", "file size2 " + this.totalCopySize);
                    }
                }
            }
        }
        // Example: two folders and one file give 2 followed by the folders label, a space, then 1
        // followed by the single-file label; with no folders the text starts with a space.
        int folderCount = this.copyFolderCount;
        if (folderCount > 1) {
            summary = this.copyFolderCount + getString(kr.co.obbelix.disclink.platinum.R.string.backup_folders);
        } else if (folderCount == 1) {
            summary = this.copyFolderCount + getString(kr.co.obbelix.disclink.platinum.R.string.backup_folder);
        }
        if (copyFileCount > 1) {
            return summary + " " + copyFileCount + getString(kr.co.obbelix.disclink.platinum.R.string.backup_files);
        }
        return summary + " " + copyFileCount + getString(kr.co.obbelix.disclink.platinum.R.string.backup_file);
    }

    /**
     * Joins the names of the stack into a folder path, e.g. a stack of DISC then VIDEO_TS gives
     * /DiscLink/DISC/VIDEO_TS/; an empty stack gives /DiscLink/.
     */
    private String getCachePath() {
        ArrayList<Device> stack = treeStack;
        String path = "/DiscLink/";
        if (stack != null) {
            for (Device node : stack) {
                path = path + node.getName() + "/";
            }
        }
        return path;
    }

    /**
     * Rebuilds the volume rows without touching any view, so the polling in onStorageInserted can
     * compare counts before redrawing; it adds no drive row.
     */
    private void refreshStorageList() {
        storageItems.clear();
        MediaItem internalStorage = new MediaItem(Environment.getExternalStorageDirectory().getName(),
                Environment.getExternalStorageDirectory().toString());
        storageItems.add(internalStorage);
        List<String> paths = Utils.getExternalStoragePaths(getActivity());
        if (paths != null) {
            for (String path : paths) {
                storageItems.add(new MediaItem(new File(path).getName(), path));
            }
        }
        HLDS.log("StorageLog", "getDevice storage list size : " + storageItems.size());
        HLDS.log("StorageLog", "getDevice storage list size : " + storageItems.size());
    }

    // Adds every file of the given type below source to target; small VOB files are skipped.
    private void collectByType(Device target, Device source, int fileType) {
        if (source == null) {
            return;
        }
        if (source.children == null) {
            return;
        }
        // Matches found at this level are added after the recursion into subfolders, so deeper
        // files come first: a root holding a.jpg and folder F with b.jpg yields b.jpg, then a.jpg.
        ArrayList<Device> matches = new ArrayList<>();
        for (Device child : source.children) {
            child.getName();
            if (child.isFile()) {
                // 1048576 bytes is 1 MiB: a video-type .vob of exactly that size or smaller is
                // dropped, and one byte more keeps it.
                if (Utils.getFileType(child.getName()) == fileType && (fileType != 501
                        || !Utils.getExtension(child.getName()).equals("vob") || child.getSize() > 1048576L)) {
                    matches.add(child);
                }
                continue;
            }
            collectByType(target, child, fileType);
        }
        if (matches.size() > 0) {
            target.children.addAll(matches);
        }
    }

    /**
     * Document cache folder for the current disc folder: tempDocPath, then the cache path, then a
     * fixed suffix.
     */
    final String getDocumentCachePath() {
        return tempDocPath + getCachePath() + "138949583doc/";
    }

    /**
     * Image cache folder relative to the app's files; handleThumbnailMessage keeps results whose
     * folder equals this or getCachePath.
     */
    private String getImageCachePath() {
        return getCachePath() + "138949583img/";
    }

    /**
     * Walks from the item up to the root, URL-encoding each name and prepending it, so a root
     * named DISC holding a b.jpg gives the server path /DiscLink/DISC/a+b.jpg. An encoding error
     * is logged and the path built so far is used.
     */
    final String buildStreamUrl(Device item) {
        String path = "";
        try {
            do {
                path = "/" + URLEncoder.encode(item.getName(), "utf-8") + path;
                item = item.parent;
            } while (item != null);
        } catch (Exception e) {
            HLDS.logError(e);
        }
        return "http://127.0.0.1:8081/DiscLink" + path;
    }

    /**
     * Built lazily and only while attached; onDestroy dismisses it and clears the field.
     */
    final ProgressDialog getProgressDialog() {
        if (progressDialog == null && getActivity() != null) {
            progressDialog = new ProgressDialog(getActivity());
        }
        return progressDialog;
    }

    /**
     * Called when the disc mode changes: a disc list or the volume list on screen returns to the
     * volume list in explorer mode, and all disc state is dropped so the next loadDisc builds a
     * fresh DiscExplorer and re-reads copy protection.
     */
    @Override
    public void setDiscMode(DiscMode tab) {
        initialized = false;
        copyProtected = false;
        if (tab == DiscMode.EXPLORER && (listView.getAdapter() instanceof DiscListAdapter || inStorageRoot)) {
            showStorageList();
        }
        TextView title = titleText;
        if (title != null) {
            title.setText(kr.co.obbelix.disclink.platinum.R.string.device_storage);
        }
        TextView detail = detailText;
        if (detail != null) {
            detail.setText("");
        }
        stopHldsService();
        setServerIdle(true);
        selectAllCheckBox.setChecked(false);
        treeStack.clear();
        discAdapter = null;
        discExplorer = null;
    }

    /**
     * Refreshes the drive on a worker thread, reloads the disc there, and sends 1000 so the disc
     * list is shown on the handler's thread.
     */
    @Override
    public void updateContent() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (ExplorerFragment.this.getDriveStatusPoller() != null) {
                    ExplorerFragment.this.getDriveStatusPoller().refresh();
                }
                if (ExplorerFragment.this.getContainerActivity() != null) {
                    ExplorerFragment.this.loadDisc();
                    ExplorerFragment.this.handler.sendEmptyMessage(1000);
                    ExplorerFragment.this.getContainerActivity().setBackPressListener(ExplorerFragment.this.backListener);
                }
            }
        }).start();
    }

    /**
     * Built once by walking external storage; later calls return the same cached list, with any
     * deletions already pruned from it.
     */
    public ArrayList<String> getDocumentList() {
        if (documentList == null) {
            documentList = new ArrayList<>();
            collectDocuments(Environment.getExternalStorageDirectory(), documentList);
        }
        HLDS.log("ExplorerFragment", "end storageDocumentList");
        return documentList;
    }

    /**
     * Built once from the media store: each image id is turned back into a file path through
     * getPathFromUri, and empty paths or files whose length is 0 are dropped, which also drops
     * missing files since File.length reports 0 for them.
     */
    public ArrayList<String> getImageList(Context context) {
        if (imageList == null) {
            imageList = new ArrayList<>();
            String[] projection = {"_id"};
            Cursor cursor = context.getContentResolver()
                    .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String mediaId = cursor.getString(cursor.getColumnIndexOrThrow("_id"));
                    String path = getPathFromUri(context, Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, mediaId));
                    if (!TextUtils.isEmpty(path) && new File(path).length() != 0L) {
                        imageList.add(path);
                    }
                } while (cursor.moveToNext());
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        HLDS.log("ExplorerFragment", "end storageImageList");
        return imageList;
    }

    /**
     * Same media-store scan as getImageList, over audio.
     */
    public ArrayList<String> getMusicList(Context context) {
        if (musicList == null) {
            musicList = new ArrayList<>();
            String[] projection = {"_id"};
            Cursor cursor = context.getContentResolver()
                    .query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String mediaId = cursor.getString(cursor.getColumnIndexOrThrow("_id"));
                    String path = getPathFromUri(context, Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, mediaId));
                    if (!TextUtils.isEmpty(path) && new File(path).length() != 0L) {
                        musicList.add(path);
                    }
                } while (cursor.moveToNext());
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        HLDS.log("ExplorerFragment", "end storageMusicList");
        return musicList;
    }

    /**
     * Same media-store scan as getImageList, over video.
     */
    public ArrayList<String> getVideoList(Context context) {
        if (videoList == null) {
            videoList = new ArrayList<>();
            String[] projection = {"_id"};
            Cursor cursor = context.getContentResolver()
                    .query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String mediaId = cursor.getString(cursor.getColumnIndexOrThrow("_id"));
                    String path = getPathFromUri(context, Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, mediaId));
                    if (!TextUtils.isEmpty(path) && new File(path).length() != 0L) {
                        videoList.add(path);
                    }
                } while (cursor.moveToNext());
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        HLDS.log("ExplorerFragment", "end storageVideoList");
        return videoList;
    }

    /**
     * Only the volume list reacts; a known URI redraws at once, a null one starts the polling
     * below, and sneakyThrow passes any Throwable on unwrapped.
     */
    public void onStorageInserted(Uri uri) {
        try {
            if (inStorageRoot) {
                HLDS.log("StorageLog", "insertStorage Started ");
                if (uri == null) {
                    int size = storageItems.size();
                    // Polls each second, for up to ten seconds, until the new storage shows up,
                    // without holding the UI thread; leaving the storage root ends it.
                    handler.post(new Runnable() {
                        int retries = 10;

                        @Override
                        public void run() {
                            if (!inStorageRoot) {
                                return;
                            }
                            refreshStorageList();
                            if (storageItems.size() == size && retries-- > 0) {
                                handler.postDelayed(this, 1000L);
                            } else {
                                showStorageList();
                            }
                        }
                    });
                    return;
                }
                showStorageList();
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Selects a media category. The disc tree rebuilds its root for that category when the
     * activity is in explorer mode, a document tree ignores it, and plain storage either returns
     * to the volume list for all files or loads the category's cached list.
     */
    public void onCategorySelected(View view) {
        currentPath = null;
        enableCategoryButtons();
        detailText.setText("");
        ThumbnailLoader.getInstance().clear();
        int titleRes;
        switch (view.getId()) {
            case kr.co.obbelix.disclink.platinum.R.id.btn_explorer_image:
                titleRes = kr.co.obbelix.disclink.platinum.R.string.image;
                break;
            case kr.co.obbelix.disclink.platinum.R.id.btn_explorer_music:
                titleRes = kr.co.obbelix.disclink.platinum.R.string.music;
                break;
            case kr.co.obbelix.disclink.platinum.R.id.btn_explorer_video:
                titleRes = kr.co.obbelix.disclink.platinum.R.string.video;
                break;
            default:
                titleRes = kr.co.obbelix.disclink.platinum.R.string.document;
                break;
        }
        // For all files this document title is only interim: buildCategoryTree sends the disc name
        // through 1002, and showStorageList sets its own title.
        titleText.setText(titleRes);
        if (listView.getAdapter() instanceof DiscListAdapter) {
            if (((ContainerActivity) getActivity()).getDiscType() != DiscMode.EXPLORER) {
                return;
            }
            buildCategoryTree(view.getId());
            discAdapter.notifyDataSetChanged();
            detailText.setText(getSelectionSummary(true));
        } else if (listView.getAdapter() instanceof ExplorerListAdapter) {
            HLDS.log("ExplorerFragment", "sort of document - skip");
        } else {
            if (view.getId() == kr.co.obbelix.disclink.platinum.R.id.btn_explorer_all_files) {
                showStorageList();
                return;
            }
            loadCategory(view.getId());
        }
    }

    public void onStorageRemoved(Uri uri) {
        boolean insideRemoved = false;
        String path = null;
        if (uri != null) {
            try {
                path = uri.toString();
                path = path.substring(7);
                String current = this.currentPath;
                if (current != null) {
                    insideRemoved = current.startsWith(path);
                }
            } catch (Exception e) {
                HLDS.logError(e);
            }
        }
        // After the volume list is rebuilt, the row with the removed path is taken out if it is
        // still listed.
        if (inStorageRoot || insideRemoved) {
            showStorageList();
            if (path != null) {
                Iterator<MediaItem> iterator = storageItems.iterator();
                MediaItem item;
                do {
                    if (!iterator.hasNext()) {
                        return;
                    }
                    item = iterator.next();
                } while (!item.path.equals(path));
                storageItems.remove(item);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Outside the volume list it redraws only when no attached USB device is mounted at
     * selectedStoragePath; at the volume list it always redraws.
     */
    public void onUsbRemoved() {
        HLDS.log("StorageLog", "removeStorage Started ");
        if (!inStorageRoot) {
            if (getContainerActivity() != null) {
                Iterator<UsbDevice> iterator = UsbDeviceHelper.getInstance(getActivity()).getDevices().iterator();
                do {
                    if (!iterator.hasNext()) {
                        showStorageList();
                        return;
                    }
                } while (!UsbDeviceHelper.getMountPath(iterator.next()).equals(selectedStoragePath));
            }
            return;
        }
        showStorageList();
    }

    /**
     * Binds the stream server service; DiscServiceConnection fills serverService once connected
     * and onDestroy unbinds.
     */
    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        serviceConnection = new DiscServiceConnection();
        Intent intent = new Intent(getActivity(), DiscLinkServerService.class);
        serviceBound = getActivity().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Copies through channel transfers of up to 1 MiB, reporting each transfer as message 102.
     * Example: a 2.5 MiB file moves 1 MiB, 1 MiB and 0.5 MiB, then the next transfer returns 0 and
     * the loop ends; an empty file ends at once because the chunk size is 0.
     */
    public void copyFile(File source, File target) {
        try (FileInputStream input = new FileInputStream(source);
                FileOutputStream output = new FileOutputStream(target)) {
            FileChannel inputChannel = input.getChannel();
            FileChannel outputChannel = output.getChannel();
            long chunkSize = Math.min(1048576L, inputChannel.size());
            long position = 0L;
            while (true) {
                long transferred = outputChannel.transferFrom(inputChannel, position, chunkSize);
                if (transferred <= 0L) {
                    return;
                }
                position += transferred;
                Message.obtain(handler, 102, (int) transferred, 0).sendToTarget();
            }
        } catch (Exception e) {
            e.printStackTrace();
            copyFailed = true;
        }
    }

    /**
     * Registers for bus events such as BurnerPathEvent and ExplorerFileEvent; onDestroy
     * unregisters.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        BusProvider.getInstance().register(this);
    }

    /**
     * Only inflates here; message 1001 is sent from a thread so initViews runs later on the
     * handler's thread, after this method has returned the view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        rootView = inflater.inflate(kr.co.obbelix.disclink.platinum.R.layout.fragment_explorer, container, false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                ExplorerFragment.this.handler.sendEmptyMessage(1001);
            }
        }).start();
        preloadMediaLists();
        HLDS.log("profiler", "ExplorerFragment");
        return rootView;
    }

    /**
     * Starts a copy to a plain path; an empty path is ignored. Before a disc copy a broadcast
     * carrying KEYCODE_MEDIA_STOP goes out, then the selection on screen decides between the disc
     * and storage copy.
     */
    @Subscribe
    public void onBurnerPathEvent(BurnerPathEvent event) {
        String path = event.getPath();
        if (TextUtils.isEmpty(path)) {
            return;
        }
        copyTargetPath = path;
        ThumbnailLoader.getInstance().clear();
        if (listView.getAdapter() instanceof DiscListAdapter) {
            Intent intent = new Intent("kr.co.obbelix.disclink.platinum.keycode");
            intent.putExtra("keyCode", KeyEvent.KEYCODE_MEDIA_STOP);
            getActivity().sendBroadcast(intent);
            copyDiscToPath();
        } else {
            copyStorageToPath();
        }
    }

    /**
     * Starts a copy into a DocumentFile target, choosing the disc or storage route by the adapter
     * on the list, with the same stop broadcast before a disc copy.
     */
    @Subscribe
    public void onExplorerFileEvent(ExplorerFileEvent event) {
        DocumentFile target = event.getDocumentFile();
        if (listView.getAdapter() instanceof DiscListAdapter) {
            Intent intent = new Intent("kr.co.obbelix.disclink.platinum.keycode");
            intent.putExtra("keyCode", KeyEvent.KEYCODE_MEDIA_STOP);
            getActivity().sendBroadcast(intent);
            copyDiscToDocument(target);
        } else {
            copyStorageToDocument(target);
        }
    }

    /**
     * Sets the stream server idle, stops the HLDS service, unregisters from the bus, unbinds the
     * service while an activity is present, and dismisses the progress dialog.
     */
    @Override
    public void onDestroy() {
        HLDS.log("ExplorerFragment", "stopHLDSService");
        setServerIdle(true);
        stopHldsService();
        BusProvider.getInstance().unregister(this);
        if (getActivity() != null) {
            getActivity().unbindService(serviceConnection);
        }
        Dialog dialog = progressDialog;
        if (dialog != null) {
            dialog.dismiss();
            progressDialog = null;
        }
        super.onDestroy();
    }

    /**
     * Nulling listView makes the guards in getSelectionSummary and loadThumbnails skip work that
     * arrives after the view is gone, and makes message 1000 defer through pendingRefresh.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        HLDS.log("ExplorerFragment", "onDestroyView");
        discAdapter = null;
        listView = null;
    }

    /**
     * Queues a ThumbnailTask for each row now on screen, caching under the app files folder named
     * by getCachePath. Disc rows are queued only for images (type 502), storage rows for any row
     * with a path; nothing runs during a copy in progress.
     */
    public void loadThumbnails() {
        if (copyState == 102) {
            return;
        }
        if (treeStack == null) {
            return;
        }
        if (listView == null) {
            return;
        }
        if (getActivity() == null) {
            return;
        }
        String cachePath = getCachePath();
        File cacheDir = new File(getActivity().getFilesDir(), cachePath);
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        int firstVisiblePosition = listView.getFirstVisiblePosition();
        // Child index i maps to list position firstVisiblePosition + i, since ListView only holds
        // views for visible rows.
        for (int i = 0; i < listView.getChildCount(); i++) {
            int position = firstVisiblePosition + i;
            View childAt = listView.getChildAt(i);
            ImageView iconView = (ImageView) childAt.findViewById(kr.co.obbelix.disclink.platinum.R.id.icon_explorer_item);
            ImageView overlayView = (ImageView) childAt.findViewById(kr.co.obbelix.disclink.platinum.R.id.icon_movie_override);
            overlayView.clearAnimation();
            if (listView.getAdapter() instanceof DiscListAdapter) {
                Device current = treeStack.get(treeStack.size() - 1);
                if (position < current.children.size()) {
                    Device child = current.children.get(position);
                    int fileType = Utils.getFileType(child.getName());
                    if (fileType == 502) {
                        String path = cachePath + child.getName();
                        ThumbnailTask task = new ThumbnailTask(getActivity(), path, iconView, overlayView, handler, position, fileType, discExplorer, child);
                        ThumbnailLoader.getInstance().enqueue(task);
                    }
                }
            } else if (storageItems.size() > position) {
                MediaItem item = storageItems.get(position);
                String path = item.path;
                if (path != null) {
                    int fileType = Utils.getFileType(path);
                    ThumbnailTask task = new ThumbnailTask(getActivity(), item.path, iconView, overlayView, handler, position, fileType, null, null);
                    ThumbnailLoader.getInstance().enqueue(task);
                }
            }
        }
    }

    /**
     * When the tab becomes visible, a plain-path folder is relisted, a DVD is checked for
     * playback, and the status bar takes this tab's color.
     */
    @Override
    public void setUserVisibleHint(boolean visible) {
        if (visible) {
            if (currentPath != null) {
                HLDS.dumpState();
                HLDS.log("ExplorerFragment", "currentPathInStorage " + currentPath);
                showDirectory(currentPath, new File(currentPath));
            }
            checkDvdVideo();
            if (getActivity() != null) {
                ((ContainerActivity) getActivity()).setStatusBarColor(kr.co.obbelix.disclink.platinum.R.color.Green800);
            }
        }
        super.setUserVisibleHint(visible);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Lets the stream server leave idle when the fragment returns.
     */
    @Override
    public void onResume() {
        super.onResume();
        HLDS.log("ExplorerFragment", "onResume");
        setServerIdle(false);
    }

    /**
     * These two overrides give the base class this tab's normal and focused colors.
     */
    @Override
    protected int getNormalColor() {
        return kr.co.obbelix.disclink.platinum.R.color.Green600;
    }

    @Override
    protected int getFocusedColor() {
        return kr.co.obbelix.disclink.platinum.R.color.Green900;
    }

    /**
     * Reads the _data column of the first row; any failure, including a null cursor, is logged and
     * returns the empty string, which the list getters skip.
     */
    public String getPathFromUri(Context context, Uri uri) {
        String path = "";
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
        try {
            cursor.moveToNext();
            path = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
            cursor.close();
        } catch (Exception e) {
            HLDS.logError(e);
        }
        return path;
    }

    /**
     * Java does not check the cast to the type variable T, so any Throwable leaves here unwrapped
     * although none is declared; the RuntimeException return type only lets callers write throw.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * serverService is set only while connected; every caller checks it for null before use.
     */
    class DiscServiceConnection implements ServiceConnection {
        @Override
        public void onBindingDied(ComponentName name) {
            ExplorerFragment.this.serviceBound = false;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            HLDS.log("ExplorerFragment", "DiscLinkServerServiceConnection1");
            DiscLinkServerService.LocalBinder localBinder = (DiscLinkServerService.LocalBinder) binder;
            ExplorerFragment.this.serverService = localBinder.getService();
            ExplorerFragment.this.serviceBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            HLDS.log("ExplorerFragment", "DiscLinkServerServiceConnection2");
            ExplorerFragment.this.serviceBound = false;
            ExplorerFragment.this.serverService = null;
        }
    }

    /**
     * Draws the current folder, the top of treeStack.
     */
    class DiscListAdapter extends BaseAdapter {
        /**
         * A missing or empty stack is caught and reported as 0 rows.
         */
        @Override
        public int getCount() {
            int count = 0;
            try {
                ArrayList<Device> stack = ExplorerFragment.this.treeStack;
                count = stack.get(stack.size() - 1).children.size();
                // Phones get an empty trailing row so the last item is not hidden by the FAB.
                if (!ExplorerFragment.this.isTv) {
                    count++;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return count;
        }

        @Override
        public Object getItem(int position) {
            ArrayList<Device> stack = ExplorerFragment.this.treeStack;
            return stack.get(stack.size() - 1).children.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Rows past the last child are the blank trailing row: everything is hidden.
         */
        @Override
        public View getView(int position, View view, ViewGroup parent) {
            if (view == null) {
                view = ((LayoutInflater) ExplorerFragment.this.getActivity().getSystemService("layout_inflater"))
                        .inflate(kr.co.obbelix.disclink.platinum.R.layout.item_row_explorer, null);
            }
            CheckBox checkBox = (CheckBox) view.findViewById(kr.co.obbelix.disclink.platinum.R.id.checkbox_copy);
            TextView titleView = (TextView) view.findViewById(kr.co.obbelix.disclink.platinum.R.id.tvExplorerItemTitle);
            TextView infoView = (TextView) view.findViewById(kr.co.obbelix.disclink.platinum.R.id.tvExplorerItemInfo);
            ImageView iconView = (ImageView) view.findViewById(kr.co.obbelix.disclink.platinum.R.id.icon_explorer_item);
            ImageView overlayView = (ImageView) view.findViewById(kr.co.obbelix.disclink.platinum.R.id.icon_movie_override);
            overlayView.setVisibility(View.INVISIBLE);
            ArrayList<Device> stack = ExplorerFragment.this.treeStack;
            Device current = stack.get(stack.size() - 1);
            if (position >= current.children.size()) {
                titleView.setVisibility(View.INVISIBLE);
                infoView.setVisibility(View.INVISIBLE);
                iconView.setVisibility(View.INVISIBLE);
                overlayView.setVisibility(View.INVISIBLE);
                checkBox.setVisibility(View.INVISIBLE);
            } else {
                Device item = current.children.get(position);
                titleView.setVisibility(View.VISIBLE);
                infoView.setVisibility(View.VISIBLE);
                iconView.setVisibility(View.VISIBLE);
                if (item.isFile()) {
                    switch (Utils.getFileType(item.getName())) {
                        case 500:
                            iconView.setImageResource(kr.co.obbelix.disclink.platinum.R.drawable.discexplorer_icon_music2);
                            break;
                        case 501:
                            // Video and image icons are reset only when the recycled row shows a
                            // different name, so a thumbnail already placed for this same item is
                            // not replaced by the placeholder on rebind.
                            if (!titleView.getText().toString().equals(item.getName())) {
                                iconView.setImageResource(kr.co.obbelix.disclink.platinum.R.drawable.discexplorer_icon_video);
                            }
                            break;
                        case 502:
                            if (!titleView.getText().toString().equals(item.getName())) {
                                iconView.setImageResource(kr.co.obbelix.disclink.platinum.R.drawable.discexplorer_icon_image);
                            }
                            break;
                        case 503:
                        case 504:
                            iconView.setImageResource(kr.co.obbelix.disclink.platinum.R.drawable.discexplorer_icon_doc2);
                            break;
                        default:
                            break;
                    }
                } else {
                    iconView.setImageResource(kr.co.obbelix.disclink.platinum.R.drawable.discexplorer_icon_folder);
                    infoView.setText("");
                }
                titleView.setText(item.getName());
                if (item.isFile()) {
                    infoView.setText(Utils.formatSize(item.getSize()));
                }
                checkBox.setChecked(item.selected);
                // The listener is replaced on each bind so it always updates the item the row now
                // shows.
                checkBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View clicked) {
                        item.selected = checkBox.isChecked();
                        ExplorerFragment.this.updateDiscSelectAll();
                    }
                });
                if (!titleView.getText().equals("..")) {
                    checkBox.setVisibility(View.VISIBLE);
                } else {
                    checkBox.setVisibility(View.INVISIBLE);
                }
            }
            // The divider line is hidden on the blank trailing row only.
            if (!ExplorerFragment.this.isTv) {
                View bottomLine = view.findViewById(kr.co.obbelix.disclink.platinum.R.id.bottom_line_explorer_item);
                if (position == current.children.size()) {
                    bottomLine.setVisibility(View.INVISIBLE);
                } else {
                    bottomLine.setVisibility(View.VISIBLE);
                }
            }
            return view;
        }
    }

    /**
     * Draws storageItems; on phones it adds one blank row at the end, as DiscListAdapter does.
     */
    class FileListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            int size = ExplorerFragment.this.storageItems.size();
            return !ExplorerFragment.this.isTv ? size + 1 : size;
        }

        @Override
        public Object getItem(int position) {
            return ExplorerFragment.this.storageItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            if (convertView == null) {
                view = ((LayoutInflater) ExplorerFragment.this.getActivity().getSystemService("layout_inflater"))
                        .inflate(kr.co.obbelix.disclink.platinum.R.layout.item_row_explorer, null);
            } else {
                view = convertView;
            }
            CheckBox checkBox = (CheckBox) view.findViewById(kr.co.obbelix.disclink.platinum.R.id.checkbox_copy);
            TextView titleView = (TextView) view.findViewById(kr.co.obbelix.disclink.platinum.R.id.tvExplorerItemTitle);
            TextView infoView = (TextView) view.findViewById(kr.co.obbelix.disclink.platinum.R.id.tvExplorerItemInfo);
            ImageView iconView = (ImageView) view.findViewById(kr.co.obbelix.disclink.platinum.R.id.icon_explorer_item);
            ImageView overlayView = (ImageView) view.findViewById(kr.co.obbelix.disclink.platinum.R.id.icon_movie_override);
            overlayView.setVisibility(View.INVISIBLE);
            if (position < ExplorerFragment.this.storageItems.size()) {
                titleView.setVisibility(View.VISIBLE);
                infoView.setVisibility(View.VISIBLE);
                iconView.setVisibility(View.VISIBLE);
                MediaItem item = ExplorerFragment.this.storageItems.get(position);
                // USB device rows show the product name and cannot be checked.
                if (item.usbDevice != null) {
                    iconView.setImageResource(kr.co.obbelix.disclink.platinum.R.drawable.ic_external_storage);
                    titleView.setText(item.usbDevice.getProductName());
                    infoView.setText("");
                    checkBox.setVisibility(View.INVISIBLE);
                    return view;
                }
                // A row without a path is the '..' row at a storage root and cannot be checked.
                if (item.path == null) {
                    iconView.setImageResource(kr.co.obbelix.disclink.platinum.R.drawable.discexplorer_icon_folder);
                    titleView.setText("..");
                    infoView.setText("");
                    checkBox.setVisibility(View.INVISIBLE);
                    return view;
                }
                File file = new File(item.path);
                if (file.isDirectory()) {
                    iconView.setImageResource(kr.co.obbelix.disclink.platinum.R.drawable.discexplorer_icon_folder);
                    infoView.setText("");
                } else {
                    int fileType = Utils.getFileType(file.getName());
                    file.getAbsolutePath();
                    switch (fileType) {
                        case 500:
                            iconView.setImageResource(kr.co.obbelix.disclink.platinum.R.drawable.discexplorer_icon_music2);
                            break;
                        case 501:
                            if (!titleView.getText().toString().equals(file.getName())) {
                                iconView.setImageResource(kr.co.obbelix.disclink.platinum.R.drawable.discexplorer_icon_video);
                            }
                            break;
                        case 502:
                            if (!titleView.getText().toString().equals(file.getName())) {
                                iconView.setImageResource(kr.co.obbelix.disclink.platinum.R.drawable.discexplorer_icon_image);
                            }
                            break;
                        case 503:
                        case 504:
                            iconView.setImageResource(kr.co.obbelix.disclink.platinum.R.drawable.discexplorer_icon_doc2);
                            break;
                        default:
                            break;
                    }
                }
                if (!file.isDirectory()) {
                    infoView.setText(Utils.formatSize(file.length()));
                }
                titleView.setText(item.name);
                // Check boxes appear on every row except '..' and except on the volume list.
                if (!titleView.getText().equals("..") && !ExplorerFragment.this.inStorageRoot) {
                    checkBox.setVisibility(View.VISIBLE);
                } else {
                    checkBox.setVisibility(View.INVISIBLE);
                }
                checkBox.setChecked(item.checked);
                checkBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View clicked) {
                        item.checked = checkBox.isChecked();
                        ExplorerFragment.this.updateStorageSelectAll();
                    }
                });
                if (item.path.equals(ExplorerFragment.this.getActivity().getString(kr.co.obbelix.disclink.platinum.R.string.optical_disc_drive))) {
                    iconView.setImageResource(kr.co.obbelix.disclink.platinum.R.drawable.ic_optical_drive);
                } else if (ExplorerFragment.this.inStorageRoot) {
                    // On the volume list the title becomes the volume description from API 24;
                    // before that, row 0 is labelled device storage and other rows the external
                    // storage label with their position, e.g. position 2 gives that label followed
                    // by 2.
                    titleView.setText(Build.VERSION.SDK_INT >= 24 ? DocumentFileUtils.getVolumeDescription(ExplorerFragment.this.getContext(), item.name)
                            : position == 0 ? HLDS.getString2(kr.co.obbelix.disclink.platinum.R.string.device_storage)
                            : HLDS.getString2(kr.co.obbelix.disclink.platinum.R.string.ext_storage) + position);
                    iconView.setImageResource(Utils.isInternalStorage(item.path) ? kr.co.obbelix.disclink.platinum.R.drawable.ic_device_storage : kr.co.obbelix.disclink.platinum.R.drawable.ic_external_storage);
                }
                // Sizes are hidden on the volume list.
                infoView.setVisibility(ExplorerFragment.this.inStorageRoot ? View.INVISIBLE : View.VISIBLE);
            } else {
                titleView.setVisibility(View.INVISIBLE);
                infoView.setVisibility(View.INVISIBLE);
                iconView.setVisibility(View.INVISIBLE);
                overlayView.setVisibility(View.INVISIBLE);
                checkBox.setVisibility(View.INVISIBLE);
            }
            if (!ExplorerFragment.this.isTv) {
                View bottomLine = view.findViewById(kr.co.obbelix.disclink.platinum.R.id.bottom_line_explorer_item);
                if (position == ExplorerFragment.this.storageItems.size()) {
                    bottomLine.setVisibility(View.INVISIBLE);
                } else {
                    bottomLine.setVisibility(View.VISIBLE);
                }
            }
            return view;
        }
    }

    // Waits until key navigation has been idle for 500 ms, then asks for thumbnails.
    class ScrollIdleTimer extends Thread {
        /**
         * Written by reset on the UI thread and read by this thread; each 100 ms sleep subtracts
         * 100, so message 301 arrives about 500 ms after the last reset.
         */
        private int remainingMs = 500;

        public void reset() {
            remainingMs = 500;
        }

        @Override
        public void run() {
            while (remainingMs > 0) {
                try {
                    Thread.sleep(100L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                remainingMs -= 100;
            }
            ExplorerFragment.this.handler.sendEmptyMessage(301);
        }
    }

    /**
     * Asks whether to play the DVD and on yes checks region codes first.
     */
    public class DvdPlayDialog extends Dialog implements View.OnClickListener {
        Button yesButton;
        Button noButton;
        TextView titleView;
        TextView messageView;

        public DvdPlayDialog(Context context) {
            super(context);
            setCanceledOnTouchOutside(false);
            requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
            setContentView(kr.co.obbelix.disclink.platinum.R.layout.dialog_eject_request);
            getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            yesButton = (Button) findViewById(kr.co.obbelix.disclink.platinum.R.id.btnYes);
            noButton = (Button) findViewById(kr.co.obbelix.disclink.platinum.R.id.btnNo);
            yesButton.setOnClickListener(this);
            noButton.setOnClickListener(this);
            (titleView = (TextView) findViewById(kr.co.obbelix.disclink.platinum.R.id.tvEject_DialogTitle))
                    .setText(ExplorerFragment.this.getString(kr.co.obbelix.disclink.platinum.R.string.dialog_explorer_DVD_title));
            (messageView = (TextView) findViewById(kr.co.obbelix.disclink.platinum.R.id.tvEject_Text))
                    .setText(ExplorerFragment.this.getString(kr.co.obbelix.disclink.platinum.R.string.dialog_explorer_DVD_play));
        }

        /**
         * Builds a DeviceVariant named after the disc root, the one kind of item playDiscItem lets
         * through on a copy-protected disc.
         */
        private void playDvd() {
            DeviceVariant item = new DeviceVariant();
            item.setName(ExplorerFragment.this.discExplorer.getRoot().getName());
            ExplorerFragment.this.playDiscItem(item, false);
        }

        /**
         * Plays when the disc is not copy-protected or the drive already has a region set.
         */
        private void playIfRegionAllowed() {
            ExplorerFragment fragment = ExplorerFragment.this;
            if (!fragment.copyProtected || fragment.regionCodeManager.isRegionSet()) {
                playDvd();
            }
        }

        /**
         * Plays when the read succeeds, the drive region is not -1, and every bit of the disc
         * region is already in the drive region. Example: drive 5 (binary 101) with disc 4 (binary
         * 100) gives 5 | 4 = 5 and plays; disc 2 gives 7, which differs from 5, and opens the
         * region dialog. A failed read is logged and nothing plays.
         */
        @Override
        public void onClick(View view) {
            if (view.getId() == kr.co.obbelix.disclink.platinum.R.id.btnYes) {
                RegionResult result = ExplorerFragment.this.regionCodeManager.readRegion();
                if (result.success) {
                    int driveRegion = result.driveRegion;
                    if (driveRegion == (result.discRegion | driveRegion) && driveRegion != -1) {
                        playIfRegionAllowed();
                    } else {
                        new RegionSelectDialog(result).show();
                    }
                } else {
                    HLDS.log("ExplorerFragment", "error " + result.errorCode);
                }
            }
            dismiss();
        }

        @Override
        public void show() {
            super.show();
            yesButton.setBackground(Utils.getButtonBackground(ExplorerFragment.this.getContainerActivity()));
            noButton.setBackground(Utils.getButtonBackground(ExplorerFragment.this.getContainerActivity()));
        }

        /**
         * Lists the six regions and writes the chosen one to the drive through regionCodeManager.
         */
        class RegionSelectDialog extends Dialog {
            private Button okButton;
            private int selectedRegion = -1;
            private ArrayList<String> regionNames = new ArrayList<>();
            private RegionResult regionResult;

            public RegionSelectDialog(RegionResult result) {
                super(ExplorerFragment.this.getActivity());
                regionResult = result;
                setCanceledOnTouchOutside(false);
                requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
                setContentView(kr.co.obbelix.disclink.platinum.R.layout.dialog_choose_region_code);
            }

            /**
             * The list and title are filled here because the content view exists only after
             * setContentView in the constructor.
             */
            @Override
            protected void onCreate(Bundle bundle) {
                super.onCreate(bundle);
                regionNames.add(HLDS.getString2(kr.co.obbelix.disclink.platinum.R.string.region1));
                regionNames.add(HLDS.getString2(kr.co.obbelix.disclink.platinum.R.string.region2));
                regionNames.add(HLDS.getString2(kr.co.obbelix.disclink.platinum.R.string.region3));
                regionNames.add(HLDS.getString2(kr.co.obbelix.disclink.platinum.R.string.region4));
                regionNames.add(HLDS.getString2(kr.co.obbelix.disclink.platinum.R.string.region5));
                regionNames.add(HLDS.getString2(kr.co.obbelix.disclink.platinum.R.string.region6));
                // The remaining change count from the read result is appended to the title.
                String title = HLDS.getString2(kr.co.obbelix.disclink.platinum.R.string.select_region_code) + regionResult.remainingChanges;
                ((TextView) findViewById(kr.co.obbelix.disclink.platinum.R.id.tvTitle)).setText(title);
                ListView regionList = (ListView) findViewById(kr.co.obbelix.disclink.platinum.R.id.listViewRegionSelect);
                regionList.setAdapter(new ArrayAdapter<>(ExplorerFragment.this.getActivity(), android.R.layout.simple_list_item_1, regionNames));
                regionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Only picks the region; OK writes it, once (each write uses up one of the drive's changes).
                        RegionSelectDialog.this.selectedRegion = position + 1;
                    }
                });
                (okButton = (Button) findViewById(kr.co.obbelix.disclink.platinum.R.id.btnRegionOK))
                        .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        HLDS.log("ExplorerFragment", "position " + RegionSelectDialog.this.selectedRegion);
                        // selectedRegion starts at -1, so OK without a pick just closes the
                        // dialog.
                        if (RegionSelectDialog.this.selectedRegion >= 0) {
                            androidx.fragment.app.FragmentActivity activity;
                            if (ExplorerFragment.this.regionCodeManager != null) {
                                // Clears the chosen region's bit in the low eight bits: region 1
                                // gives 254 (binary 11111110), and region 3 gives 251 (binary
                                // 11111011).
                                int regionMask = ~(1 << (RegionSelectDialog.this.selectedRegion - 1)) & 0xff;
                                if (ExplorerFragment.this.regionCodeManager.writeRegion(regionMask).success) {
                                    HLDS.log("ExplorerFragment", "Dialog Setting Region Code is " + regionMask);
                                    DvdPlayDialog.this.playIfRegionAllowed();
                                } else {
                                    activity = ExplorerFragment.this.getActivity();
                                    Toast.makeText(activity, kr.co.obbelix.disclink.platinum.R.string.unknown_error_occured, Toast.LENGTH_SHORT)
                                            .show();
                                }
                            } else {
                                activity = ExplorerFragment.this.getActivity();
                                Toast.makeText(activity, kr.co.obbelix.disclink.platinum.R.string.unknown_error_occured, Toast.LENGTH_SHORT)
                                        .show();
                            }
                        }
                        RegionSelectDialog.this.dismiss();
                    }
                });
            }

            @Override
            public void show() {
                super.show();
                okButton.setBackground(Utils.getButtonBackground(ExplorerFragment.this.getContainerActivity()));
            }
        }
    }

    /**
     * Every message goes through all three sub-handlers in turn, so one code can act in more than
     * one of them.
     */
    public class UiHandler extends Handler {
        /**
         * Handles view work posted by this class: dialogs, list refreshes and titles.
         */
        private void handleUiMessage(Message message) {
            int what = message.what;
            // 105 is also a thumbnail result code, so the app chooser is dismissed on each such
            // message too.
            if (what == 105) {
                if (ExplorerFragment.this.getAppChooserDialog() != null) {
                    ExplorerFragment.this.appChooserDialog.dismiss();
                }
            } else if (what == 106) {
                // Deletion finished: the current adapter redraws and a snackbar names the deleted
                // item passed in obj.
                if (ExplorerFragment.this.getProgressDialog() != null) {
                    ExplorerFragment.this.progressDialog.dismiss();
                }
                ((BaseAdapter) ExplorerFragment.this.listView.getAdapter()).notifyDataSetChanged();
                String deletedName = (String) message.obj;
                String text = ExplorerFragment.this.getString(kr.co.obbelix.disclink.platinum.R.string.common_deleted) + " : " + deletedName;
                Snackbar.make(ExplorerFragment.this.rootView, text, Snackbar.LENGTH_LONG)
                        .setAction(kr.co.obbelix.disclink.platinum.R.string.common_ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {}
                }).show();
            } else if (what == 300 || what == 301) {
                // 300 follows loadCategory's row update and 301 the scroll idle timer; both end
                // with a thumbnail pass, and only 300 redraws and closes the progress dialog.
                if (what == 300) {
                    if (ExplorerFragment.this.adapter != null) {
                        ExplorerFragment.this.adapter.notifyDataSetChanged();
                    }
                    if (ExplorerFragment.this.getProgressDialog() != null) {
                        ExplorerFragment.this.progressDialog.dismiss();
                    }
                }
                ExplorerFragment.this.loadThumbnails();
            } else {
                switch (what) {
                    // Shows the disc list, or defers it when no list view exists yet; then a
                    // playback flag set on the activity stops the HLDS service, and otherwise a
                    // DVD is checked for playback.
                    case 1000:
                        if (ExplorerFragment.this.listView == null) {
                            ExplorerFragment.this.pendingRefresh = true;
                        } else {
                            ExplorerFragment.this.showDiscList();
                        }
                        if (ExplorerFragment.this.getContainerActivity() != null) {
                            if (ExplorerFragment.this.getContainerActivity().isPlaying()) {
                                ExplorerFragment.this.getContainerActivity().clearPlayingFlag();
                                ExplorerFragment.this.stopHldsService();
                                return;
                            }
                            ExplorerFragment.this.checkDvdVideo();
                        }
                        return;
                    case 1001:
                        ExplorerFragment.this.initViews();
                        return;
                    case 1002:
                        String title = (String) message.obj;
                        ExplorerFragment.this.titleText.setText(title);
                        return;
                    default:
                        return;
                }
            }
        }

        /**
         * Runs first for every message, which also creates the copy dialog on first use while
         * attached.
         */
        private void handleCopyMessage(Message message) {
            // a copy thread may still report after the fragment has left its activity
            if (ExplorerFragment.this.getCopyDialog() == null || ExplorerFragment.this.getActivity() == null) {
                return;
            }
            int what = message.what;
            // 201 closes the dialog without changing copyState.
            if (what == 201) {
                ExplorerFragment.this.copyDialog.dismiss();
                HLDS.log("ExplorerFragment", "error read header");
                return;
            }
            switch (what) {
                // Starts the progress view: the button reads cancel, the progress bar runs from 0
                // to 10,000, copiedBytes resets, and the summary is recounted from the selection.
                case 101:
                    ExplorerFragment.this.copyState = 101;
                    ExplorerFragment.this.copyDialog.showProgress(true);
                    ExplorerFragment.this.copyDialog.headerView.setText(ExplorerFragment.this.getString(kr.co.obbelix.disclink.platinum.R.string.explorer_file_copy));
                    ExplorerFragment.this.copyDialog.actionButton.setText(kr.co.obbelix.disclink.platinum.R.string.common_cancel);
                    ExplorerFragment.this.copyDialog.readProgressBar.setVisibility(View.GONE);
                    ExplorerFragment.this.copyDialog.copyProgressBar.setVisibility(View.VISIBLE);
                    ExplorerFragment.this.copyDialog.screenOnView.setVisibility(View.VISIBLE);
                    ExplorerFragment.this.copyDialog.summaryView.setText(ExplorerFragment.this.getSelectionSummary(false));
                    ExplorerFragment.this.copiedBytes = 0L;
                    ExplorerFragment.this.copyDialog.copyProgressBar.setProgress(0);
                    ExplorerFragment.this.copyDialog.copyProgressBar.setMax(10000);
                    break;
                case 102:
                    ExplorerFragment.this.copyState = 102;
                    // copiedBytes grows by the byte count in arg1, and progress is its share of
                    // totalCopySize scaled to 10,000: 2.5 MB of 10 MB gives 2500.
                    ExplorerFragment.this.copiedBytes += (long) message.arg1;
                    ExplorerFragment.this.copyDialog.progress =
                            (int) ((double) ExplorerFragment.this.copiedBytes / ExplorerFragment.this.totalCopySize * 10000.0);
                    CopyProgressDialog dialog = ExplorerFragment.this.copyDialog;
                    ProgressBar progressBar = dialog.copyProgressBar;
                    if (progressBar != null) {
                        progressBar.setProgress(dialog.progress);
                        ExplorerFragment.this.copyDialog.detailView.setText(Utils.formatSize(ExplorerFragment.this.copiedBytes)
                                + "/" + Utils.formatSize(ExplorerFragment.this.totalCopySize));
                    }
                    break;
                case 103:
                    ExplorerFragment.this.copyState = 103;
                    // The bar is filled to its maximum even when fewer bytes were reported than
                    // counted.
                    int max = ExplorerFragment.this.copyDialog.copyProgressBar.getMax();
                    ExplorerFragment.this.copyDialog.copyProgressBar.setProgress(max);
                    // A copy that failed on the way is not shown as completed.
                    ExplorerFragment.this.copyDialog.headerView.setText(ExplorerFragment.this.copyFailed
                            ? kr.co.obbelix.disclink.platinum.R.string.unknown_error_occured
                            : kr.co.obbelix.disclink.platinum.R.string.explorer_file_copy_completed);
                    ExplorerFragment.this.copyDialog.actionButton.setText(kr.co.obbelix.disclink.platinum.R.string.common_ok);
                    ExplorerFragment.this.copyDialog.screenOnView.setVisibility(View.GONE);
                    // The result of this call is not used.
                    Utils.isExternalStorage(ExplorerFragment.this.copyTargetPath);
                    ExplorerFragment.this.clearSelection();
                    ExplorerFragment.this.updateNotification();
                    break;
                // 104 closes the dialog; the copy starters send it when the selection does not fit
                // the free space.
                case 104:
                    ExplorerFragment.this.copyState = 104;
                    ExplorerFragment.this.copyDialog.dismiss();
                    break;
                default:
                    break;
            }
        }

        /**
         * Applies ThumbnailTask results to still-visible rows; messages without a task, or
         * arriving after the list or adapter is gone, are ignored.
         */
        private void handleThumbnailMessage(Message message) {
            Object obj = message.obj;
            if (obj == null) {
                return;
            }
            if (!(obj instanceof ThumbnailTask)) {
                return;
            }
            if (ExplorerFragment.this.listView == null) {
                return;
            }
            if (ExplorerFragment.this.listView.getAdapter() == null) {
                return;
            }
            ThumbnailTask task = (ThumbnailTask) message.obj;
            int position;
            if (task != null) {
                position = task.position;
            } else {
                position = 0;
            }
            if (ExplorerFragment.this.listView.getAdapter() instanceof DiscListAdapter) {
                int messageType = message.what;
                if (messageType == 105 || messageType == 600 || messageType == 501 || messageType == 502) {
                    // Drops results that belong to a folder which is no longer shown.
                    String cachePath = ExplorerFragment.this.getCachePath();
                    String path = task.path;
                    String dir = path.substring(0, path.lastIndexOf("/") + 1);
                    if (!dir.equals(cachePath) && !dir.equals(ExplorerFragment.this.getImageCachePath())) {
                        task.iconView.clearAnimation();
                        return;
                    }
                }
            }
            int what = message.what;
            Bitmap bitmap;
            if (what != 105) {
                // For 501 the placeholder icon is swapped for the movie icon and the thumbnail
                // drawn beside it, but only while the row is on screen.
                if (what == 501) {
                    if (ExplorerFragment.this.listView.getFirstVisiblePosition() <= position
                            && position <= ExplorerFragment.this.listView.getLastVisiblePosition()) {
                        task.iconView.clearAnimation();
                        task.iconView.setVisibility(View.INVISIBLE);
                        if (task.bitmap != null) {
                            task.iconView.setImageResource(kr.co.obbelix.disclink.platinum.R.drawable.discexplorer_icon_movie0);
                            task.iconView.setVisibility(View.VISIBLE);
                            task.imageView.setImageBitmap(task.bitmap);
                            return;
                        }
                    }
                    return;
                }
                // For 502 and 105 the placeholder icon is hidden and the bitmap drawn; 502 only
                // while the row is on screen, and any other code stops here.
                if (what != 502 || ExplorerFragment.this.listView.getFirstVisiblePosition() > position
                        || position > ExplorerFragment.this.listView.getLastVisiblePosition()) {
                    return;
                }
                task.iconView.clearAnimation();
                task.iconView.setVisibility(View.INVISIBLE);
                bitmap = task.bitmap;
                if (bitmap == null) {
                    return;
                }
            } else {
                task.iconView.clearAnimation();
                task.iconView.setVisibility(View.INVISIBLE);
                bitmap = task.bitmap;
                if (bitmap == null) {
                    return;
                }
            }
            task.imageView.setImageBitmap(bitmap);
        }

        /**
         * Order matters: the copy handler runs first and creates the copy dialog, then UI work,
         * then thumbnails.
         */
        @Override
        public void handleMessage(Message message) {
            handleCopyMessage(message);
            handleUiMessage(message);
            handleThumbnailMessage(message);
        }
    }

    /**
     * Copy progress dialog whose texts and progress are also mirrored into the notification.
     */
    class CopyProgressDialog extends Dialog {
        TextView headerView;
        TextView summaryView;
        TextView detailView;
        ProgressBar readProgressBar;
        ProgressBar copyProgressBar;
        View screenOnView;
        Button actionButton;
        int progress;
        NotificationUpdater notifyThread = null;

        /**
         * The views are bound in onCreate, which runs on first show, so showProgress must come
         * before any field is read.
         */
        public CopyProgressDialog() {
            super(ExplorerFragment.this.getActivity());
            setCanceledOnTouchOutside(false);
            requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
            setContentView(kr.co.obbelix.disclink.platinum.R.layout.dialog_explorer_read_progress);
        }

        /**
         * Shows the dialog, resets the button to OK and starts a NotificationUpdater; message 101
         * sets the button to cancel right after.
         */
        public void showProgress(boolean copying) {
            super.show();
            actionButton.setText(kr.co.obbelix.disclink.platinum.R.string.common_ok);
            actionButton.setVisibility(View.VISIBLE);
            actionButton.setBackground(Utils.getButtonBackground(ExplorerFragment.this.getContainerActivity()));
            (notifyThread = new NotificationUpdater()).start();
            ExplorerFragment.this.updateNotification();
        }

        /**
         * Back does not close the dialog while copying; a toast asks the user to wait.
         */
        @Override
        public void onBackPressed() {
            Toast.makeText(ExplorerFragment.this.getActivity(), ExplorerFragment.this.getString(kr.co.obbelix.disclink.platinum.R.string.explorer_wait_copy), Toast.LENGTH_LONG).show();
        }

        /**
         * The button's text decides its meaning: while it reads cancel the copy is being stopped,
         * otherwise it just closes.
         */
        @Override
        protected void onCreate(Bundle bundle) {
            super.onCreate(bundle);
            getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            screenOnView = findViewById(kr.co.obbelix.disclink.platinum.R.id.dialog_explorer_view_screen_on);
            headerView = (TextView) findViewById(kr.co.obbelix.disclink.platinum.R.id.readDialog_dialog_title);
            summaryView = (TextView) findViewById(kr.co.obbelix.disclink.platinum.R.id.readDialog_title);
            detailView = (TextView) findViewById(kr.co.obbelix.disclink.platinum.R.id.readDialog_detailText);
            readProgressBar = (ProgressBar) findViewById(kr.co.obbelix.disclink.platinum.R.id.readDialog_progressBar);
            copyProgressBar = (ProgressBar) findViewById(kr.co.obbelix.disclink.platinum.R.id.readDialog_fileCopy_progress);
            (actionButton = (Button) findViewById(kr.co.obbelix.disclink.platinum.R.id.btnDialogExplorerOK))
                    .setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Pressing cancel clears DiscExplorer.active before closing; either way the
                    // dialog closes, thumbnails reload now that copyState no longer blocks them,
                    // and the notification is removed.
                    if (CopyProgressDialog.this.actionButton.getText().toString()
                            .equals(ExplorerFragment.this.getString(kr.co.obbelix.disclink.platinum.R.string.common_cancel))) {
                        DiscExplorer.active = false;
                    }
                    CopyProgressDialog.this.dismiss();
                    CopyProgressDialog.this.detailView.setText("");
                    CopyProgressDialog.this.actionButton.setVisibility(View.GONE);
                    ExplorerFragment.this.loadThumbnails();
                    ExplorerFragment.this.notificationManager.cancel(1234);
                }
            });
        }

        // Refreshes the copy notification every half second while the dialog is shown.
        private class NotificationUpdater extends Thread {
            /**
             * The loop ends once the dialog is dismissed, and only the copying state (102)
             * triggers an update.
             */
            @Override
            public void run() {
                while (CopyProgressDialog.this.isShowing()) {
                    if (ExplorerFragment.this.copyState == 102) {
                        ExplorerFragment.this.updateNotification();
                    }
                    try {
                        Thread.sleep(500L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
