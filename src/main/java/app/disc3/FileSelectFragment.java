/*
 * Lets the user browse storage volumes and folders, either as plain File paths or as DocumentFile
 * trees, and sends the result back to the screen that opened it as events on the BusProvider bus.
 * The "ActivityFrom" argument decides the start folder, which entries each folder lists, which
 * checkboxes show and what the OK button posts. Navigation state lives in currentPath and
 * currentDocument: a null currentPath shows the volume list, refreshList fills items from the file
 * system, and openDocument and openTreeUri fill it from document trees, while FileListAdapter
 * draws items. Storage access requests use request code 5001, and their answers come back through
 * a listener that onCreateView registers on ContainerActivity and onDestroy removes.
 */
package app.disc3;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import bus.BusProvider;
import app.cache.BurnTrackList;
import app.callback.ActionCallback;
import app.callback.DocumentFileUtils;
import app.callback.ThumbnailLoader;
import app.callback.ThumbnailTask;
import app.dialog.ReadErrorDialog;
import app.model.AlbumImageEvent;
import app.model.AudioCdFileEvent;
import app.model.BurnItem;
import app.model.BurnerPathEvent;
import app.model.ExplorerFileEvent;
import app.model.MediaItem;

import androidx.documentfile.provider.DocumentFile;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import kr.co.obbelix.disclink.platinum.HLDS;
import kr.co.obbelix.disclink.platinum.R;
import kr.co.obbelix.disclink.platinum.activity.ContainerActivity;
import kr.co.obbelix.disclink.platinum.util.Utils;

public class FileSelectFragment extends androidx.fragment.app.DialogFragment {

	/**
	 * Rows behind the adapter. Every navigation method clears and refills this list, and a row's
	 * index equals its adapter position, which the click handlers and ThumbnailHandler use to look
	 * rows up.
	 */
	ArrayList<MediaItem> items;

	View rootView;
	private FileListAdapter adapter;
	/**
	 * Caller tag from the arguments; every branch compares it against literal caller names. When
	 * it matches none of them, OK only dismisses and refreshList adds nothing but the ".." row.
	 */
	String activityFrom = "";
	/**
	 * Null means the volume list is showing. Otherwise it holds a file system path, except after
	 * openTreeUri, which stores a tree URI string here.
	 */
	String currentPath = null;
	/**
	 * Filled only when the ActivityFrom argument is present, and loadStorageRoots leaves it null
	 * for callers it does not name.
	 */
	List<String> storageRoots = null;
	TextView pathView;
	TextView titleView;
	CheckBox selectAllCheckBox;
	/**
	 * Set only by openDocument. While it is non-null, OK posts it for the Explorer and ripper
	 * callers in place of currentPath.
	 */
	DocumentFile currentDocument = null;
	boolean isTv = false;
	ContainerActivity containerActivity;

	/**
	 * Read once, in onCreateView, to scroll the list before the first refresh. The later updates
	 * made by the add methods do not scroll the list.
	 */
	int selectedIndex = 0;
	ArrayList<BurnItem> selectedTracks;
	/**
	 * Created with the no-argument Handler constructor, so it handles thumbnail results on the
	 * looper of the thread that creates the fragment.
	 */
	ThumbnailHandler thumbnailHandler = new ThumbnailHandler();
	private ListView listView;
	/**
	 * True while the volume list is showing and false while a path is listed.
	 */
	boolean isRootLevel = false;
	ContainerActivity.ActivityResultListener activityResultListener;
	/**
	 * Volume path picked just before an access request. The 5001 result listener uses it to store
	 * the granted URI and to ask again, and openDocument uses it to look up the saved tree URI.
	 */
	String pendingPath; // 사용자가 선택한 경로

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Selects the TV layout and, further down, the extra focused and default selector states.
		isTv = Utils.isTv(getActivity());

		try {
			// If the host is a different activity, the cast throws and containerActivity stays
			// null; onResume checks for that.
			containerActivity = (ContainerActivity) getActivity();
		} catch(Exception ex) {
			containerActivity = null;
		}

		this.rootView = inflater.inflate(isTv ? R.layout.fragment_file_select_list_tv : R.layout.fragment_file_select_list, container, false);
		selectAllCheckBox = rootView.findViewById(R.id.checkbox_all_file_select);

		pathView = (TextView) rootView.findViewById(R.id.tvExplorerSubListDetailTitle);
		titleView = (TextView) rootView.findViewById(R.id.tvExplorerSubLisTitle);

		Bundle bundle = getArguments();

		// Both factory methods always set ActivityFrom, so fragments built through them always
		// take this branch.
		if (bundle.containsKey("ActivityFrom")) {
			activityFrom = bundle.getString("ActivityFrom");
			storageRoots = loadStorageRoots();
		}

		if (activityFrom.equals("ExplorerFragment")
				|| activityFrom.equals("BurnerDataBackupFragment")) {
			if (storageRoots != null) {
				currentPath = null; // navigate through roots first
			}
			else {
				// Used only when no list of storage roots exists: the listing then starts directly
				// at primary external storage.
				currentPath = Environment.getExternalStorageDirectory().toString();
			}
		}
		else if (activityFrom.equals("AudioCDRipperFragment")) {
			String inductionpath = bundle.getString("path");
			if (inductionpath == null) {
				currentPath = null; // navigate through roots first
			}
			else {
				// Drops the last character, for example "/storage/emulated/0/Music/" becomes
				// "/storage/emulated/0/Music". This matches the "/" that OK appends when it posts
				// a path back to this caller.
				inductionpath = inductionpath.substring(0, inductionpath.length() - 1);

				if (Utils.isValidPath(inductionpath)) {
					currentPath = inductionpath;
				} else {
					currentPath = null;
				}
			}
		}
		else {
			// Other callers, such as the burner and album screens, start in the app's default
			// directory under primary storage. refreshList creates that directory if it is
			// missing.
			currentPath = Environment.getExternalStorageDirectory()
					+ getString(R.string.default_directory);
		}

