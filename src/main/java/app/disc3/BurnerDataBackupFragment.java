/*
 * Collects files and folders into an ordered backup list, checks them against the disc in the
 * burner, and then either writes them to the disc as a backup or erases the disc. Taps on the list
 * and the floating buttons change backupList in place, rewrite its copy in shared preferences,
 * reset the button states and recompute the size summary through updateBurnInfo. Starting a backup
 * walks through a chain of checks and dialogs: media, file count, battery, title and confirmation.
 * Only after that chain does startBurn hand the list to a BackupWriter on a worker thread. Worker
 * threads and thumbnail tasks report back only through BackupMessageHandler, which drives the
 * progress dialogs and the notification on the handler's looper.
 */
package app.disc3;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import app.callback.ThumbnailLoader;
import app.callback.ThumbnailTask;
import app.dialog.DiscLoadingDialog;
import app.dialog.FileSizeErrorDialog;
import app.dialog.ReadErrorDialog;
import app.disc2.BackupWriter;
import app.disc2.DiscMonitorThread;
import androidx.documentfile.provider.DocumentFile;
import app.model.BackupEntry;
import app.model.MediaItem;
import bus.BusProvider;
import drive.atapi.CommandService;
import kr.co.obbelix.disclink.platinum.HLDS;
import kr.co.obbelix.disclink.platinum.R;
import kr.co.obbelix.disclink.platinum.activity.ContainerActivity;
import kr.co.obbelix.disclink.platinum.ui.floatingactionbutton.FloatingActionButton;
import kr.co.obbelix.disclink.platinum.ui.floatingactionbutton.FloatingActionsMenu;
import kr.co.obbelix.disclink.platinum.util.Utils;
import org.greenrobot.eventbus.Subscribe;

public class BurnerDataBackupFragment extends BaseDiscFragment {

    @Override
    protected int getNormalColor() {
        return R.color.Orange600;
    }

    @Override
    protected int getFocusedColor() {
        return R.color.Orange900;
    }

	ListView listView;
	BackupItemAdapter adapter;

	/**
	 * Ordered entries shown by the adapter and handed to the writer. The adapter holds this same
	 * instance, so after initViews the list must be changed in place and never replaced by a new
	 * object.
	 */
	ArrayList<BackupEntry> backupList;

	View introLayout;

	ImageView addCenterButton;

	ImageButton addButton;
	ImageButton deleteButton;
	ImageButton deleteAllButton;
	ImageButton moveUpButton;
	ImageButton moveDownButton;

	TextView albumTitleView;

	View upperLine;

	BackupErrorDialog errorDialog;

	BackupProgressDialog progressDialog;

	BatteryWarningDialog batteryWarningDialog;

	DiscLoadingDialog discLoadingDialog;

	ReadErrorDialog eraseConfirmDialog;
	EraseProgressDialog eraseProgressDialog;

	StartBackupDialog startDialog;

	CreateBackupDialog createDialog;

	FileNumberErrorDialog fileNumberErrorDialog;

	FileSizeErrorDialog insufficientSpaceDialog;

	DuplicateFileDialog duplicateDialog;

	/**
	 * Parallel queues filled by getFileList. Index k of this list holds an existing entry, and
	 * index k of skippedItems holds the newly added entry with the same name. removeFirstDuplicate
	 * pops both heads together, so the two lists must always have equal length.
	 */
	ArrayList<BackupEntry> replacedItems = new ArrayList<BackupEntry>();

	ArrayList<BackupEntry> skippedItems = new ArrayList<BackupEntry>();

	Button errorCancelButton;

	Button progressCancelButton;

	/**
	 * updateBurnInfo creates a writer here only to read its running flag. startBurn stops any
	 * existing writer and replaces it with a new one.
	 */
	BackupWriter burnSession = null;

	/**
	 * Set true in startBurn and cleared again when the handler receives message 118 or 119.
	 */
	boolean burning;

	/**
	 * The handler is built with the no-argument constructor, so it runs on the looper of the
	 * thread that constructs the fragment. Every worker thread in this class posts its UI work
	 * through it.
	 */
	private final BackupMessageHandler messageHandler = new BackupMessageHandler();

	/**
	 * Byte counters for the write progress bar. totalSize arrives as the object of message 115,
	 * and writtenSize grows by arg1 of each message 116.
	 */
	long totalSize;
	long writtenSize;

	/**
	 * Passed to Utils.getProgressIcon and incremented on every updateNotification call, so the
	 * large icon changes each time the notification refreshes.
	 */
	int iconIndex;

	/**
	 * Capacity summary area. setDiscMode hides it and updateBurnInfo shows it again.
	 */
	View progressLayout;

	public BurnerDataBackupFragment() {
		super();

		burning = false;

		totalSize = 0;
		writtenSize = 0;

		iconIndex = 0;
	}

	/**
	 * Sums each entry's file count and subtracts its folder count, giving the number of non-folder
	 * items. For example, entries with (folders 2, files 10) and (folders 1, files 4) give 14 − 3
	 * = 11, or 14 − 2 = 12 with reserve. onStartClick compares the result with the limit of 1000.
	 */
	private int calcRequiredSize(ArrayList<BackupEntry> list, boolean reserve) {
		int size = 0;
		int folders = 0;

		for (BackupEntry entry : list) {
			folders += entry.getFolderCount();
			size += entry.getFileCount();
		}

		// With reserve, one folder is not subtracted, so one folder is counted as an item.
		if(reserve && folders >0) folders--;
		size -= folders;

		return size;

	}

	/**
	 * For each entry, collects every entry with the same name, itself included. When a name occurs
	 * more than once, the matching entries are numbered 0, 1, 2 and so on in list order. Each
	 * member of a group repeats the same numbering, so the result is stable. Entries with a unique
	 * name are left untouched.
	 */
	private void markDuplicateNames() {
		ArrayList<BackupEntry> duplicates = new ArrayList<BackupEntry>();
		for (BackupEntry entry1 : backupList) {
			for (BackupEntry entry2 : backupList) {
				if (entry1.getName() != null && entry2.getName() != null
						&& entry1.getName().equals(entry2.getName())) {
					duplicates.add(entry2);
				}
			}

			if (duplicates.size() > 1) {
				for (int i = 0; i < duplicates.size(); i++) {
					duplicates.get(i).setDuplicateIndex(i);
				}
			}

			// The scratch list is reused for the next outer entry, so it must be emptied here or
			// earlier matches would be renumbered.
			duplicates.clear();
		}
	}

	private void showFileSelectDialog(View v) {
		FileSelectFragment.newInstance("BurnerDataBackupFragment")
				.show(getActivity().getSupportFragmentManager(), "FileSelectDlg");
	}