		items = new ArrayList<MediaItem>();
		selectedTracks = new ArrayList<BurnItem>();
		adapter = new FileListAdapter();

		listView = (ListView) rootView.findViewById(R.id.myExplorerListView);
		listView.setAdapter(adapter);
		listView.setFastScrollEnabled(true);
		// Runs while items is still empty, so this scrolls to selectedIndex as it stands before
		// any refresh.
		listView.setSelectionFromTop(selectedIndex, 0);

		// Every device gets a pressed highlight. TV adds the same colour for focus plus a lighter
		// default colour, so D-pad focus stays visible.
		StateListDrawable stateDrawable = new StateListDrawable();
		ColorDrawable pressedColor = new ColorDrawable(getResources().getColor(R.color.Green100));
		stateDrawable.addState(new int[]{android.R.attr.state_pressed}, pressedColor);
		if (isTv) {
			stateDrawable.addState(new int[]{android.R.attr.state_focused}, pressedColor);
			stateDrawable.addState(new int[]{}, new ColorDrawable(getResources().getColor(R.color.Green50)));
		}
		listView.setSelector(stateDrawable);

		// A long press toggles the check on any row, including folders and "..". Returning true
		// consumes the event, so the normal click does not also fire.
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				items.get(position).toggle();
				adapter.notifyDataSetChanged();
				return true;
			}
		});

		/**
		 * Passed to DocumentFileUtils; shows the storage list again.
		 */
		final ActionCallback callback = new ActionCallback() {
			@Override
			public void onAction() {
				currentPath = null;
				refreshList();
			}
		};

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				selectAllCheckBox.setChecked(false); // 다른 파일 또는 폴더 선택시 전체 선택 버튼 해제
				MediaItem item = items.get(i);

				// Volume list. On Android 10 external paths, and on Android 11 and later USB
				// volumes, ask for tree access. If a URI comes back, the tree opens at once; if it
				// is null, the click ends here and the 5001 result listener handles the answer.
				// When none of these tests match, control falls through and the volume opens as a
				// plain folder below.
				if (currentPath == null) {
					//
					// This is the volume selection area.
					//
					if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
						// Android 10: external volumes go through the document API
						if (item.path != null && Utils.isExternalStorage(item.path)) {
							pendingPath = item.path;

							Uri uri = DocumentFileUtils.requestTreeAccess(getActivity(), item.path, 5001, callback);
							if (uri != null) {
								openTreeUri(uri);
							}
							return;
						}
					} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
						// Android 11 and later: tree access for the selected volume
						if (item.path != null && getActivity() != null && DocumentFileUtils.isUsbVolume(getActivity(), item.name)) {
							pendingPath = item.path;

							Uri uri = DocumentFileUtils.requestTreeAccess(getActivity(), item.path, 5001, callback);
							if (uri != null) {
								openTreeUri(uri);
							}
							return;
						}
					} else {
						// Older versions: ask for access to an external volume that needs it
						if (Utils.isExternalStorage(item.path)) {
							if (DocumentFileUtils.needsWritePermission(getActivity(), item.path)) {
								pendingPath = item.path;
								File f = new File(item.path);
								DocumentFileUtils.requestVolumeAccess(getActivity(), f, 5001, callback);
							}
						}
					}
				}

				// A ".." row at a storage root or tree root carries neither a path nor a document,
				// so tapping it leads back to the volume list.
				if (item.path == null && item.documentFile == null) {
					// ..
					currentPath = null;
					refreshList();
					return;
				}

				if (item.documentFile != null) {
					//
					// Document file: open it if it is a readable folder
					//
					if (!item.documentFile.exists()) {
						ReadErrorDialog readErrorDialog = new ReadErrorDialog(getActivity(), new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								currentPath = null;
								refreshList();
							}
						});
						readErrorDialog.setErrorTitle(HLDS.getString2(R.string.dialog_explorer_reading_files));
						readErrorDialog.setErrorText(HLDS.getString2(R.string.unknown_error));
						readErrorDialog.show();
						return;
					}

					if (item.documentFile.isDirectory()) {
						//
						// Folder: load its contents into the list
						//
						openDocument(item.documentFile);
						return;
					} else {
						// The album screen ignores taps on document files. For other callers, a
						// document file falls through to the check toggle below.
						if (activityFrom.equals("AlbumCreateDialog")) {
							return;
						}
					}
				} else {
					// Plain path: a folder becomes the new currentPath. The album screen takes a
					// tapped file straight away as an AlbumImageEvent and closes; for anyone else
					// the file's check is toggled.
					File f = new File(item.path);
					if (f.isDirectory()) {
						currentPath = item.path;
						refreshList();
						return;
					} else if (activityFrom.equals("AlbumCreateDialog")) {
						String path = currentPath;
						AlbumImageEvent future = new AlbumImageEvent(item.path);
						BusProvider.getInstance().post(future);

						dismiss();
						return;
					}
				}
				// Reached only for files, never for folders, so only files toggle on a plain tap.
				item.toggle();
				adapter.notifyDataSetChanged();
			}
		});

        // Shown for every caller, because OK and Cancel are the only way to leave the dialog.
        LinearLayout buttonContainer = (LinearLayout) rootView.findViewById(R.id.layout_explorer_buttons);
        buttonContainer.setVisibility(View.VISIBLE);


		Button btnOK = (Button) rootView.findViewById(R.id.btnExplorerOK);
		btnOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

                // Posts the whole items list, ".." and unchecked rows included, with each row's
                // checked flag as it stands.
                if (activityFrom.equals("BurnerDataBackupFragment")) {
					BusProvider.getInstance().post(items);

				} else if (activityFrom.equals("BurnerFragment")) {

					// Builds a BurnItem for each checked regular file. Checked folders and files
					// that yield no track are skipped.
					for (int idx = 0; idx < items.size(); idx++) {
						MediaItem item = items.get(idx);
						if (!item.checked) {
							continue;
						}

						if (item.documentFile != null) {  // document file
							if (!item.documentFile.isFile()) {
								continue;
							}

							if (createTrackFromDocument(item.documentFile) != null) {
								selectedTracks.add(createTrackFromDocument(item.documentFile));
							}
						} else { // (raw) file
							String selectedPath = item.path;
							File file = new File(selectedPath);
							if (!file.isFile()) continue;
							if (createTrackFromPath(selectedPath) != null) {
								selectedTracks.add(createTrackFromPath(selectedPath));
							}
						}
					}
					// The collected tracks go to BurnTrackList before the bus hears true, so
					// subscribers see the list already updated.
					BurnTrackList.getInstance(getActivity()).addTracks(selectedTracks);
					// Posting true signals that the checked tracks were added to BurnTrackList.
					BusProvider.getInstance().post(true);

				} else {
                    // These callers get the current folder, not the checked rows: the opened
                    // document if there is one, otherwise currentPath with "/" appended. The
                    // ripper receives a bare String, while Explorer receives it wrapped in
                    // BurnerPathEvent.
                    DocumentFile selectedDocument = currentDocument;
                    if (activityFrom.equals("AudioCDRipperFragment")) {
                        if (selectedDocument != null) {
                            AudioCdFileEvent future = new AudioCdFileEvent(currentDocument);
                            BusProvider.getInstance().post(future);


                        } else { // (raw) file
                            String selectedPath = currentPath + "/";

                            BusProvider.getInstance().post(selectedPath);
                        }
                    }else if(activityFrom.equals("ExplorerFragment")){
                        if (selectedDocument != null) {
                            //
                            // Document file mode: return the document file
                            //
                            ExplorerFileEvent future = new ExplorerFileEvent(currentDocument);
                            BusProvider.getInstance().post(future);


                        } else {
                            String selectedPath = currentPath + "/";
                            BusProvider.getInstance().post(new BurnerPathEvent(selectedPath));
                        }
                    }
                }

                // Every branch ends here, including callers that match no branch above, so OK
                // always closes the dialog.
                dismiss();
            }
        });

        // Cancel closes without posting anything, so the caller gets no event.
        Button btnCancel = (Button) rootView.findViewById(R.id.btnExplorerCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

		// Select-all exists only for the two burner callers. For BurnerFragment, addBurnerFiles
		// may hide it again in folders with no matching files.
		if (activityFrom.equals("BurnerDataBackupFragment") ||
				activityFrom.equals("BurnerFragment")) {
			selectAllCheckBox.setVisibility(View.VISIBLE);

			selectAllCheckBox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					boolean allSelect = ((CheckBox)v).isChecked();
					for (int idx = 0; idx < items.size(); idx++) {
						MediaItem item = items.get(idx);
						// The ".." row is left alone. Folders do get checked here, but
						// BurnerFragment's OK skips them later.
						if (item.name.equals("..")) {
							// skip ..
						} else {
							item.checked = allSelect;
						}
					}
					adapter.notifyDataSetChanged();
				}
			});
		}
        // First fill before the dialog shows. When currentPath is null, this is the volume list.
        selectedTracks.clear();
        refreshList();
        listView.requestFocus();

        // ContainerActivity passes activity results to this listener, and only request code 5001,
        // used by the access requests above, is handled.
        activityResultListener = new ContainerActivity.ActivityResultListener() {
            @Override
            public void onListenerResult(int requestCode, int resultCode, Intent data) {
                if (requestCode == 5001) {
                    // Response from the Android picker for mounted storage
                    if (resultCode == Activity.RESULT_OK) {
                        if (data == null) {
                            return;
                        }
                        Uri fullUri = data.getData();
                        // A tree below the volume root is refused: a toast appears and access is
                        // requested again for the same pendingPath.
                        if (!DocumentFileUtils.isVolumeRootUri(fullUri)) {
                            Toast.makeText(getActivity(), "You should choose top level storage.", Toast.LENGTH_LONG).show();

                            ActionCallback callback = new ActionCallback() {

                                @Override
                                public void onAction() {
                                    currentPath = null;
                                    refreshList();
                                }
                            };

                            File f = new File(pendingPath);
                            DocumentFileUtils.requestVolumeAccess(getActivity(), f,
                                    5001, callback);

                            return;
                        }

                        // Stores the URI against pendingPath, which openDocument later reads, and
                        // then keeps the grant across restarts. The mask passes on only the read
                        // and write flags, the only ones takePersistableUriPermission accepts.
                        DocumentFileUtils.persistWritableUri(getActivity(), pendingPath, fullUri);

                        // Grant permission for SAF usage.
                        int takeFlags = data.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION |
                                Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        getActivity().getContentResolver().takePersistableUriPermission(fullUri,
                                takeFlags);

                        // currentPath is not changed here, so the list is redrawn from where it
                        // already was.
                        refreshList();
                    } else if (resultCode == Activity.RESULT_CANCELED) {
                        if (activityFrom.equals("ExplorerFragment")
                                || activityFrom.equals("AudioCDRipperFragment")) {
                            if (containerActivity != null) {
                                ReadErrorDialog readErrorDialog = new ReadErrorDialog(containerActivity, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        currentPath = null;
                                        refreshList();
                                    }
                                });
                                readErrorDialog.setErrorTitle(HLDS.getString2(R.string.ext_storage_title));
                                readErrorDialog.setErrorText(HLDS.getString2(R.string.ext_storage_not_support));
                                readErrorDialog.show();
                            }
                        }
                    }
                }
            }
        };

        // Registered on every onCreateView and paired with the removal in onDestroy.
        containerActivity.addResultListener(activityResultListener);

		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Without this removal, the activity would keep delivering results to a destroyed
		// fragment.
		if (activityResultListener != null) {
			containerActivity.removeResultListener(activityResultListener);
		}
	}

	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog =  super.onCreateDialog(savedInstanceState);
        // Drops the dialog's own title bar; the layout supplies titleView and pathView instead.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        return dialog;
    }

	@Override
	public void onResume() {
		super.onResume();

		if (containerActivity != null) {
			Display display = containerActivity.getWindowManager().getDefaultDisplay();

			// Size as fractions of the screen: 90% wide in portrait, 80% in landscape, and always
			// 95% high. For example, 1080x1920 in portrait gives 972x1824, and 1920x1080 in
			// landscape gives 1536x1026.
			float deviceWidth = 0.9f;

			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				// 가로형
				deviceWidth = 0.8f;
			}

			Point screen = new Point();
			display.getSize(screen);
			int dialogWidth = (int)(screen.x * deviceWidth);
			int dialogHeight = (int)(screen.y * 0.95f);

			Dialog filesFragmentDialog = getDialog();
			Window window = filesFragmentDialog.getWindow();
			window.setLayout(dialogWidth, dialogHeight);
		}
	}

	/**
	 * The title is the name before its last dot, so "song.flac" gives "song". A name with no dot,
	 * or only a leading dot, keeps the unknown-track title. Integer division by 1000 truncates the
	 * duration, so 245300 gives 245. The track's source is the document URI string.
	 */
	private BurnItem createTrackFromDocument(DocumentFile documentFile) {
		BurnItem ret = null;

		Uri fileUri = documentFile.getUri();
		String filename = documentFile.getName();
		String title = HLDS.getString2(R.string.dialog_burner_unknown_track);
		String artist = HLDS.getString2(R.string.player_unknown_artist);
		long duration = 0;

		int typeIndex = filename.lastIndexOf(".");
		if (typeIndex > 0) {
			title = filename.substring(0, typeIndex);
		}

		String uriArtist = Utils.getUriArtist(fileUri);
		if (uriArtist != null) {
			artist = uriArtist;
		}

		duration = Utils.getDuration(fileUri);
		ret = new BurnItem(title, artist, duration / 1000, documentFile.getUri().toString(), 0);
		return ret;
	}

	/**
	 * Looks the path up in MediaStore, binding it as the LIKE pattern itself with no wildcards
	 * added. A null path returns null before any query runs.
	 */
	private BurnItem createTrackFromPath(String filePath) {
		BurnItem ret = null;

		if (filePath == null) {
			return null;
		}
		Uri uri = MediaStore.Audio.Media.getContentUri("external");
		String[] projection = {
				MediaStore.Audio.Media._ID,
				MediaStore.Audio.Media.ALBUM_ID,
				MediaStore.Audio.Media.TITLE,
				MediaStore.Audio.Media.ARTIST,
				MediaStore.Audio.Media.DURATION,
				MediaStore.Audio.Media.DATA
		};

		ContentResolver cr = getActivity().getContentResolver();
		String selection = MediaStore.Audio.Media.DATA + " LIKE ?";
		String[] selectionArgs = {
				filePath
		};
		Cursor cursor = cr.query(uri, projection, selection, selectionArgs, null);

		// The path needs both a "/" and a "." or no track is made. Otherwise the title is the text
		// between them, so "/sdcard/Music/a.mp3" gives "a".
		int uriFileDivider = filePath.lastIndexOf("/");
		int uriFileExtensionDivider = filePath.lastIndexOf(".");

		if (uriFileDivider < 0 || uriFileExtensionDivider < 0) {
			cursor.close();
			return ret;	// unsupported file format
		}

		String title = filePath.substring(uriFileDivider + 1, uriFileExtensionDivider);
		String artist = HLDS.getString2(R.string.player_unknown_artist);
		long duration = 0;

		// With no MediaStore row, the file's own tags are read. Title and artist are set before
		// the duration is parsed, so if the duration tag is missing, parseLong throws, the error
		// is logged, those two values stay and the duration stays 0.
		if (cursor.getCount() == 0) {
			MediaMetadataRetriever mediaMeta;
			try {
				mediaMeta = new MediaMetadataRetriever();
				mediaMeta.setDataSource(filePath);
				// The title tag replaces the file-name title here.
				String metaTitle = mediaMeta.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
				String metaArtist = mediaMeta.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);

				if (metaTitle != null) {
					title = metaTitle;
				}

				if (metaArtist != null) {
					artist = metaArtist;
				}

				duration = Long.parseLong(mediaMeta.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));

			} catch (Exception ex) {
				HLDS.logError(ex);
			}

		} else {
			// Only the first matching row is used, and its title, artist and duration replace the
			// defaults taken from the file name.
			cursor.moveToFirst();

			title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
			artist = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
			duration = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));
		}

		cursor.close();
		ret = new BurnItem(title, artist, duration / 1000, filePath, 0);
		return ret;
	}


	/**
	 * Hidden names are skipped. Folders are always listed, but files only when their name ends
	 * with one of the patterns. Sorting happens afterwards, with the ".." row already in items.
	 */
	private void addBurnerDocuments(DocumentFile documentFile) {
		DocumentFile[] subDocuments = documentFile.listFiles();
		String[] patterns = {
				".wav",
				".m4a",
				".flac",
				".ogg",
				".aac",
				".mid",
				"mp3"
		};

		if (subDocuments != null) {
			for (DocumentFile subdoc: subDocuments) {
				if (subdoc.getName().startsWith(".")) {
					continue;
				}

				if (subdoc.isDirectory()) {
					items.add(new MediaItem(subdoc.getName(), subdoc));
				} else {
					boolean isMusicFile = false;
					for (int i = 0; i < patterns.length; i++) {
						String pattern = patterns[i];
						if (subdoc.getName().endsWith(pattern)) {
							isMusicFile = true;
							break;
						}
					}

					if (isMusicFile) {
						items.add(new MediaItem(subdoc.getName(), subdoc));
					}
				}
			}
		}

		MediaItem.sort(items);
	}

	/**
	 * Two passes, each sorted by sortFiles: visible folders first, then files whose name ends with
	 * a pattern, so folders always come before music files.
	 */
	private void addBurnerFiles(File path) {

		//
		// Add named directories
		//
		File[] files = sortFiles(path.listFiles(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String filename) {
				File file = new File(dir, filename);
				if (file.isDirectory()) {
					return true;
				}

				return false;
			}
		}));

		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				if (files[i].getName().substring(0, 1).equals(".")) {
					continue;
				} else {
					items.add(new MediaItem(files[i].getName(), files[i].getAbsolutePath()));
				}
			}
		}

		//
		// Add named music files
		//
		final String[] patterns = {
				".wav",
				".m4a",
				".flac",
				".ogg",
				".aac",
				".mid",
				"mp3"
		};

		files = sortFiles(path.listFiles(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String filename) {
				for(int i = 0; i < patterns.length; i++) {
					String pattern = patterns[i];
					if(filename.endsWith(pattern)) {
						return true;
					}
				}
				return false;
			}
		}));

		// count tallies matches that are regular files, and the tally happens before the dot-name
		// skip.
		int count = 0;
		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				if (files[i].isFile()) {
					count++;
				}

				// skip dot-file
				if (files[i].getName().substring(0, 1).equals(".")) {
					continue;
				} else {
					items.add(new MediaItem(files[i].getName(), files[i].getAbsolutePath()));
				}
			}
		}

		// The select-all box's visibility is recomputed for each folder from that count.
		if (count == 0) {
			selectAllCheckBox.setVisibility(View.INVISIBLE);
		} else {
			selectAllCheckBox.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Lists every child, hidden ones included. selectedIndex becomes the child's position in
	 * listFiles order when its URI string equals currentDocument's.
	 */
	private void addDataBackupDocuments(DocumentFile documentFile) {
		DocumentFile[] subDocuments = documentFile.listFiles();
		if (subDocuments == null) {
			return;
		}

		for (int idx = 0; idx < subDocuments.length; idx++) {
			DocumentFile subdoc = subDocuments[idx];
			items.add(new MediaItem(subdoc.getName(), subdoc));

			if (currentDocument != null) {
				String additional = subdoc.getUri().toString();
				String current = currentDocument.getUri().toString();

				if (additional.equals(current)) {
					selectedIndex = idx;
				}
			}
		}

		MediaItem.sort(items);
	}

	/**
	 * Lists every entry, hidden ones included, in sortFiles order.
	 */
	private void addDataBackupFiles(File path) {
		File[] files = sortFiles(path.listFiles());
		if (files == null) {
			return;
		}

		for (int i = 0; i < files.length; i++) {
			File file = files[i];

			items.add(new MediaItem(file.getName(), file.getAbsolutePath()));
			if (file.getName().equals(currentPath)) {
				selectedIndex = i;
			}
		}
	}

	/**
	 * Adds every child unsorted; openDocument sorts the list afterwards.
	 */
	private void addExplorerDocuments(DocumentFile documentFile) {
		DocumentFile[] subDocuments = documentFile.listFiles();

		if (subDocuments != null) {
			for (DocumentFile subdoc : subDocuments) {
				items.add(new MediaItem(subdoc.getName(), subdoc));
			}
		}
	}

	/**
	 * Sorted entries with dot-names skipped, so the listing shows visible files and folders only,
	 * folders first.
	 */
	private void addExplorerFiles(File path) {
		File[] files = sortFiles(path.listFiles());

		if (files == null) {
			return;
		}

		for (int i = 0; i < files.length; i++) {
			File file = files[i];
			// skip dot-file
			if (file.getName().substring(0, 1).equals(".")) {
				continue;
			}

			items.add(new MediaItem(file.getName(), file.getAbsolutePath()));
			if (file.getName().equals(currentPath)) {
				selectedIndex = i;
			}
		}
	}

	/**
	 * Rebuilds items for the volume list or for the plain folder in currentPath, then notifies the
	 * adapter once at the end.
	 */
	private void refreshList() {
		items.clear();

		if (currentPath == null) {
			titleView.setText(R.string.file_storage_list);
			pathView.setText("");

			// Show all storage directories
			showStorageRoots();
		} else {
			isRootLevel = false;
			File path = new File(currentPath);

			// Creates a missing folder, such as the default directory on first use. The result of
			// mkdirs is not checked.
			if (!path.exists()) {
				path.mkdirs();
			}

			titleView.setText(path.getName());
			pathView.setText(currentPath);

			// A storage root gets a ".." entry without a parent path
			boolean isStorageRoot = false;

			// At a storage root, ".." gets no path and leads back to the volume list. Below a root
			// it carries the parent, so "/storage/emulated/0/Music" gives ".." pointing at
			// "/storage/emulated/0".
			if (currentPath.equals(Environment.getExternalStorageDirectory().toString())) {
				//
				// Default storage directory is a root
				//
				isStorageRoot = true;
			} else if (storageRoots != null) {
				//
				// Any other known storage volume is a root as well
				//
				for (String storageRoot : storageRoots) {
					if (currentPath.equals(storageRoot)) {
						isStorageRoot = true;
					}
				}
			}

			if (isStorageRoot) {
				items.add(new MediaItem(".."));
			} else {
				items.add(new MediaItem("..", path.getParentFile().getAbsolutePath()));
			}

			// Picks which entries to list according to the caller. A caller not named here gets
			// only the ".." row.
			if (activityFrom.equals("AudioCDRipperFragment")) {
				addAudioCdFiles(path);
			} else if (activityFrom.equals("BurnerFragment")) {
				addBurnerFiles(path);
			} else if (activityFrom.equals("BurnerDataBackupFragment")) {
				addDataBackupFiles(path);
			} else if (activityFrom.equals("ExplorerFragment")) {
				addExplorerFiles(path);
			} else if (activityFrom.equals("AlbumCreateDialog")) {
				addAlbumFolders(path);
			}
		}

		adapter.notifyDataSetChanged();
	}

    /**
     * Two passes over the unsorted listing: visible folders first, then files that
     * Utils.getFileType reports as type 502.
     */
    private void addAlbumFolders(File path) {
	    /** First, add directories */
        File[] files = path.listFiles();
        if (files == null) {
            return;
        }

        for (final File file: files) {
            if (file.isDirectory() &&
                    file.getName().length() > 0 && !file.getName().substring(0, 1).equals(".")) {
                MediaItem mediaItem = new MediaItem(file.getName(), file.getAbsolutePath());
                items.add(mediaItem);
            }
        }

        /** Then add image files */
        for (final File file: files) {
            if (Utils.getFileType(file.getName()) == 502) {
                MediaItem mediaItem = new MediaItem(file.getName(), file.getAbsolutePath());
                items.add(mediaItem);
            }
        }
    }
	
	// Video Thumnail Loading Handler
	class ThumbnailHandler extends Handler {
		/**
		 * For messages 501 and 502, which both carry a ThumbnailTask, a result for a row that is
		 * no longer on screen is dropped. Row views are recycled, so the views in the task may
		 * already belong to another row. Message 501 also sets the movie icon and records
		 * hasThumbnail, which getView later uses to show the overlay again.
		 */
		@Override
		public void handleMessage(Message msg) {
			ThumbnailTask thumb;
			int first, last, index;

			switch (msg.what) {
			case 501:
				thumb = (ThumbnailTask) msg.obj;
				index = thumb.position;
				first = listView.getFirstVisiblePosition();
				last = listView.getLastVisiblePosition();
				if (index < first || index > last) {
					break;
				}
				thumb.iconView.clearAnimation();
				thumb.iconView.setVisibility(View.INVISIBLE);
				if (thumb.bitmap != null) {
					thumb.iconView.setImageResource(R.drawable.discexplorer_icon_movie0);
					thumb.iconView.setVisibility(View.VISIBLE);
					thumb.imageView.setImageBitmap(thumb.bitmap);

					items.get(index).hasThumbnail = true;
				} else {
					items.get(index).hasThumbnail = false;
				}
				break;
			case 502:
				// Thumnail 이미지 로딩
				thumb = (ThumbnailTask) msg.obj;
				index = thumb.position;
				first = listView.getFirstVisiblePosition();
				last = listView.getLastVisiblePosition();
				if (index < first || index > last) {
					break;
				}
				thumb.iconView.clearAnimation();
				thumb.iconView.setVisibility(View.INVISIBLE);
				if (thumb.bitmap != null) {
					thumb.imageView.setImageBitmap(thumb.bitmap);
				}
				break;
			}
		}
	};
	
	// starts loading to open selected document
	private void openDocument(DocumentFile file) {
		// Makes this folder currentDocument, which OK posts for the Explorer and ripper callers.
		currentDocument = file;
		titleView.setText(file.getName());
		pathView.setText(file.getUri().getLastPathSegment());

		// With no saved tree URI for pendingPath, the folder counts as a root. Otherwise it is a
		// root only when its URI equals the saved one. A root's ".." leads back to the volume
		// list, while any other folder's ".." carries the parent document.
		String treeUri = DocumentFileUtils.getSavedUri(getActivity(), pendingPath);
		boolean isStorageRoot = true;
		if (treeUri != null)
		    isStorageRoot = treeUri.equals(file.getUri().toString());

		// empty the file list
		items.clear();
		if (isStorageRoot) {
			items.add(new MediaItem(".."));
		} else {
			items.add(new MediaItem("..", file.getParentFile()));
		}

		if (activityFrom.equals("AudioCDRipperFragment")) {
			addAudioCdDocuments(file);
		} else if (activityFrom.equals("BurnerFragment")) {
			addBurnerDocuments(file);
		} else if (activityFrom.equals("BurnerDataBackupFragment")) {
			addDataBackupDocuments(file);
		} else if (activityFrom.equals("ExplorerFragment")) {
			addExplorerDocuments(file);
		} else if (activityFrom.equals("AlbumCreateDialog")) {
			// nothing is added for album creation
		}

		// The add methods append unsorted children, so a single sort here orders the whole list,
		// ".." included.
		MediaItem.sort(items);
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Lists only visible subfolders, because the ripper asks for a destination folder, not for
	 * files.
	 */
	private void addAudioCdDocuments(DocumentFile path) {
		DocumentFile[] files = path.listFiles();
		if (files == null) {
			return;
		}

		for (int i = 0; i < files.length; i++) {
			DocumentFile file = files[i];

			if (file.isDirectory()) {
				if (file.getName().startsWith(".")) {
					continue;
				}

				items.add(new MediaItem(file.getName(), file));
				if (currentDocument != null) {
					String additional = file.getUri().toString();
					String current = currentDocument.getUri().toString();

					if (additional.equals(current)) {
						selectedIndex = i;
					}
				}
			}
		}
	}

	/**
	 * Folders only, in sortFiles order, for the same reason as the document version.
	 */
	private void addAudioCdFiles(File path) {
		File[] files = sortFiles(path.listFiles());
		if (files == null) {
			return;
		}

		for (int i = 0; i < files.length; i++) {
			File file = files[i];

			if (file.isDirectory()) {
				if (file.getName().substring(0, 1).equals(".")) {
					// skip dot folder
				} else {
					items.add(new MediaItem(file.getName(), file.getAbsolutePath()));
					if (file.getName().equals(currentPath)) {
						selectedIndex = i;
					}
				}
			} else {
				// skip all file
			}
		}
	}
	
	/**
	 * Both branches make the same call, so every caller named here gets the external storage paths
	 * and any other caller gets null.
	 */
	private List<String> loadStorageRoots() {
		List<String> vol = null;

		if (activityFrom.equals("ExplorerFragment")
				|| activityFrom.equals("AudioCDRipperFragment")) {
			vol = Utils.getExternalStoragePaths(getActivity());
		}
		else if (activityFrom.equals("AlbumCreateDialog")
				|| activityFrom.equals("BurnerDataBackupFragment")
				|| activityFrom.equals("BurnerFragment")) {
			vol = Utils.getExternalStoragePaths(getActivity());
		}

		return vol;
	}

	/**
	 * Primary storage comes first, so it is always row 0, followed by each known root. Before
	 * Android N, getView titles rows by position, for example row 2 becomes the external-storage
	 * label followed by 2.
	 */
	private void showStorageRoots() {
		HLDS.trace();

		isRootLevel = true;
		items.clear();
		items.add(new MediaItem(Environment.getExternalStorageDirectory().getName(),
				Environment.getExternalStorageDirectory().toString()));

		if (storageRoots != null) {
			for (String mStorageVol : storageRoots) {
				items.add(new MediaItem(new File(mStorageVol).getName(), mStorageVol));
			}
		}
	}

	/**
	 * Stores the tree URI string in currentPath, so volume-list checks see a non-null path, but
	 * currentDocument is left unchanged. If listFiles returns null, the list is left as it was.
	 */
	private void openTreeUri(Uri treeUri) {
		DocumentFile df = DocumentFile.fromTreeUri(getActivity(), treeUri);
		if (df != null) {
			titleView.setText(df.getName());
			currentPath = treeUri.toString();
			pathView.setText(df.getUri().getLastPathSegment());
			DocumentFile[] files = df.listFiles();

			if (files != null) {
				items.clear();
				items.add(new MediaItem(".."));
				for (DocumentFile file : files) {
					items.add(new MediaItem(file.getName(), file));
				}
				MediaItem.sort(items);
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Builds a picker with only a caller tag, so the start folder follows the defaults in
	 * onCreateView.
	 */
	public static FileSelectFragment newInstance(String activityFrom) {
		FileSelectFragment f = new FileSelectFragment();

		Bundle args = new Bundle();
		args.putString("ActivityFrom", activityFrom);
		f.setArguments(args);

		return f;
	}

	/**
	 * Adds a start path, which only the ripper branch reads; it drops the path's last character.
	 */
	public static FileSelectFragment newInstanceWithPath(String activityFrom, String path) {
		FileSelectFragment f = new FileSelectFragment();

		Bundle args = new Bundle();
		args.putString("ActivityFrom", activityFrom);
		args.putString("path", path);
		f.setArguments(args);

		return f;
	}

	// 파일 리스트 어답터 클래스
	class FileListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row index doubles as the item id.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View v = convertView;

			if (v == null && v == convertView) {
				LayoutInflater vi = getLayoutInflater();  
				v = vi.inflate(R.layout.item_row_file_select, null);
			}

			final MediaItem item = items.get(position);

			TextView titleText = (TextView) v.findViewById(R.id.tvFileSelectItemTitle);
			TextView infoText = (TextView) v.findViewById(R.id.tvFileSelectItemInfo);
			ImageView icon = (ImageView) v.findViewById(R.id.icon_file_select_item);
			ImageView overlay = (ImageView) v.findViewById(R.id.icon_file_select_movie_override);			
			// Reset on each bind, because a recycled row may still show another row's overlay.
			overlay.setVisibility(View.INVISIBLE);

			CheckBox selectCheck = (CheckBox) v.findViewById(R.id.checkbox_file_select);
			// The check state and click listener are set again on every bind, so a recycled
			// checkbox never toggles the item it showed before.
			selectCheck.setChecked(item.checked);
			selectCheck.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					item.toggle();
					adapter.notifyDataSetChanged();
				}
			});
			
			if (item.usbDevice != null) {
				icon.setImageResource(R.drawable.discexplorer_icon_folder);
				titleText.setText(item.usbDevice.getProductName());
				infoText.setText("");

				selectCheck.setVisibility(View.INVISIBLE);
			} else if (item.path == null && item.documentFile == null) {
				icon.setImageResource(R.drawable.discexplorer_icon_folder);
				titleText.setText("..");
				infoText.setText("");
				
				return v;
			} else {
				boolean isDirectory;
				String name;
				String path;
				long fileSize;

				// Document rows get an empty path, so no thumbnail task is queued for them. Their
				// item.path is also null, so BurnerFragment's createTrackFromPath returns null and
				// the row's info text stays empty.
				if (item.documentFile != null) {
					isDirectory = item.documentFile.isDirectory();
					name = item.documentFile.getName();
					fileSize = item.documentFile.length();
					path = "";
				} else {
					File file = new File(item.path);
					path = item.path;
					isDirectory = file.isDirectory();
					name = file.getName();
					fileSize = file.length();
				}

				if (isDirectory) {
					icon.setImageResource( R.drawable.discexplorer_icon_folder);

					// Folders can be checked only for the backup caller, whose OK posts the
					// checked flags.
					if (activityFrom.equals("BurnerDataBackupFragment")) {
						selectCheck.setVisibility(View.VISIBLE);
					} else {
						selectCheck.setVisibility(View.INVISIBLE);
					}
				} else {
					if (activityFrom.equals("ExplorerFragment")) { // 파일 탐색기 에서 사용하는 ListView 는 체크 여부가 필요 없어 리스트 목록은 뜨지 않도록 한다.
						selectCheck.setVisibility(View.INVISIBLE);
					} else {
						selectCheck.setVisibility(View.VISIBLE);
					}

					int TRACK_TYPE = Utils.getFileType(name);

					switch (TRACK_TYPE) {
						case 500:
							icon.setImageResource( R.drawable.discexplorer_icon_music2);
							break;
						case 501:
							// titleText is set further down, so a thumbnail task is queued only
							// when the row showed a different name before. Rebinding the same file
							// keeps its loaded thumbnail and shows the overlay again from
							// hasThumbnail.
							if (!titleText.getText().toString().equals(name)) {
								icon.setImageResource( R.drawable.discexplorer_icon_video);
								if (!TextUtils.isEmpty(path)) {
									ThumbnailTask thumb = new ThumbnailTask(getActivity(),
											path,
											icon,
											overlay,
											thumbnailHandler,
											position, TRACK_TYPE,
											null,
											null);

									// The loader posts the result back to thumbnailHandler with
									// this position, and handleMessage uses the position to drop
									// results for rows that have scrolled away.
									ThumbnailLoader.getInstance().enqueue(thumb);
								}
							} else {
								// Row already shows this file: show the overlay once a thumbnail was loaded
								if (item.hasThumbnail) {
									overlay.setVisibility(View.VISIBLE);
								}
							}
							break;
						case  502:
							if(!titleText.getText().toString().equals(name)) {
								icon.setImageResource(R.drawable.discexplorer_icon_image);
								if (!TextUtils.isEmpty(path)) {

									ThumbnailTask thumb = new ThumbnailTask(getActivity(), path, icon,
											overlay,
											thumbnailHandler,
											position, TRACK_TYPE,
											null,
											null);

									ThumbnailLoader.getInstance().enqueue(thumb);
								}
							}
							break;
						case 503:
						case 504:
							icon.setImageResource( R.drawable.discexplorer_icon_doc2);
							break;
					}
				}

				// The volume list always uses the folder icon. From Android N onward the title is
				// the volume description; before that, row 0 is device storage and any other row
				// gets the external-storage label plus its position.
				if (currentPath == null) {
					icon.setImageResource(R.drawable.discexplorer_icon_folder);
					String title;
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
						title = DocumentFileUtils.getVolumeDescription(getContext(), item.name);
					} else {
						if (position == 0) {
							title = HLDS.getString2(R.string.device_storage);
						} else {
							title = HLDS.getString2(R.string.ext_storage) + position;
						}
					}
					titleText.setText(title);
					infoText.setText("");
				} else {
                    // ".." (going up directory)
					if (item.name.equals("..")) {
						selectCheck.setVisibility(View.INVISIBLE);
					}

                    String title = item.name;
					titleText.setText(title);

					infoText.setText("");
				}

				// Files get extra info: the backup caller shows the size, and the burner shows the
				// duration from createTrackFromPath, which runs a MediaStore query each time the
				// row binds.
				if (!isDirectory) {
					if (activityFrom.equals("BurnerDataBackupFragment")) {
						String durationString = Utils.formatSize(fileSize);
						infoText.setText(durationString);
					} else if (activityFrom.equals("BurnerFragment")) {
						String filePath = item.path;
						BurnItem mBurnItem = createTrackFromPath(filePath);
						if (mBurnItem == null) {
							return v;
						}

						String DurationStr = mBurnItem.durationText;

						infoText.setText(DurationStr);
					}
				}
			}
			return v;
		}
	}
	
	/**
	 * Orders folders before files. Within each group, names starting with "." go last, and the
	 * rest compare by full path, ignoring case; siblings share a parent, so this orders them by
	 * name. For example, folder "A" and files "b.mp3", ".x" and "a.mp3" give "A", "a.mp3",
	 * "b.mp3", ".x". A null array passes through as null.
	 */
	private File[] sortFiles(File[] files) {
		if (files == null) {
			return null;
		}

		Comparator comparator = new Comparator() {
			@Override
			public int compare(Object object1, Object object2) {
				File file1 = (File) object1;
				File file2 = (File) object2;
				
				boolean directory1 = file1.isDirectory();
				boolean directory2 = file2.isDirectory();

				if(directory1 && !directory2) {
					return -1;
				}
				else if(!directory1 && directory2) {
					return 1;
				}
				else {
					String name1 = file1.getName().substring(0, 1);
					String name2 = file2.getName().substring(0, 1);

					if (name1.equals(".") && !name2.equals(".")) {
						return 1;
					}
					else if (!name1.equals(".") && name2.equals(".")) {
						return -1;
					}

					return file1.toString().compareToIgnoreCase(file2.toString());
				}
			}
		};
		
		// Sorts the array in place and returns the same array.
		Arrays.sort(files, comparator);
		return files;
	}
}