	private void deleteSelected(View v) {
		// Removes from the end so that removing index i never shifts indices that are still to be
		// visited.
		for (int i = backupList.size() - 1; i >= 0; i--) {
			if (backupList.get(i).isSelected()) {

				backupList.remove(i);
			}
		}

		// Rewrites the whole preference copy under keys "0", "1", and so on, so the stored order
		// and indices match the list after removal.
		SharedPreferences pref = getActivity().getSharedPreferences(
				"BackupTempList", Activity.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		edit.clear();

		for (int j = 0; j < backupList.size(); j++) {
			String path = backupList.get(j).getPath();

			edit.putString("" + j, path);
		}

		edit.apply();

		updateButtonStates();

		// updateButtonStates can only enable the delete button, so it is disabled here explicitly
		// now that no selected entries remain.
		deleteButton.setEnabled(false);
		updateBurnInfo(true);
		adapter.notifyDataSetChanged();

		// An empty list swaps the list view for the intro layout, which also moves D-pad focus to
		// the centre add button.
		if (backupList.size() == 0) {
			listView.setVisibility(View.INVISIBLE);
			upperLine.setVisibility(View.INVISIBLE);
			setIntroVisible(View.VISIBLE);
		}

	}

	/**
	 * Also called by the cleanup OK button of the progress dialog once a backup has finished.
	 */
	private void deleteAll(View v) {
		deleteButton.setEnabled(false);
		deleteAllButton.setEnabled(false);
		moveUpButton.setEnabled(false);
		moveDownButton.setEnabled(false);

		SharedPreferences pref = getActivity().getSharedPreferences(
				"BackupTempList", Activity.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();

		// Clearing the preferences keeps the stored copy in step with the emptied list.
		edit.clear();
		edit.apply();

		backupList.clear();
		updateBurnInfo(true);
		adapter.notifyDataSetChanged();
		listView.setVisibility(View.INVISIBLE);

		upperLine.setVisibility(View.INVISIBLE);
		setIntroVisible(View.VISIBLE);
	}

	private void moveSelectedDown(View v) {
		// If the last entry is selected, nothing moves. This also keeps the swap below from
		// reaching index size.
		if (!backupList.isEmpty() && backupList.get(backupList.size() - 1).isSelected()) {
			return;
		}

		// Walking from the bottom lets a block of adjacent selected entries move down together.
		// For [A, B*, C*, D], i = 2 swaps C and D to give [A, B, D, C], then i = 1 swaps B and D
		// to give [A, D, B, C].
		for (int i = backupList.size() - 1; i >= 0; i--) {
			if (backupList.get(i).isSelected())
				Collections.swap(backupList, i + 1, i);

		}

		adapter.notifyDataSetChanged();
		updateButtonStates();
	}

	private void moveSelectedUp(View v) {
		// If the first entry is selected, nothing moves, so the swap below never uses index −1.
		if (!backupList.isEmpty() && backupList.get(0).isSelected()) {
			return;
		}

		// Walking from the top shifts a block of selected entries up as a unit, mirroring
		// moveSelectedDown.
		for (int i = 0; i < backupList.size(); i++) {
			if (backupList.get(i).isSelected())
				Collections.swap(backupList, i, i - 1);
		}

		adapter.notifyDataSetChanged();
		updateButtonStates();

	}

	/**
	 * Checks the disc on the UI thread, then starts a worker that polls until the disc is ready
	 * and runs the erase sequence. The worker reports back through messageHandler with messages
	 * 13, 14, 15, 121 and 122.
	 */
	private void startErase() {
		if (!isTv) {
			actionMenu.collapse();
		}

		// If no monitor is available, the method returns before any dialog is shown or any thread
		// is started.
		final DiscMonitorThread monitor = getBurnerController();
		if (getBurnerController() == null) return;

		// eraseStarted is what stops the worker loop, so it must be false before the loop starts,
		// or a new erase would exit at once.
		if (getContainerActivity().eraseStarted) {
			getContainerActivity().eraseStarted = false;
		}

		// When the disc is not ready, the disc service is stopped first. A ready monitor leads to
		// the confirm dialog and a pending one to the loading dialog. In any other state, control
		// falls through and the polling worker starts anyway.
		if (!monitor.checkDiscReady()) {
			getContainerActivity().stopDiscService();

			if (monitor.isReady()) {
				eraseConfirmDialog.show();
				return;
			}

			if (monitor.isPending()) {
				discLoadingDialog.show();
				return;
			}
		}

		// The erase progress dialog is shown before the worker starts, so it is already on screen
		// when the worker reports.
		messageHandler.sendEmptyMessage(120);

		new Thread(new Runnable() {
			@Override
			public void run() {
				ContainerActivity activity = getContainerActivity();
				CommandService controller = getCommandService();
				if (activity == null) return;
				if (controller == null) return;

				// finished tracks the wait for the disc to be present again after the erase.
				// waiting is cleared only after a completed erase sequence.
				boolean finished = false;
				boolean waiting = true;

				// 디스크가 준비될 때까지 대기한 뒤 초기화 진행
				while (!activity.eraseStarted && waiting) {
					if (monitor != null) {
						// The first poll that finds the disc ready claims the erase by setting
						// eraseStarted. Messages to the UI go out before the drive is locked.
						if (monitor.checkDiscReady()) {
							activity.eraseStarted = true;

							Message message = messageHandler.obtainMessage();
							message.what = 13;
							messageHandler.sendMessage(message);
							messageHandler.sendEmptyMessage(121);

							// The lock is held during the erase and released afterwards; the final
							// setLock(0) also runs when the BLANK command (hasDisc) fails.
							controller.setLock(1);

							if (monitor.hasDisc()) {
								// Polls isDiscPresent once a second and leaves only when it
								// returns true. The worker does not stop on interrupt, because the
								// exception is only printed.
								while (!finished) {
									finished = monitor.isDiscPresent();
									try {
										Thread.sleep(1000);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}

								// After the disc is present again, the lock is released,
								// startStopUnit is sent twice with a two-second pause between the
								// calls, and then message 122 tells the UI that the erase is done.
								controller.setLock(0);
								controller.startStopUnit(1, 0);
								try {
									Thread.sleep(2000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								controller.startStopUnit(1, 2);

								messageHandler.sendEmptyMessage(122);
								// If the BLANK command fails, eraseStarted, already set above,
								// ends the loop too, with no message 122.
								waiting = false;
							}
						} else if (monitor.isPending()) {
							// While the disc is still loading or shows an error, the loop keeps
							// polling. Each pass only posts a toast message: 14 for loading, 15
							// for an error.
							Message message = messageHandler.obtainMessage();
							message.what = 14;
							messageHandler.sendMessage(message);
						} else if (monitor.hasError()) {
							Message message = messageHandler.obtainMessage();
							message.what = 15;
							messageHandler.sendMessage(message);
						}
					}

					// A 500 ms pause between polls. Without it the loop would spin against the
					// drive.
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

				// Runs on every exit path of the loop, so the drive is never left locked after the
				// worker ends.
				controller.setLock(0);
			}
		}).start();
	}

	/**
	 * Runs the checks before a backup in a fixed order: disc type, empty list, capacity, media
	 * state, item count, battery. Each failed check shows its own dialog and returns. Only when
	 * all checks pass does it open createDialog, from which CreateBackupDialog and then
	 * StartBackupDialog lead to startBurn.
	 */
	private void onStartClick(View v) {
		if (!isTv) {
			actionMenu.collapse();
		}
		ContainerActivity containerActivity = (ContainerActivity) getActivity();
		if (!Utils.isAvailable(getActivity())) return;
		
		// 삽입된 설비 조사
		if (containerActivity.getDiscType() != DiscMode.BURNER) {
			// show() comes before setMessage because the dialog finds errorText in onCreate, which
			// runs on the first show.
			errorDialog.show();
			errorDialog.setMessage(getString(R.string.backup_insert_blank_disc));
			return;
		}

		if (backupList.size() == 0) {
			errorDialog.show();
			errorDialog.setMessage(getString(R.string.backup_add_file_required));
			return;
		}

		// 용량 초과 여부 확인
		if (updateBurnInfo(true)) return;

		// 사용할 수 있는지
		DiscMonitorThread monitor = getBurnerController();

		// Reached only after updateBurnInfo(true) has returned false, meaning the list fits in the
		// free space.
		if (monitor == null) return;

		// A failed media check returns in every state. The confirm or loading dialog appears only
		// for a ready or pending monitor.
		if (!monitor.checkMedia(true, true)) {

			if (monitor.isReady()) {
				eraseConfirmDialog.show();
			} else if (monitor.isPending()) {
				discLoadingDialog.show();
			}

			return;
		}

		// 파일 수 초과했는지
		if (calcRequiredSize(backupList, false) > 1000) {
			// When the dialog has not been built, the check falls through and the start continues.
			if (fileNumberErrorDialog != null) {
				fileNumberErrorDialog.show();
				return;
			}
		}

		// 배터리 잔량이 30 미만이면 경고
		int batteryLevel = Utils.getBatteryLevel(getActivity());
		// Below 30 the warning dialog is shown, and its yes button opens createDialog. Otherwise
		// createDialog opens directly.
		if (batteryLevel < 30) {
			if (batteryWarningDialog != null) {
				batteryWarningDialog.show();
				String msg = getString(R.string.backup_battery_warning);
				batteryWarningDialog.errorText.setText(msg);
			}

		} else {
			createDialog.show();
		}

	}

	public void dismissProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
	}

	/**
	 * Locks the activity, starts the service, and builds a new BackupWriter on a worker thread.
	 * The writer receives messageHandler, so it can report to the UI thread through the message
	 * cases of BackupMessageHandler.
	 */
	private void startBurn() {
		if (getContainerActivity() == null) return;
		if (getCommandService() == null) return;
		
		// burning is cleared again only by message 118 or 119.
		burning = true;
		// Once this is set, updateBurnInfo may show the capacity dialog and getFileList recomputes
		// the summary.
		getContainerActivity().blankDiscChecked = true;

		getContainerActivity().setLocked(true);
		
		startHldsService();

		new Thread(new Runnable() {
			@Override
			public void run() {
				// Reads the title from the field that CreateBackupDialog.show fills, so
				// CreateBackupDialog must have been shown before this point.
				String pTitle = createDialog.titleEdit.getText().toString();

				// A writer that is still set is told to stop through its running flag before it is
				// replaced.
				if (burnSession != null) {
					burnSession.running = false;
					burnSession = null;
				}

				burnSession = new BackupWriter(getCommandService());
				burnSession.prepare(backupList, messageHandler, pTitle);
				burnSession.startWrite();
			}
		}).start();

	}

	// 선택한 데이터가 디스크 여유 공간을 초과하면 true를 반환
	private boolean updateBurnInfo(boolean showWarning) {

		// Sums the sizes of the entries in backupList, compares the sum with the data size the
		// monitor reports, and updates the capacity bar, the size text and the item count. It
		// returns true when the list is larger than the disc space, and only then may it show the
		// capacity dialog.
		if (progressLayout != null) progressLayout.setVisibility(View.VISIBLE);

		HLDS.log("BurnerDataBackupFragment", "setburninfo");

		// Locks the drive and makes sure burnSession exists, because its running flag is read
		// below.
		if (getCommandService() != null) {
			getCommandService().setLock(1);

			if (burnSession == null) {
				burnSession = new BackupWriter(getCommandService());

			}
		}

		final ProgressBar capa = (ProgressBar) rootView
				.findViewById(R.id.backup_pgbDiscCapa);
		final TextView count = (TextView) rootView
				.findViewById(R.id.tvBackupInfoCount);
		final TextView info = (TextView) rootView
				.findViewById(R.id.tvBackupCapaInfo);

		// Sums getSize of every entry. With an empty list, backupSize stays 0 and the list never
		// exceeds the disc.
		long backupSize = 0;

		for (BackupEntry entry : backupList) {
			backupSize += entry.getSize();
		}

		// 남은 용량에 대한 디스크 정보 가져 오기
		String freeSizeString = "0MB";
		String backupSizeString;
		long discSize;

		DiscMonitorThread dmt = getBurnerController();
		if (dmt != null) {
			backupSizeString = DiscMonitorThread.formatSize(backupSize);

			// While a write is running, the free size is not read and discSize stays 0, so the bar
			// drops to 0 and any non-empty list counts as exceeding the disc.
			if (!burnSession.running) {
				discSize = dmt.getDataSize();
				double size = discSize;
				// A reported size of 0 leaves the text as "0MB".
				if (Double.compare(size, 0) != 0) {
					freeSizeString = DiscMonitorThread.formatSize(size);
				}
			} else {
				discSize = 0;
			}

		} else {
			backupSizeString = "0";
			discSize = 0;
		}

		// Shown as list size over free size, each formatted by DiscMonitorThread.formatSize.
		info.setText(backupSizeString + "/" + freeSizeString);

		boolean capacityExceeded = false;

		// The check needs insufficientSpaceDialog to exist. If it was never built, the result is
		// false even when the list is too large.
		if (backupSize > discSize && insufficientSpaceDialog != null) {
			capacityExceeded = true;

			if (showWarning) {
				// The dialog appears only after a blank disc has been confirmed. This check runs
				// only when the caller asked for a warning.
				if (getContainerActivity().blankDiscChecked) {
					insufficientSpaceDialog.show();
					insufficientSpaceDialog.infoView.setText(getString(R.string.dialog_backup_insufficient_space));
					insufficientSpaceDialog.discCapacityView.setText(getString(R.string.backup_disc_capacity)+freeSizeString);
				}
			}

			capa.setProgress(0);

		}

		// The bar shows the list as a percentage of the disc. For example, 350 of 700 units gives
		// 50, and a list larger than the disc gives more than 100. A zero disc size shows 0 and
		// avoids a division by zero.
		if (discSize != 0) {
			capa.setProgress((int) (backupSize * 100 / discSize));
		} else {
			capa.setProgress(0);
		}

		count.setText(describeItems(backupList, true));

		// Set on every call, so callers such as updateContent always find initialized true
		// afterwards.
		initialized = true;

		return capacityExceeded;
	}

	/**
	 * Builds text such as "2 folders 5 files". With recursive set, each entry for which isFile()
	 * is false adds one more folder.
	 */
	private String describeItems(ArrayList<BackupEntry> list, boolean recursive) {
		int folderCount = 0;
		int signalCount = 0;

		for (BackupEntry entry : list) {
			if (recursive && !entry.isFile()) {
				folderCount++;
			}

			folderCount += entry.getFolderCount();
			// Each entry adds its own folder count, and its file count minus that folder count, to
			// signalCount. For example, one folder entry with 2 subfolders and 7 files gives 3
			// folders and 5 with recursive set, or 2 and 5 without it.
			signalCount += entry.getFileCount() - entry.getFolderCount();
		}

		// A count above 1 selects the plural resource, and 0 or 1 selects the singular one.
		String filesUnit = getString((signalCount > 1) ? R.string.backup_files
				: R.string.backup_file);
		String foldersUnit = getString((folderCount > 1) ? R.string.backup_folders : R.string.backup_folder);

		// The folder part is left out when folderCount is 0, so a list of plain files reads just
		// "N" plus the files unit.
		return (folderCount > 0 ? folderCount + foldersUnit + " " : "")
				+ signalCount + filesUnit;
	}

	/**
	 * Marks the summary as stale and hides it until updateBurnInfo runs again.
	 */
	@Override
	public void setDiscMode(DiscMode mode) {
		initialized = false;

		if (progressLayout != null) progressLayout.setVisibility(View.INVISIBLE);
	}

	/**
	 * Recomputes the summary and may show the capacity dialog.
	 */
	@Override
	public void updateContent() {
		updateBurnInfo(true);

		if (initialized) {
			return;
		}

		if (errorDialog.isShowing()) errorDialog.dismiss();

	}

	/**
	 * Builds the dialogs here, where getActivity is available, and creates backupList before
	 * initViews, because the adapter takes that list. errorDialog was already created in
	 * onCreateView.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		discLoadingDialog = new DiscLoadingDialog(getActivity());

		startDialog = new StartBackupDialog();

		insufficientSpaceDialog = new FileSizeErrorDialog(getContainerActivity());
		fileNumberErrorDialog = new FileNumberErrorDialog();
		batteryWarningDialog = new BatteryWarningDialog();

		backupList = new ArrayList<BackupEntry>();

		duplicateDialog = new DuplicateFileDialog();

		eraseConfirmDialog = new ReadErrorDialog(getContainerActivity());
		eraseConfirmDialog.setErrorTitle(HLDS.getString2(R.string.dialog_backup_erase));
		eraseConfirmDialog.setErrorText(HLDS.getString2(R.string.burner_not_data_cdrw));

		eraseProgressDialog = new EraseProgressDialog();

		createDialog = new CreateBackupDialog();

		// Must run after backupList exists, since initViews gives that list to the adapter.
		initViews();
		
	}

	/**
	 * Finds the views, sets their starting enabled and focus state, connects every button to one
	 * click listener, and clears the stored list so that it starts empty together with backupList.
	 */
	public void initViews() {

		addCenterButton = (ImageView) rootView
				.findViewById(R.id.btnBackupAddInCenter);

		addButton = (ImageButton) rootView.findViewById(R.id.btnBackupAdd);
		deleteButton = (ImageButton) rootView.findViewById(R.id.btnBackupDelete);
		deleteAllButton = (ImageButton) rootView
				.findViewById(R.id.btnBackupDeleteAll);
		moveUpButton = (ImageButton) rootView.findViewById(R.id.btnBackupMoveUp);
		moveDownButton = (ImageButton) rootView
				.findViewById(R.id.btnBackupMoveDown);

		// Until the list has entries, D-pad down from every toolbar button goes to the centre add
		// button. setIntroVisible later retargets these.
		addButton.setNextFocusDownId(R.id.btnBackupAddInCenter);
		deleteButton.setEnabled(false);
		deleteButton.setNextFocusDownId(R.id.btnBackupAddInCenter);
		deleteAllButton.setEnabled(false);
		deleteAllButton.setNextFocusDownId(R.id.btnBackupAddInCenter);
		moveUpButton.setEnabled(false);
		moveUpButton.setNextFocusDownId(R.id.btnBackupAddInCenter);
		moveDownButton.setEnabled(false);
		moveDownButton.setNextFocusDownId(R.id.btnBackupAddInCenter);

		introLayout = (View) rootView.findViewById(R.id.layoutBackupIntro);

		actionMenu = (FloatingActionsMenu) rootView.findViewById(R.id.btnBackupFab);
		FloatingActionButton backupBtn = (FloatingActionButton) rootView.findViewById(R.id.btnBackupStart);
		FloatingActionButton eraseBtn = (FloatingActionButton) rootView.findViewById(R.id.btnErase);
		
		// The two action buttons and the menu button are registered in actionButtons before
		// setupFocusHandling runs.
		actionButtons.add(backupBtn);
		actionButtons.add(eraseBtn);
		actionButtons.add(actionMenu.getMenuButton());

        setupFocusHandling();

		albumTitleView = (TextView) rootView
				.findViewById(R.id.tvBackupAlbumTitle);

		upperLine = (View) rootView.findViewById(R.id.upperLine_listView);

		listView = (ListView) rootView.findViewById(R.id.list_backup_item);

		// The adapter holds backupList itself, so notifyDataSetChanged reflects any in-place
		// change to it.
		adapter = new BackupItemAdapter(backupList);

		listView.setAdapter(adapter);
		listView.setFastScrollEnabled(true);

		// One listener for every button, dispatching on the view id. The two add buttons share a
		// case.
		View.OnClickListener listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.btnBackupAdd:
				case R.id.btnBackupAddInCenter:
					showFileSelectDialog(v);
					break;

				case R.id.btnBackupDelete:
					deleteSelected(v);
					break;

				case R.id.btnBackupDeleteAll:
					deleteAll(v);
					break;

				case R.id.btnBackupMoveDown:
					moveSelectedDown(v);
					break;

				case R.id.btnBackupMoveUp:
					moveSelectedUp(v);
					break;


				case R.id.btnErase:
					startErase();
					break;

				case R.id.btnBackupStart:
					onStartClick(v);
					break;

				}

			}

		};

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// A tap toggles selection, redraws the row colours, and recomputes which move and
				// delete buttons are enabled.
				backupList.get(position).toggleSelected();
				adapter.notifyDataSetChanged();
				updateButtonStates();

			}

		});

		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Returning false leaves the long press unconsumed.
				return false;
			}
		});

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				// Thumbnails load only once scrolling stops. While scrolling, the loader queue is
				// cleared so no work is spent on rows that are passing by.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {

					loadVisibleThumbnails();

				} else {
					ThumbnailLoader.getInstance().clear();
				}

			}
		});

		backupBtn.setOnClickListener(listener);
		eraseBtn.setOnClickListener(listener);
		addButton.setOnClickListener(listener);
		deleteButton.setOnClickListener(listener);
		deleteAllButton.setOnClickListener(listener);
		moveUpButton.setOnClickListener(listener);
		moveDownButton.setOnClickListener(listener);
		addCenterButton.setOnClickListener(listener);

		// commit writes synchronously, so the cleared list is stored before any later apply.
		SharedPreferences pref = getActivity().getSharedPreferences(
				"BackupTempList", Activity.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();

		edit.clear();
		edit.commit();

		// On TV the list and its top line get an 80-unit margin, on the left for right-to-left
		// layouts and on the right otherwise, and the action menu is collapsed.
		if (isTv) {
			if(getResources().getBoolean(R.bool.is_right_to_left)){
				Utils.setMargins(listView, 80, 0, 0, 0);
				Utils.setMargins(upperLine, 80, 0, 0, 0);
			}else{
				Utils.setMargins(listView, 0, 0, 80, 0);
				Utils.setMargins(upperLine, 0, 0, 80, 0);
			}
			 
			collapseMenu();
		}
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		HLDS.log("BurnerDataBackupFragment", "onCreate");

        // The fragment is registered with the bus here and unregistered in onDestroy, so
        // getFileList receives events for the whole life of the fragment.
        BusProvider.getInstance().register(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		errorDialog = new BackupErrorDialog();

		// rootView is needed by initViews, updateBurnInfo and the handler's findViewById calls, so
		// it must be inflated before onActivityCreated.
		rootView = (View) inflater.inflate(R.layout.fragment_data_backup, container, false);

		progressLayout = rootView.findViewById(R.id.layout_backup_progress);
		return rootView;
	}

	/**
	 * Adapter over the same list object as backupList. Row ids are positions, so they change
	 * whenever entries are moved or deleted.
	 */
	class BackupItemAdapter extends BaseAdapter {

		public BackupItemAdapter(ArrayList<BackupEntry> list) {
			items = list;
		}

		ArrayList<BackupEntry> items;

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
			return position;
		}

		@Override
		public View getView(int position, View row, ViewGroup parent) {

			// Recycled rows keep their old name text. getView compares that text below to tell
			// whether the row already shows this entry.
			if (row == null) {
				LayoutInflater mInflater = getLayoutInflater();
				row = mInflater.inflate(R.layout.item_row_databackup_list,
						null);

			}
			BackupEntry entry = items.get(position);

			TextView name = (TextView) row
					.findViewById(R.id.row_databackup_name);
			TextView info = (TextView) row
					.findViewById(R.id.row_databackup_info);

			String fileName = "";
			String path = "";

			// An entry backed by a document file takes its name from the source. A path-backed
			// entry splits its path at the last "/" into a name and a path.
			if(entry.source != null)
			{
				fileName = entry.source.getName();

			}else{
				String value = entry.getPath();
				fileName = value.substring(value.lastIndexOf("/") + 1);
				path = value.substring(0, value.lastIndexOf("/"));
			}
			
			ImageView iconView = (ImageView) row
					.findViewById(R.id.icon_databackup_item);

			ImageView movieIcon = (ImageView) row
					.findViewById(R.id.icon_databackup_movie_override);
			movieIcon.setVisibility(View.INVISIBLE);

			// The file type, taken from the name, picks the icon below. 500 gets music, 501 movie,
			// 502 photo, and 503 or 504 document.
			int type = Utils.getFileType(fileName);

			// Selected rows use the orange colours, and all other rows use the normal text
			// colours.
			if (entry.isSelected()) {
				name.setTextColor(getResources().getColor(
						R.color.Orange800));
				info.setTextColor(getResources().getColor(R.color.Orange));

			} else {
				name.setTextColor(getResources().getColor(
						R.color.backup_text_color));
				info.setTextColor(getResources().getColor(
						R.color.databackup_item_info));

			}

			// Entries for which isFile() is false get the folder icon together with the item
			// counts.
			if (!entry.isFile()) {
				// Folder rows show their own item counts without the extra count for the folder
				// itself, followed by the formatted size.
				iconView.setImageResource(R.drawable.databackup_icon_folder);

				String s = Utils.formatSize(entry.getSize());

				ArrayList<BackupEntry> Backupentries = new ArrayList<BackupEntry>();
				Backupentries.add(entry);

				info.setText(describeItems(Backupentries, false) + " | "
						+ Utils.formatSize(entry.getSize()));
				
			} else {
				switch (type) {
				case 500:
					iconView.setImageResource(R.drawable.databackup_icon_music);
					break;

				case 501:
					
					// If the row already shows "NN  name" for this entry, it was drawn before, so
					// no new thumbnail task is queued. Only the movie overlay is restored from
					// hasMovieOverride.
					String tempPosition = String.format("%02d", (position + 1)) + "  " + fileName;
					if (!name.getText().toString().equals(tempPosition)) {

						iconView.setImageResource(R.drawable.databackup_icon_movie);

						ThumbnailTask task = new ThumbnailTask(
								getActivity(),
								entry.getPath(), iconView, movieIcon,
								messageHandler, position, type, null,
								null);

						ThumbnailLoader.getInstance().enqueue(task);
					}else{
						if (entry.hasMovieOverride()) {
							movieIcon.setVisibility(View.VISIBLE);
						}

					}
					break;
				case 502:
					tempPosition = String.format("%02d", (position + 1)) + "  " + fileName;
					// Photos follow the same rule as movies: a thumbnail task is queued only when
					// the row is showing a different entry.
					if (!name.getText().toString().equals(tempPosition)) {
						iconView.setImageResource(R.drawable.databackup_icon_photo);

						ThumbnailTask task = new ThumbnailTask(
								getActivity(),
								entry.getPath(), iconView, movieIcon,
								messageHandler, position, type, null,
								null);

						ThumbnailLoader.getInstance().enqueue(task);
					}

					break;

				case 503:
				case 504:
					iconView.setImageResource(R.drawable.databackup_icon_doc);

					break;

				}
				// File rows show only the formatted size.
				info.setText(Utils.formatSize(entry.getSize()));
			}

			int index = position + 1;
			// The name is set last, after the comparisons above have read the old text. For
			// example, position 0 and "a.jpg" give "01  a.jpg".
			name.setText(String.format("%02d", index) + "  " + fileName);

			return row;

		}

	}

	/**
	 * Shows or hides the intro and moves D-pad down focus from the toolbar buttons to the centre
	 * add button when the intro is visible, or to the list when it is not.
	 */
	public void setIntroVisible(int v) {
		introLayout.setVisibility(v);
		int nextId = 0;

		if (v == View.VISIBLE) {
			nextId = R.id.btnBackupAddInCenter;
		} else {
			nextId = R.id.list_backup_item;
		}

		addButton.setNextFocusDownId(nextId);
		deleteButton.setNextFocusDownId(nextId);
		deleteAllButton.setNextFocusDownId(nextId);
		moveDownButton.setNextFocusDownId(nextId);
		moveUpButton.setNextFocusDownId(nextId);

	}

	/**
	 * Acts only when the list is hidden, so repeated calls do not change the button states again.
	 */
	private void showList() {
		if (listView.getVisibility() == View.INVISIBLE) {
			listView.setVisibility(View.VISIBLE);
			upperLine.setVisibility(View.VISIBLE);
			deleteAllButton.setEnabled(true);
			setIntroVisible(View.INVISIBLE);
		}
	}

	// 선택 상태에 따라 삭제/이동 버튼 활성화
	private void updateButtonStates() {
		// Counts the selected entries and then picks the move-button state. Delete is only ever
		// enabled here, never disabled. For example, in [A, B*, C] both moves are enabled, in [A*,
		// B, C] only down is, and with none selected both are off.
		int selectedCount = 0;

		for (BackupEntry entry : backupList) {
			if (entry.isSelected()) {
				selectedCount++;
			}
		}

		if (selectedCount > 0) {
			deleteButton.setEnabled(true);
		}

		// With every entry selected, or an empty list where 0 equals the size, both move buttons
		// are off, because a move would change nothing.
		if (selectedCount == backupList.size()) {
			moveUpButton.setEnabled(false);
			moveDownButton.setEnabled(false);
			return;
		}

		// If both ends are selected, one move in either direction would hit the early return in
		// its move method, so both buttons are off.
		if (backupList.size() > 1 && backupList.get(0).isSelected()
				&& backupList.get(backupList.size() - 1).isSelected()) {
			moveUpButton.setEnabled(false);
			moveDownButton.setEnabled(false);
			return;
		}

		int last = backupList.size() - 1;
		if (last > 0) {
			if (backupList.get(0).isSelected()) {
				moveUpButton.setEnabled(false);
				moveDownButton.setEnabled(true);
				return;
			}

			if (backupList.get(last).isSelected()) {
				moveUpButton.setEnabled(true);
				moveDownButton.setEnabled(false);
				return;
			}

			// A selected entry away from both ends can move either way. Reaching the fall-through
			// below means nothing is selected.
			for (int i = 0; i < backupList.size(); i++) {
				if (backupList.get(i).isSelected()) {
					moveUpButton.setEnabled(true);
					moveDownButton.setEnabled(true);
					return;
				}
			}
		}

		moveUpButton.setEnabled(false);
		moveDownButton.setEnabled(false);
	}

	/**
	 * Receives a list of media items from the event bus and adds each checked item as a new entry.
	 * Path-based entries whose name matches an existing entry are queued as duplicate pairs for
	 * the duplicate dialog.
	 */
	@Subscribe
	public void getFileList(ArrayList<MediaItem> paths) {

		for (MediaItem item : paths) {
			if (item.checked) {
				DocumentFile f = item.documentFile;
				BackupEntry entry = null;
				// Entries built from a document file are added without any name comparison.
				if(f != null){
					 entry = new BackupEntry(f);
					backupList.add(entry);

				}else {
					 // Every existing entry with the same name adds one pair to the queues. The
					 // new entry is still added, and the duplicate dialog later removes one side
					 // of each pair.
					 entry = new BackupEntry(item.path);
					for (BackupEntry existingItem : backupList) {
						if (existingItem.getName().equals(entry.getName())) {
							replacedItems.add(existingItem);
							skippedItems.add(entry);
						}
					}
                    backupList.add(entry);
				}

			}
		}

		// A non-empty list shows the list view, and an empty list shows the intro.
		if(backupList.size() > 0) showList();
		else setIntroVisible(View.VISIBLE);

		adapter.notifyDataSetChanged();

		// The summary is recomputed only after a blank disc was confirmed. A warning is shown only
		// when the event carried items.
		if(getContainerActivity().blankDiscChecked) {
			updateBurnInfo(paths.size() > 0);
		}

        loadVisibleThumbnails();

        // Opening the dialog once is enough. Each choice reopens it while pairs remain.
        if (replacedItems.size() > 0) {
			duplicateDialog.show();
		}
	}

    @Override
    public void onDestroyView() {
        super.onDestroyView();
		// Releases the activity lock that the start dialog and startBurn set.
		getContainerActivity().setLocked(false);

	}

	@Override
	public void onDestroy() {
		// Pairs with the register call in onCreate.
		BusProvider.getInstance().unregister(this);
		super.onDestroy();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		if (isVisibleToUser) {
			// When the page becomes visible, the status bar takes the page colour. This is skipped
			// while the fragment has no activity.
			if(getActivity() != null)
				((ContainerActivity) getActivity()).setStatusBarColor(R.color.Orange800);
		}
		super.setUserVisibleHint(isVisibleToUser);
	}

	/**
	 * Queues thumbnail tasks for the photo and movie rows now on screen. A child at index i shows
	 * list position firstPosition + i.
	 */
	private void loadVisibleThumbnails() {
		int firstPosition = listView.getFirstVisiblePosition();

		View child = null;
		ImageView iconView = null;
		ImageView movieIcon = null;
		int i = 0;

		for (i = 0; i < listView.getChildCount(); i++) {

			child = (View) listView.getChildAt(i);
			movieIcon = (ImageView) child.findViewById(R.id.icon_databackup_movie_override);

			// Children beyond the end of backupList are skipped.
			if (firstPosition + i < backupList.size()) {
				int type = Utils
						.getFileType(backupList.get(firstPosition + i)
								.getPath());
				// The file type here comes from the full path, while getView uses the file name.
				if (type == 502
						|| type == 501) {

					iconView = (ImageView) child.findViewById(R.id.icon_databackup_item);

					ThumbnailTask task = new ThumbnailTask(
							getActivity(),
							backupList.get(firstPosition + i)
									.getPath(), iconView, movieIcon,
							messageHandler, firstPosition + i, type,
							null, null);

					ThumbnailLoader.getInstance().enqueue(task);

				}
			}
		}

	}

	/**
	 * Applies messages from the writer, the erase worker and the thumbnail loader on the handler's
	 * looper. Each case assumes that the dialog it touches has already been shown once, so that
	 * its views exist.
	 */
	public class BackupMessageHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {

			// The progress dialog is created lazily on the first 114. It opens in the preparing
			// state, with the progress part hidden and the screen-on view shown.
			case 114:
				if (progressDialog == null) progressDialog = new BackupProgressDialog();
				progressDialog.show();

				progressDialog.cleanupLayout.setVisibility(View.GONE);
				progressDialog.screenOnView.setVisibility(View.VISIBLE);
				progressDialog.prepareLayout.setVisibility(View.VISIBLE);
				progressDialog.progressLayout.setVisibility(View.INVISIBLE);

				break;

			// Switches to the progress state, resets writtenSize, and sets the bar range to 10000,
			// so each unit is 0.01 %.
			case 115:
				progressDialog.prepareLayout.setVisibility(View.INVISIBLE);
				progressDialog.progressLayout.setVisibility(View.VISIBLE);

				totalSize = (Long) msg.obj;
				progressDialog.progressBar.setProgress(0);
				progressDialog.progressBar.setMax(10000);
				progressDialog.progressBar.setVisibility(View.VISIBLE);
				progressDialog.percentText.setVisibility(View.VISIBLE);
				progressDialog.infoText.setText(describeItems(backupList, false));

				progressDialog.percentText.setText(getString(R.string.burner_progress_1));

				writtenSize = 0;
				break;

			case 116:
				// Adds arg1 bytes and scales to 0..10000. For example, 250 of 1000 bytes gives
				// 2500, shown as 25%.
				writtenSize += msg.arg1;

				int progress = (int) ((double) writtenSize / (double) totalSize * 10000);
				progressDialog.progressBar.setProgress(progress);
				
				// At 100 or below, meaning up to 1 %, the starting text is shown instead of a
				// percentage.
				if(progress > 100){
					 progressDialog.percentText
					 .setText(getString(R.string.burner_progress)
					 + progress / 100 + "%");
				} else {
					progressDialog.percentText.setText(getString(R.string.burner_progress_1)); 
				}


				break;

			// Error path. The disc service and the HLDS service are stopped, and an error
			// notification is posted. The dialog calls sit in a try block, so a failure there does
			// not skip the cleanup after them.
			case 119:
				burning = false;

				getContainerActivity().stopDiscService();

				try {
					progressDialog.dismiss();
					errorDialog.show();
					String errorInfo = getString(R.string.backup_backup_error) + "("+ msg.obj +")";
                    errorDialog.errorText.setText(errorInfo);
				}catch (Exception e){
					e.printStackTrace();
				}

				stopHldsService();

				showNotification(getString(R.string.dialog_burning_error));

				break;

			// Closing phase. The preparing layout returns with the closing text, and
			// updateNotification then shows an indeterminate bar for it.
			case 117:
				progressDialog.prepText.setText(getString(R.string.burner_closing));
				progressDialog.prepareLayout.setVisibility(View.VISIBLE);
				progressDialog.progressLayout.setVisibility(View.INVISIBLE);

				updateNotification();

				break;

			// Success. The dialog shows 100 % and the cleanup buttons, the summary on screen is
			// reset to zero files and 0 MB, and both services are stopped.
			case 118:
				getContainerActivity().stopDiscService();

				progressDialog.prepareLayout.setVisibility(View.INVISIBLE);
				progressDialog.progressLayout.setVisibility(View.VISIBLE);
				progressDialog.percentText.setText(getString(R.string.burner_progress_100));

				progressDialog.cleanupLayout.setVisibility(View.VISIBLE);
				progressDialog.infoText.setText(R.string.burner_cleanup_backup);

				progressDialog.screenOnView.setVisibility(View.GONE);

				ProgressBar capa = (ProgressBar) rootView
						.findViewById(R.id.backup_pgbDiscCapa);
				capa.setProgress(0);

				TextView count = (TextView) rootView
						.findViewById(R.id.tvBackupInfoCount);
				count.setText(getString(R.string.backup_0_files));
				TextView info = (TextView) rootView
						.findViewById(R.id.tvBackupCapaInfo);
				info.setText(getString(R.string.backup_0mb));

				burning = false;

				progressDialog.progressBar.setVisibility(View.GONE);
				progressDialog.percentText.setVisibility(View.GONE);

				stopHldsService();

				showNotification(getString(R.string.dialog_backup_done));

				// The preparing text is reset so the next backup's notification does not match the
				// closing branch in updateNotification.
				progressDialog.prepText.setText(getString(R.string.dialog_backup_preparation));

				break;

			// Sent when the erase worker claims the disc. Any open confirm or loading dialog is
			// closed.
			case 13:
				ReadErrorDialog dialog = eraseConfirmDialog;
				if (dialog != null) {
					dialog.dismiss();
				}
				DiscLoadingDialog loadingDialog = discLoadingDialog;
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}

				break;

			// Thumbnail results are applied only if the position is still on screen, because
			// otherwise the task's views may by now belong to another recycled row.
			case 502:

				ThumbnailTask task = (ThumbnailTask) msg.obj;
				int pos = task.position;

				if (listView.getFirstVisiblePosition() <= pos
						&& pos <= listView.getLastVisiblePosition()) {
					task.iconView.clearAnimation();
					task.iconView.setVisibility(View.INVISIBLE);

					if (task.bitmap != null)
						task.imageView.setImageBitmap(task.bitmap);

				}
				break;

			// A movie thumbnail result. When a bitmap exists, it is shown with the overlay icon.
			case 501:
				ThumbnailTask movieTask = (ThumbnailTask) msg.obj;
				int index = movieTask.position;

				if (listView.getFirstVisiblePosition() <= index
						&& index <= listView.getLastVisiblePosition()) {
					movieTask.iconView.clearAnimation();
					movieTask.iconView.setVisibility(View.INVISIBLE);
					if (movieTask.bitmap != null) {
						movieTask.iconView.setImageResource(R.drawable.discexplorer_icon_movie0);
						movieTask.iconView.setVisibility(View.VISIBLE);
						movieTask.imageView.setImageBitmap(movieTask.bitmap);
					}
					// The result is recorded on the entry, so getView can restore the overlay
					// without queuing a new task.
					BackupEntry entry = backupList.get(movieTask.position);
					if (movieTask.bitmap != null)
						entry.setMovieOverride(true);
					else
						entry.setMovieOverride(false);
					break;
				}

				break;

			// Shows the erase dialog in its preparing state.
			case 120:

				eraseProgressDialog.show();
				eraseProgressDialog.progressBar.setVisibility(View.VISIBLE);
				eraseProgressDialog.completeText.setVisibility(View.GONE);
				eraseProgressDialog.prepText.setVisibility(View.VISIBLE);

				break;

			// The erase is finished. The dialog shows the completion text, and its button becomes
			// an enabled OK that closes it.
			case 122:

				eraseProgressDialog.completeText.setVisibility(View.VISIBLE);
				eraseProgressDialog.prepText.setVisibility(View.GONE);
				eraseProgressDialog.progressBar.setVisibility(View.GONE);
				eraseProgressDialog.cancelButton.setEnabled(true);
				eraseProgressDialog.cancelButton.setText(R.string.common_ok);

				getContainerActivity().stopDiscService();

				break;

			// Toasts for a disc that is still loading or has an error, sent from the erase polling
			// loop.
			case 14:
				Toast.makeText(getContainerActivity(), "Loading disc...", Toast.LENGTH_SHORT).show();
				break;

			case 15:
				Toast.makeText(getContainerActivity(), "wrong disc...", Toast.LENGTH_SHORT).show();
				break;
			}
		}

	}

	// 진행 다이얼로그가 떠 있는 동안 알림을 주기적으로 갱신
	private class ProgressRefreshThread extends Thread {

		public void run() {
			// The loop ends only when the progress dialog is no longer showing. Each new show
			// starts another thread.
			while (progressDialog.isShowing()) {
				// The notification is refreshed only in the writing phase, when the preparing
				// layout is hidden and the cleanup layout is not showing. Refreshes for the other
				// phases come from messages 117 and 118.
				if (progressDialog.prepareLayout.getVisibility() == View.INVISIBLE && progressDialog.cleanupLayout.getVisibility() != View.VISIBLE) {
					// The notification is built on the main thread, where the messages also update it.
					messageHandler.post(new Runnable() {
						@Override
						public void run() {
							updateNotification();
						}
					});
				}

				// A refresh roughly every 300 ms while writing.
				try {
					Thread.sleep(300);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

		}

	}

	/**
	 * Shows the head pair of the duplicate queues side by side and asks whether the new entry
	 * replaces the existing one or is skipped.
	 */
	class DuplicateFileDialog extends Dialog {

		ImageView prevIcon, newIcon;
		ImageView prevMovieOverride, newMovieOverride;

		TextView prevName, newName;
		TextView prevInfo, newInfo;

		LinearLayout skipLayout;
		LinearLayout replaceLayout;

		public DuplicateFileDialog() {
			super(getActivity());
			this.setCanceledOnTouchOutside(false);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.dialog_backup_duplicate_file);

		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			this.getWindow().setBackgroundDrawable(new ColorDrawable(0)); // or
																			// Color.TRANSPARENT

			super.onCreate(savedInstanceState);

			newIcon = (ImageView) findViewById(R.id.icon_duplicateDialog_new_item);
			prevIcon = (ImageView) findViewById(R.id.icon_duplicateDialog_prev_item);
			newMovieOverride = (ImageView) findViewById(R.id.icon_duplicateDialog_new_movie_override);
			prevMovieOverride = (ImageView) findViewById(R.id.icon_duplicateDialog_prev_movie_override);
			newName = (TextView) findViewById(R.id.duplicateDialog_new_name);
			prevName = (TextView) findViewById(R.id.duplicateDialog_prev_name);
			newInfo = (TextView) findViewById(R.id.duplicateDialog_new_info);
			prevInfo = (TextView) findViewById(R.id.duplicateDialog_prev_info);

			replaceLayout = (LinearLayout) findViewById(R.id.layout_duplicateDialog_REPLACE);
			// Replace removes the existing entry from the list. Skip, in the listener below,
			// removes the new one.
			replaceLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					removeFirstDuplicate(0);
				}
			});

			skipLayout = (LinearLayout) findViewById(R.id.layout_duplicateDialog_NOT_COPY);
			skipLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					removeFirstDuplicate(1);
				}
			});

		}

		@Override
		public void onBackPressed() {

		}

		/**
		 * Pops one pair. Flag 0 removes the existing entry and any other value removes the new
		 * one. The dialog is shown again for the next pair until the queues are empty.
		 */
		private void removeFirstDuplicate(int flag) {
			BackupEntry skippedEntry = skippedItems.remove(0);
			BackupEntry movedEntry = replacedItems.remove(0);

			if (flag == 0) {
				backupList.remove(movedEntry);
			} else {
				backupList.remove(skippedEntry);
			}

			adapter.notifyDataSetChanged();

			if (skippedItems.size() > 0) {
				show();
			} else {

				// Once the last pair is resolved, the summary is recomputed without a warning and
				// thumbnails reload for the rows now shown.
				updateBurnInfo(false);
				dismiss();

				loadVisibleThumbnails();
			}

		}

		@Override
		public void show() {
			// super.show comes first, because the views found in onCreate do not exist until the
			// first show.
			super.show();

			newMovieOverride.setVisibility(View.INVISIBLE);
			prevMovieOverride.setVisibility(View.INVISIBLE);

			BackupEntry newEntry = skippedItems.get(0);
			BackupEntry prevEntry = replacedItems.get(0);

			// Only the new entry's kind is checked. Both sides get the folder display, or both the
			// file display.
			if (!newEntry.isFile()) {
				newIcon.setImageResource(R.drawable.databackup_icon_folder);

				ArrayList<BackupEntry> newBackupentries = new ArrayList<BackupEntry>();
				newBackupentries.add(newEntry);

				newInfo.setText(describeItems(newBackupentries, false) + " | " + Utils.formatSize(newEntry.getSize()));

				prevIcon.setImageResource(R.drawable.databackup_icon_folder);

				ArrayList<BackupEntry> prevBackupentries = new ArrayList<BackupEntry>();
				prevBackupentries.add(prevEntry);

				prevInfo.setText(describeItems(prevBackupentries, false) + " | " + Utils.formatSize(prevEntry.getSize()));
			} else {

				newInfo.setText(Utils.formatSize(newEntry.getSize()));
				prevInfo.setText(Utils.formatSize(prevEntry.getSize()));

				// The file type of the new entry chooses the icon for both sides.
				int type = Utils.getFileType(newEntry.getName());

				switch (type) {
				case 500:
					newIcon.setImageResource(R.drawable.databackup_icon_music);
					prevIcon.setImageResource(R.drawable.databackup_icon_music);
					break;

				case 501:
					newIcon.setImageResource(R.drawable.databackup_icon_movie);
					prevIcon.setImageResource(R.drawable.databackup_icon_movie);

					// Movie thumbnails are built synchronously here, and the overlay is shown only
					// when a bitmap comes back.
					Bitmap newThumbnail = Utils.createFileThumbnail(getActivity(),
							newEntry.getPath());
					if (newThumbnail != null) {
						newMovieOverride.setVisibility(View.VISIBLE);
						newIcon.setImageBitmap(newThumbnail);
					}

					Bitmap prevThumbnail = Utils.createFileThumbnail(getActivity(),
							prevEntry.getPath());
					if (prevThumbnail != null) {
						prevMovieOverride.setVisibility(View.VISIBLE);
						prevIcon.setImageBitmap(prevThumbnail);
					}
					break;
				case 502:
					newIcon.setImageResource(R.drawable.databackup_icon_photo);
					prevIcon.setImageResource(R.drawable.databackup_icon_photo);

					// Photo thumbnails use createDiscThumbnail with size 96.
					newThumbnail = Utils.createDiscThumbnail(getActivity(),
							newEntry.getPath(), null, null, 96);
					if (newThumbnail != null)
						newIcon.setImageBitmap(newThumbnail);

					prevThumbnail = Utils.createDiscThumbnail(getActivity(),
							prevEntry.getPath(), null, null, 96);
					if (prevThumbnail != null)
						prevIcon.setImageBitmap(prevThumbnail);

					break;
				}

			}

			newName.setText(newEntry.getName());
			prevName.setText(prevEntry.getName());
		}
	}

	/**
	 * Final confirmation before writing. Yes locks the activity, numbers duplicate names and
	 * starts the burn.
	 */
	public class StartBackupDialog extends Dialog implements
			View.OnClickListener {

		Button yesButton;
		Button noButton;

		public StartBackupDialog() {
			super(getActivity());

			this.setCanceledOnTouchOutside(false);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.dialog_backup_start_message);

		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			this.getWindow().setBackgroundDrawable(new ColorDrawable(0)); // or
																			// Color.TRANSPARENT

			super.onCreate(savedInstanceState);

			yesButton = (Button) findViewById(R.id.btnYes);
			noButton = (Button) findViewById(R.id.btnNo);

			yesButton.setOnClickListener(this);
			noButton.setOnClickListener(this);

		}

		@Override
		protected void onStop() {
			super.onStop();
		}

		@Override
		public void dismiss() {
			super.dismiss();
		}

		@Override
		public void cancel() {
			super.cancel();
			dismiss();
		}

		@Override
		public void onBackPressed() {
			super.onBackPressed();
			dismiss();
		}

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.btnYes) {
				getContainerActivity().setLocked(true);
				dismiss();
				// Duplicate names are numbered just before the list goes to the writer, so moves
				// and deletes made earlier are taken into account.
				markDuplicateNames();
				startBurn();
			} else if (v.getId() == R.id.btnNo) {
				dismiss();
			}

		}

		@Override
		public void show() {
			// The button backgrounds are set after super.show, once onCreate has found the
			// buttons.
			super.show();
			yesButton.setBackground(Utils.getButtonBackground(getContainerActivity()));
			noButton.setBackground(Utils.getButtonBackground(getContainerActivity()));
		}

	}

	/**
	 * Dialog for the erase. Its button stays disabled and blank until message 122 turns it into
	 * OK.
	 */
	class EraseProgressDialog extends Dialog {
		ProgressBar progressBar;
		TextView prepText;
		TextView completeText;

		LinearLayout prepareLayout;
		LinearLayout completeLayout;

		Button cancelButton;

		public EraseProgressDialog() {
			super(getActivity());

			this.setCanceledOnTouchOutside(false);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.dialog_backup_erase_progress);

		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			this.getWindow().setBackgroundDrawable(new ColorDrawable(0));

			cancelButton = (Button) findViewById(R.id.btnBackupEraseCancel);
			cancelButton.setEnabled(false);
			cancelButton.setText("");
			cancelButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					dismiss();
				}
			});

			progressBar = (ProgressBar) findViewById(R.id.progressErase);
			completeText = (TextView) findViewById(R.id.tvEraseCompletionInfo);
			prepText = (TextView) findViewById(R.id.tvErasePreparationInfo);

			prepareLayout = (LinearLayout) findViewById(R.id.layoutBackupEraseDialogPrepare);
			completeLayout = (LinearLayout) findViewById(R.id.layoutBackupEraseDialogComplete);

		}

	}

	/**
	 * Shown when calcRequiredSize exceeds 1000. Its only action closes it.
	 */
	public class FileNumberErrorDialog extends Dialog implements
			View.OnClickListener {

		private Button okButton;

		public FileNumberErrorDialog() {
			super(getActivity());

			this.setCanceledOnTouchOutside(false);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.dialog_filenumber_error);

		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			this.getWindow().setBackgroundDrawable(new ColorDrawable(0)); // or
																			// Color.TRANSPARENT
			super.onCreate(savedInstanceState);

			okButton = (Button) findViewById(R.id.btnFileNumberError);
			okButton.setOnClickListener(this);

		}

		@Override
		public void onBackPressed() {
			super.onBackPressed();
			dismiss();
		}

		@Override
		public void onClick(View v) {
			dismiss();
		}

		@Override
		public void show() {
			super.show();
			okButton.setBackground(Utils.getButtonBackground(getContainerActivity()));
		}

	}

	/**
	 * Low-battery warning. Yes continues to the title dialog, and no returns to the list.
	 */
	public class BatteryWarningDialog extends Dialog implements
			View.OnClickListener {

		Button yesButton;
		Button noButton;
		TextView errorText;

		public BatteryWarningDialog() {
			super(getActivity());
			this.setCanceledOnTouchOutside(false);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.dialog_backup_battery_warning);

		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			this.getWindow().setBackgroundDrawable(new ColorDrawable(0)); // or
																			// Color.TRANSPARENT

			super.onCreate(savedInstanceState);

			yesButton = (Button) findViewById(R.id.btnYes);
			noButton = (Button) findViewById(R.id.btnNo);
			errorText = (TextView) findViewById(R.id.tvError_Text);

			yesButton.setOnClickListener(this);
			noButton.setOnClickListener(this);

		}

		@Override
		protected void onStop() {
			super.onStop();
		}

		@Override
		public void dismiss() {
			super.dismiss();
		}

		@Override
		public void cancel() {
			super.cancel();
			dismiss();
		}

		@Override
		public void onBackPressed() {
			super.onBackPressed();
			dismiss();
		}

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.btnYes) {
				dismiss();
				if (createDialog != null)
					createDialog.show();
			} else if (v.getId() == R.id.btnNo) {
				dismiss();
			}

		}

		@Override
		public void show() {
			super.show();
			yesButton.setBackground(Utils.getButtonBackground(getContainerActivity()));
			noButton.setBackground(Utils.getButtonBackground(getContainerActivity()));
		}

	}

	/**
	 * Asks for a backup title, shows it in the album title view, and then opens the start dialog.
	 */
	class CreateBackupDialog extends Dialog {
		private Button createButton;
		private EditText titleEdit;

		public CreateBackupDialog() {
			super(getActivity());
			this.setCanceledOnTouchOutside(false);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.dialog_backup_create);

		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {

			this.getWindow().setBackgroundDrawable(
					new ColorDrawable(Color.TRANSPARENT));

			super.onCreate(savedInstanceState);

			createButton = (Button) findViewById(R.id.btnBackupCreateDialogOK);
			createButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The title is read from the edit text, which show pre-fills.
					EditText titleEdit = (EditText) findViewById(R.id.editBackupTitle);
					String title = titleEdit.getText().toString();

					// An empty title is replaced by the placeholder text in 15 dip type. A user
					// title uses 20 dip.
					if (title.equals("")) {
						title = getString(R.string.backup_create_title_msg);
						albumTitleView.setTextSize(
								TypedValue.COMPLEX_UNIT_DIP, 15);
					} else {
						albumTitleView.setTextSize(
								TypedValue.COMPLEX_UNIT_DIP, 20);
					}
					albumTitleView.setText(title);

					dismiss();
					if (startDialog != null)
						startDialog.show();
				}
			});

		}

		@Override
		public void show() {

			super.show();

			// The default title is a fixed prefix plus the current date in MMddyy form, six
			// digits.
			titleEdit = (EditText) findViewById(R.id.editBackupTitle);
			Date curDate = new Date(System.currentTimeMillis());

			String dateFormat = new SimpleDateFormat("MMddyy").format(curDate);
			titleEdit.setText("DISCLINK_" + dateFormat);

			createButton.setBackground(Utils.getButtonBackground(getContainerActivity()));
		}

	}

	/**
	 * Generic error dialog. Closing it unlocks the activity and removes notification 1234.
	 */
	class BackupErrorDialog extends Dialog {

		LinearLayout errorLayout;

		TextView errorText;
		TextView percentText;

		public BackupErrorDialog() {
			super(getActivity());
			this.setCanceledOnTouchOutside(false);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.dialog_backup_error);

		}

		/**
		 * Works only after the first show, because errorText is assigned in onCreate.
		 */
		public void setMessage(String msg) {
			errorText.setText(msg);
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {

			getWindow().setBackgroundDrawable(new ColorDrawable(0));

			super.onCreate(savedInstanceState);

			// Stored in the fragment field rather than the dialog, so show can set its background.
			errorCancelButton = (Button) findViewById(R.id.btnBackupErrorCancel);

			errorCancelButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dismiss();
					getContainerActivity().setLocked(false);
					notificationManager.cancel(1234);

				}
			});

			errorText = (TextView) findViewById(R.id.tvBackupErrorInfo);
			percentText = (TextView) findViewById(R.id.tvBackupProgressPercent);

			errorLayout = (LinearLayout) findViewById(R.id.layoutBackupErrorDialog);

		}

		@Override
		public void show() {
			super.show();

			Drawable bg = Utils.getButtonBackground(getContainerActivity());
			errorCancelButton.setBackground(bg);
		}

	}

	/**
	 * Progress dialog for a backup, with preparing, progress and cleanup states switched by the
	 * handler. Showing it posts the notification and starts a refresh thread.
	 */
	class BackupProgressDialog extends Dialog {

		ProgressBar progressBar;
		TextView infoText;
		TextView percentText;
		TextView totalText;
		TextView prepText;

		View screenOnView;

		LinearLayout prepareLayout;
		LinearLayout progressLayout;

		LinearLayout cleanupLayout;

		Button cleanupCancelButton;
		Button cleanupOkButton;

		ProgressRefreshThread refreshThread;

		public BackupProgressDialog() {
			super(getActivity());

			this.setCanceledOnTouchOutside(false);
			requestWindowFeature(Window.FEATURE_NO_TITLE);

			setContentView(R.layout.dialog_backup_progress);

		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {

			this.getWindow().setBackgroundDrawable(
					new ColorDrawable(Color.TRANSPARENT));

			super.onCreate(savedInstanceState);

			screenOnView = (View) findViewById(R.id.dialog_backup_view_screen_on);

			// Stays disabled with empty text, and updateNotification uses that text as a prefix of
			// the notification line.
			progressCancelButton = (Button) findViewById(R.id.btnBackupCancel);
			progressCancelButton.setEnabled(false);
			progressCancelButton.setText("");
			progressCancelButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
					notificationManager.cancel(1234);
					getContainerActivity().stopDiscService();
				}
			});

			progressBar = (ProgressBar) findViewById(R.id.progressBarBackupProgress);
			infoText = (TextView) findViewById(R.id.tvBackupInfo);
			percentText = (TextView) findViewById(R.id.tvBackupProgressPercent);
			totalText = (TextView) findViewById(R.id.tvBackupProgressTotalValue);
			prepText = (TextView) findViewById(R.id.tvBurnPreparationInfo);

			prepareLayout = (LinearLayout) findViewById(R.id.layoutBackupDialogPrepare);
			progressLayout = (LinearLayout) findViewById(R.id.layoutBackupDialogProgress);

			cleanupLayout = (LinearLayout) findViewById(R.id.layoutBurnerCleanup);

			cleanupCancelButton = (Button) findViewById(R.id.btnBurnerCleanupCancel);
			cleanupCancelButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dismiss();
					notificationManager.cancel(1234);
				}
			});

			cleanupOkButton = (Button) findViewById(R.id.btnBurnerCleanupOK);
			// OK after a finished backup closes the dialog, empties the list through deleteAll and
			// removes the notification.
			cleanupOkButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					dismiss();

					deleteAll(v);
					notificationManager.cancel(1234);
				}

			});

		}

		@Override
		public void onBackPressed() {
			// 진행 중에는 뒤로 가기 무시
		}

		@Override
		public void show() {
			// The notification is posted once right away, and the refresh thread keeps it updated
			// while the dialog shows.
			super.show();

			updateNotification();

			refreshThread = new ProgressRefreshThread();
			refreshThread.start();

		}

	}

	/**
	 * Builds the notification from the dialog's current texts under the shared id 1234. Every
	 * cancel call in this class uses the same id.
	 */
	private void updateNotification(){
		// The phase is told apart by the text on screen: the 100 % text means done, the closing
		// text gives an indeterminate bar, and anything else copies the bar position out of 10000.
		if(progressDialog.percentText.getText().toString().equals(getString(R.string.burner_progress_100))){
			notificationBuilder.setProgress(10000, 10000,
					false);
			notificationBuilder.setContentText(getString(R.string.dialog_backup_done));
		} else if(progressDialog.prepText.getText().toString().equals(getString(R.string.burner_closing))){
			notificationBuilder.setProgress(100, 0,
					true);
			notificationBuilder.setContentText(progressDialog.prepText.getText());
		} else {
			notificationBuilder.setProgress(10000, progressDialog.progressBar.getProgress(),
					false);
			notificationBuilder.setContentText(progressCancelButton.getText() + " " + progressDialog.infoText.getText());
		}

		String contentTitle = getString(R.string.dialog_backup_data_backup);
		notificationBuilder.setContentTitle(contentTitle);

		if(Utils.useStaticNotificationIcon()){
			notificationBuilder.setSmallIcon(R.drawable.stat_notify_hdd_toriphon_symbol);
		}else {
			notificationBuilder.setSmallIcon(Utils.getProgressIcon(iconIndex));
		}
		// The post-increment advances iconIndex, so each refresh asks getProgressIcon for the next
		// index.
		notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), Utils.getProgressIcon(iconIndex ++)));

		notificationBuilder.setAutoCancel(true);
		notificationBuilder.setOngoing(false);

		Intent intent = new Intent(getContainerActivity(), ContainerActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent pendingIntent = null;
		// From API 31, Android requires a PendingIntent to declare whether it is mutable, so
		// FLAG_IMMUTABLE is added there.
		if(Build.VERSION.SDK_INT>= 31) {
			pendingIntent = PendingIntent.getActivity(getContainerActivity(), 100, intent, PendingIntent.FLAG_IMMUTABLE  | PendingIntent.FLAG_UPDATE_CURRENT);
		}else{
			pendingIntent = PendingIntent.getActivity(getContainerActivity(), 100, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		}

		notificationBuilder.setContentIntent(pendingIntent);
		Notification notification = notificationBuilder.build();

		// Looks up the platform's "right_icon" id and hides that view only when the id exists and
		// the notification has a content view.
		int iconId = getResources().getIdentifier("right_icon",  "id", android.R.class.getPackage().getName());
		if (iconId != 0 && notification.contentView != null) {
			notification.contentView.setViewVisibility(iconId, View.INVISIBLE);
		}
		notificationManager.notify(1234, notification);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Clears any pending thumbnail work when the fragment resumes.
		ThumbnailLoader.getInstance().clear();

	}

	@Override
	public void onStart() {
		super.onStart();

		// Outside burner mode nothing changes. In burner mode an empty list shows the intro.
		if (((ContainerActivity) getActivity()).getDiscType() != DiscMode.BURNER) {
			return;
		}

		if (backupList.size() == 0) {

			setIntroVisible(View.VISIBLE);
		}
	}

}
