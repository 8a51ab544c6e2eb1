/*
 * Lets the user pick tracks of an audio CD, choose an output format and folder, and convert the
 * tracks to WAV, FLAC, MP3 or M4A files. loadDisc locks the drive, reads the table of contents and
 * builds the track list. startRipping opens a chain of dialogs (file type, then bitrate or bit
 * depth, then output folder) that ends in checkSpaceAndStart, which starts a TrackRipper writing
 * raw per-track files into a private temp directory. The ripper and the encoders post messages to
 * EncodeHandler, which drives the progress dialog, queues each finished track in encodeQueue and
 * lets encodeNext encode one track at a time. The output goes either to a plain path (outputPath,
 * kept in preferences) or to a document tree (outputDocument), and the event subscribers keep only
 * one of the two non-null.
 */
package app.disc3;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.documentfile.provider.DocumentFile;

import jp.wasabeef.blurry.Blurry;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Vector;

import album.AlbumCache;
import album.AlbumSearcher;
import binding.AudioServiceConnector;
import app.callback.DocumentFileUtils;
import app.callback.FileUtils;
import app.audio.playback.DiscController;
import app.audio.ripping.TocReader;
import app.audio.ripping.TrackRipper;
import app.audio.ripping.WavExporter;
import drive.atapi.TrackRange;
import app.dialog.FileSizeErrorDialog;
import app.dialog.HldsReadErrorDialog;
import app.dialog.ReadErrorDialog;
import metadata.AlbumInfo;
import app.model.AudioCdFileEvent;
import metadata.TrackInfo;

import kr.co.obbelix.disclink.platinum.HLDS;
import kr.co.obbelix.disclink.platinum.R;
import kr.co.obbelix.disclink.platinum.activity.ContainerActivity;
import kr.co.obbelix.disclink.platinum.audiocdripper.PcmToFlacEncoder;
import kr.co.obbelix.disclink.platinum.audiocdripper.PcmToM4aEncoder;
import kr.co.obbelix.disclink.platinum.audiocdripper.PcmToMp3Encoder;
import kr.co.obbelix.disclink.platinum.ui.floatingactionbutton.FloatingActionButton;
import kr.co.obbelix.disclink.platinum.ui.floatingactionbutton.FloatingActionsMenu;
import kr.co.obbelix.disclink.platinum.util.Utils;

/**
 * 디스크를 오디오로 변환하는 기능을 하는 JOB에 관한 프래그먼트입니다.
 */
public class RipperFragment extends BaseDiscFragment {

	/**
	 * ripState holds the last ripper message code seen by the handler (or STATE_RIP_START once the
	 * start button is pressed); encodeState holds one of the STATE_ENCODE_* values. Both are -1
	 * before the first run, and both are also read from the ProgressUpdater thread.
	 */
	int ripState = -1, encodeState = -1;

	/**
	 * True while no rip is counted as running. ScreenWakeThread sets it to false once the ripper
	 * is running, and from then on it marks the activity busy on each tick. The handler sets it
	 * back to true on cancel, error and encode end, and so does a failed space check.
	 */
	boolean encodeReady = true;
	/**
	 * One item per disc track, in disc order, so a list index is also the track index given to
	 * TocReader, to the temp file name and to encodeQueue. showTrackList replaces the list each
	 * time it runs.
	 */
	ArrayList<TrackItem> tracks;
	FloatingActionButton startButton;

	ImageView coverImage, backgroundView;
	CheckBox selectAllCheck;
	ListView trackListView;

	/**
	 * Indices of tracks whose raw data is fully ripped and that still wait to be encoded.
	 * RIP_TRACK_DONE adds them and encodeNext removes them one at a time.
	 */
	Queue<Integer> encodeQueue = new LinkedList<>();

	/**
	 * Created only by checkSpaceAndStart, and only when no ripper is held. stopEncoding sets it
	 * back to null once the thread has stopped running.
	 */
	TrackRipper ripThread;

	/**
	 * Supplies each track's start position. Track i is taken to span from its own start to the
	 * start of track i + 1.
	 */
	TocReader trackReader;

	/**
	 * Built when the fragment object is created, so it binds to the looper of the creating thread.
	 * Ripper and encoder messages, and START_SETUPVIEW, are all handled there.
	 */
	EncodeHandler handler = new EncodeHandler();

	WavExporter wavEncoder;
	PcmToFlacEncoder flacEncoder;
	PcmToMp3Encoder mp3Encoder;
	PcmToM4aEncoder m4aEncoder;

	TextView albumTitleView;

	/**
	 * Only one of outputPath and outputDocument is meant to be set: getPost sets the path and
	 * clears the document, and getPost2 does the reverse. Code that reads them tests outputPath
	 * first.
	 */
	private String outputPath;
	private DocumentFile outputDocument;

	/**
	 * Deletes depth-first: files are deleted directly, subfolders through recursion, and the
	 * folder itself last, once it is empty. A delete that fails only returns false, so anything
	 * left in place stays without an error.
	 */
	private void deleteRecursively(File dir) {
		File[] subFiles = dir.listFiles();
		for (File subFile : subFiles) {
			if (subFile.isFile()) {
				try {
					subFile.delete();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				deleteRecursively(subFile);
			}
		}

		try {
			dir.delete();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Removes the raw ripped track files. It runs after the progress dialog closes and when
	 * handling an encoder message throws. getTempDir recreates the folder if it is missing, so the
	 * delete always has a folder to list.
	 */
	private void clearTempDir() {
		File tmpDir = getTempDir();
		deleteRecursively(tmpDir);
	}

	@SuppressLint("NewApi")
	private boolean checkSpaceAndStart() {
		File tmpDir = getTempDir();
		int seconds = 0;
		long byteTotal;
		Vector trackRanges = new Vector();

		for (int i = 0; i < tracks.size(); i++) {
			TrackItem item = tracks.get(i);
			boolean selected = item.selected;

			if (selected == false) {
				continue;
			}

			long trackStart, trackEnd;
			// The end of track i is the start of track i + 1, so every selected track, the last
			// one included, needs an entry one past its index.
			trackStart = trackReader.getTrackStart(i);
			trackEnd = trackReader.getTrackStart(i + 1);
			TrackRange tr = new TrackRange(i, trackStart, trackEnd);
			int playTime = item.track.seconds;

			// The first track's play time is counted twice in the size estimate.
			if (i == 0) {
				playTime *= 2;
			}

			seconds += playTime;
			trackRanges.addElement(tr);
		}

		// Example: selected tracks of 30 and 40 seconds, neither of them the first track, give 70
		// * 176250 * 2 = 24,675,000 bytes. The product is computed in int and only then widened to
		// long.
		byteTotal = seconds * 176250 * 2;
		boolean isSpaceAvailable;
		long maxSize;
		// With neither a path nor a document chosen, maxSize is zero, so the check below fails and
		// the space dialog appears.
		if (outputPath != null) {
			maxSize = Utils.getAvailableSize(outputPath);
		} else if (outputDocument != null) {
			maxSize = DocumentFileUtils.getFreeSpace(outputDocument);
		} else {
			maxSize = 0;
		}
		// Strict comparison: an estimate that equals the free space counts as too large.
		isSpaceAvailable = byteTotal < maxSize;

		if (!isSpaceAvailable) {
			FileSizeErrorDialog dialog = new FileSizeErrorDialog(getContainerActivity());

			dialog.show();
			dialog.infoView.setText(getString(R.string.dialog_burner_insufficient_space));
			StringBuilder sb = new StringBuilder();

			sb.append(getString(R.string.burner_available_size)).append(Utils.formatSize(maxSize)).append(getString(R.string.ripper_data_size)).append(Utils.formatSize(byteTotal));
			dialog.discCapacityView.setText(sb.toString());

			// Resets the flag so that ScreenWakeThread does not mark the activity busy for a rip
			// that never started.
			encodeReady = true;
			return false;
		}

		// If a ripper is still held (stopEncoding clears it only after its thread stops), no new
		// one starts here, but the method still returns true and the caller opens the progress
		// dialog.
		if (ripThread == null && getCommandService() != null) {
			ripThread = new TrackRipper(getCommandService());

			// The ripper writes into the temp folder, and encodeNext later reads "<track
			// index>.bin" from that same folder.
			ripThread.prepare(handler, tmpDir.getAbsolutePath(), trackRanges);
			ripThread.start();
		}

		return true;
	}

	/**
	 * Returns the saved album name (or the default name string) with the smallest numeric suffix,
	 * starting at 1, for which no folder of that name exists under outputPath. Example: saved name
	 * "Live" with "Live1" and "Live2" already present gives "Live3".
	 */
	private String makeDefaultAlbumName() {
		SharedPreferences pref = getActivity()
				.getSharedPreferences("AudioCDRipperFragment", Activity.MODE_PRIVATE);
		String value = pref.getString("albumName", getString(R.string.burner_unknown_album_default_path));

		int i = 1;

		File dir = new File(outputPath + "/" + value + i);

		while (dir.exists()) {
			i++;

			dir = new File(outputPath + "/" + value + i);
		}

		return value + i;
	}

	/**
	 * Picks the extension from the radio button id kept in fileType. An id that matches none of
	 * the four cases returns the name unchanged.
	 */
	private String appendExtension(String filename) {
		switch (fileType) {
			case R.id.radioTypeWav:
				filename += ".wav";
				return filename;
			case R.id.radioTypeFlac:
				filename += ".flac";
				return filename;
			case R.id.radioTypeMp3:
				filename += ".mp3";
				return filename;
			case R.id.radioTypeM4a:
				filename += ".m4a";
				return filename;
		}
		return filename;
	}

	private File getTempDir() {
		// Kept in the app's internal files folder and created on demand, so every caller gets a
		// folder that exists.
		File tmpDir = new File(getActivity().getFilesDir(), "disclink_temp");
		if (!tmpDir.exists())
			tmpDir.mkdirs();
		return tmpDir;
	}

	/**
	 * Runs on the handler after onCreateView posts START_SETUPVIEW, and looks up views in the
	 * rootView that onCreateView inflated.
	 */
	private void setupViews() {
		selectAllCheck = (CheckBox) rootView.findViewById(R.id.check_ripper_all);
		selectAllCheck.setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						// Copies the select-all state to every track, done ones included, then
						// redraws the list.
						for (TrackItem x : tracks) {
							x.selected = selectAllCheck.isChecked();
						}
						((TrackListAdapter) trackListView.getAdapter()).notifyDataSetChanged();
					}
				}
		);

		albumTitleView = (TextView) rootView.findViewById(R.id.tvRipperAlbumTitle);
		trackListView = (ListView) rootView.findViewById(R.id.ripperTrackList);

		backgroundView = (ImageView) rootView.findViewById(R.id.ripper_background);

		actionMenu = (FloatingActionsMenu) rootView.findViewById(R.id.btnRipperFab);

		startButton = (FloatingActionButton) rootView.findViewById(R.id.btnRippingStart);
		startButton.setNextFocusUpId(R.id.tab3);

		// setupFocusHandling uses the actionButtons list, so both buttons must be added before
		// that call.
		actionButtons.add(startButton);
		actionButtons.add(actionMenu.getMenuButton());

		setupFocusHandling();

		LinearLayout rippTopLay = (LinearLayout) rootView.findViewById(R.id.layout_ripper_check_all);

		// On TV the track list and its header row get an 80 margin on the side given by layout
		// direction: the left side in right-to-left layouts, the right side otherwise.
		if (isTv) {

			LinearLayout trackList = (LinearLayout) rootView.findViewById(R.id.layoutRipperTrackList);
			if (getResources().getBoolean(R.bool.is_right_to_left)) {
				Utils.setMargins(trackList, 80, 0, 0, 0);
				Utils.setMargins(rippTopLay, 80, 0, 0, 0);
			} else {
				Utils.setMargins(trackList, 0, 0, 80, 0);
				Utils.setMargins(rippTopLay, 0, 0, 80, 0);
			}
			collapseMenu();
		} else {
			rippTopLay.setBackgroundColor(0);
		}
	}

	/**
	 * Fills the album header and appends one TrackItem per track to tracks. It must run after
	 * showTrackList has created a new tracks list. A null album uses trackSeconds for both the
	 * count and the durations.
	 */
	private void bindAlbumInfo(AlbumInfo album) {
		TextView albumArtistView = (TextView) rootView.findViewById(R.id.tvRipperAlbumArtist);
		TextView trackCountView = (TextView) rootView.findViewById(R.id.tvRipperTrackCount);

		String albumName, artist, trackCount;
		albumName = makeDefaultAlbumName();
		artist = getString(R.string.player_unknown_artist);
		// Default track count text for an unknown album; a known album replaces it with the size
		// of its own track list.
		trackCount = trackSeconds.size() + getString(R.string.burner_tracks_small);

		if (album != null) {
			albumName = album.title;
			artist = album.artist;
			trackCount = album.tracks.size() + getString(R.string.burner_tracks_small);
		}

		albumTitleView.setText(albumName);
		albumArtistView.setText(artist);
		trackCountView.setText(trackCount);

		coverImage = (ImageView) rootView.findViewById(R.id.ivRipperCoverImage);

		if (album != null) {
			Bitmap fileCover = null;
			// The cover is read by file name from the app's private files with openFileInput. A
			// failure is only logged and leaves fileCover null.
			if (album.imageFile != null && !album.imageFile.equals("")) {
				FileInputStream input = null;

				try {
					input = getActivity().openFileInput(album.imageFile);
					BufferedInputStream buf = new BufferedInputStream(input);
					fileCover = BitmapFactory.decodeStream(buf);
					Bitmap cBitmap = BitmapFactory.decodeStream(input);
					coverImage.setImageBitmap(cBitmap);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					try { if (input != null) input.close(); } catch (Exception e) { e.printStackTrace(); }
				}

				if (fileCover != null) {
					coverImage.setImageBitmap(fileCover);
				}
			}

            // The cover decoded from the file above is the ripper's own; album.cover is shared with
            // the player tab, which recycles it once it shows another cover.
            Bitmap img = fileCover != null ? fileCover : album.cover;
            if (img != null)
                showCoverImage(img);
            else
                showCoverImage(null);

            // Prepare track items
            for (int i = 0; i < album.tracks.size(); i++) {
                tracks.add(new TrackItem(album.tracks.get(i)));
            }

		} else {
            // Unknown album.
            showCoverImage(null);
            // Unknown albums get generated tracks: the title is the track label followed by a
            // two-digit 1-based number (index 4 gives "05"), with the unknown-artist name and the
            // seconds from trackSeconds.
            for (int i = 0; i < trackSeconds.size(); i++) {
                TrackInfo t = new TrackInfo(
				    i, getString(R.string.player_unknown_artist), getString(R.string.burner_track) + String.format("%02d", i + 1), trackSeconds.get(i), "");
                tracks.add(new TrackItem(t));
            }
        }

	}

	/**
	 * Rebuilds the whole track list: a new tracks list, new click listeners, and a new adapter
	 * bound to that list. loadDisc, updateAlbumInfo and the ALBUM_INFO message call it, and it
	 * does nothing without a disc controller.
	 */
	private void showTrackList(AlbumInfo album) {
		if (getDiscController() == null)
			return;

		String totalTime = getDiscController().getTotalTime();

		TextView playTime = (TextView) rootView.findViewById(R.id.tvRipperPlayTime);
		playTime.setText(totalTime);

		tracks = new ArrayList<TrackItem>();

		ImageButton startRippingButton = (ImageButton) rootView.findViewById(R.id.btnRippingStart);
		startRippingButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startRipping();
			}

		});

		ImageView dividerView = (ImageView) rootView.findViewById(R.id.dividerRipperListView);
		dividerView.setVisibility(View.VISIBLE);

		selectAllCheck.setVisibility(View.VISIBLE);

		bindAlbumInfo(album);

		trackListView = (ListView) rootView.findViewById(R.id.ripperTrackList);

		TrackListAdapter trackListAdapter = new TrackListAdapter(tracks);
		trackListView.setAdapter(trackListAdapter);
		trackListView.setOnItemClickListener(
				new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// Skips the blank row that the adapter adds after the last track.
						if (position >= tracks.size()) return;

						TrackItem item = tracks.get(position);
						item.selected = !item.selected;

						// A track that is already done cannot be selected by tapping; it is
						// cleared again right after the toggle.
						if (item.done)
							item.selected = false;

						((TrackListAdapter) trackListView.getAdapter()).notifyDataSetChanged();
					}
				}
		);
		trackListView.setOnItemLongClickListener(
				new AdapterView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
						final TitleEditDialog dlg = new TitleEditDialog(position);
						dlg.show();

						return false;
					}
				}
		);
		trackListView.setVisibility(View.VISIBLE);
		startButton.setNextFocusUpId(R.id.ripperTrackList);
	}

	/**
	 * Puts the header back to the unknown-album state with a default cover and a hidden
	 * background. setDiscMode calls it when the fragment has a context.
	 */
	private void resetViews() {
		coverImage = (ImageView) rootView.findViewById(R.id.ivRipperCoverImage);
		coverImage.setImageResource(R.drawable.defaultimg_s);

		albumTitleView.setText(R.string.burner_unknown_album);
		albumTitleView.setTextColor(getResources().getColor(R.color.fbutton_color_silver));

		TextView artistView = ((TextView) rootView.findViewById(R.id.tvRipperAlbumArtist));
		artistView.setText(R.string.player_unknown_artist);

		TextView trackCountView = ((TextView) rootView.findViewById(R.id.tvRipperTrackCount));
		trackCountView.setText("");

		TextView playTime = ((TextView) rootView.findViewById(R.id.tvRipperPlayTime));
		playTime.setText(R.string.burner_0_tracks);

		selectAllCheck.setVisibility(View.INVISIBLE);

		backgroundView.setVisibility(View.INVISIBLE);
	}

	/**
	 * selected marks a track for ripping, and done marks it as encoded in this session. track
	 * holds whatever info.clone() returns, or null if the clone throws.
	 */
	private class TrackItem {
		boolean selected = false, done = false;
		String timeText;
		TrackInfo track;

		TrackItem(TrackInfo info) {
			try {
				this.track = info.clone();
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
			}

			// Example: 245 seconds gives min 4 and sec 5, and so "04:05".
			int sec = info.seconds, min;

			min = sec / 60;
			sec %= 60;

			timeText = String.format("%02d:%02d", min, sec);
		}
	}

	/**
	 * Copies the progress dialog's title, action, info and percent into notification 1234. It runs
	 * when the dialog is shown, every 300 ms from ProgressUpdater while ripping or encoding, and
	 * when the dialog is dismissed after a run that was not cancelled.
	 */
	private void updateNotification() {
		notificationBuilder.setContentTitle(progressDialog.titleText.getText());
		
		if(Utils.useStaticNotificationIcon() ) {
			notificationBuilder.setSmallIcon(R.drawable.stat_notify_hdd_toriphon_symbol);
	  	} else {
			notificationBuilder.setSmallIcon(Utils.getProgressIcon(iconIndex));
	  	}

		notificationBuilder.setLargeIcon(
				BitmapFactory.decodeResource(getResources(), Utils.getProgressIcon(iconIndex++)));
		notificationBuilder.setAutoCancel(true);
		notificationBuilder.setOngoing(false);
		notificationBuilder.setProgress(100, progressDialog.percent, false);

		Intent intent = new Intent(getActivity(), ContainerActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

		PendingIntent pIntent;
		// Android 12 and later require a PendingIntent to state whether it can be changed, so
		// FLAG_IMMUTABLE is added there.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			pIntent = PendingIntent.getActivity(getActivity(), 100, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
		} else {
			pIntent = PendingIntent.getActivity(getActivity(), 100, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		}
		notificationBuilder.setContentIntent(pIntent);

		String text = progressDialog.actionText.getText() + " " + progressDialog.infoText.getText();
		notificationBuilder.setContentText(text);

		Notification notification;
		try {
			notification = notificationBuilder.build();
			// Looks up the framework's "right_icon" view id and hides that view in the content
			// view when both exist. Any failure while building or posting is only logged.
			int resId = getResources().getIdentifier("right_icon", "id", "android");
			if ((resId != 0) && (notification.contentView != null)) {
				notification.contentView.setViewVisibility(resId, View.INVISIBLE);
			}
			notificationManager.notify(1234, notification);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A null bitmap falls back to the default artwork. In both cases a blurred copy, tinted with
	 * translucent black, is drawn into the background view.
	 */
	private void showCoverImage(Bitmap bitmap) {

		if (bitmap == null) {
			Bitmap image = BitmapFactory.decodeResource(getResources(), R.drawable.defaultimg_b);
			coverImage.setImageBitmap(image);
			backgroundView.setVisibility(View.VISIBLE);
            Blurry.with(getActivity())
                    .color(Color.argb(90, 0, 0, 0))
                    .from(image)
                    .into(backgroundView);
		} else {
			coverImage.setImageBitmap(bitmap);

			backgroundView.setVisibility(View.VISIBLE);
			Blurry.with(getActivity())
					.color(Color.argb(90, 0, 0, 0))
					.from(bitmap)
					.into(backgroundView);
		}
	}

	/**
	 * Holds the very list passed to the constructor (showTrackList passes tracks), so changes to
	 * tracks appear as soon as notifyDataSetChanged is called.
	 */
	private class TrackListAdapter extends BaseAdapter {
		ArrayList<TrackItem> items;

		public TrackListAdapter(ArrayList<TrackItem> items) {
			this.items = items;
		}

		public void clearItems() {
			items.clear();

			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// Reports one more row than there are tracks; getView draws that last row with
			// everything hidden, so 10 tracks give 11 rows.
			return items.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Shared fields that every getView call overwrites with the row it is binding.
		 */
		TextView titleView, infoView;

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View currentRow = convertView;

			if (currentRow == null) {
				// Rows are reused when the list supplies convertView, so every view state below
				// has to be set on both branches.
				currentRow = getLayoutInflater().inflate(R.layout.item_row_ripper_track_list, null);
			}

			View buttonHolder;
			titleView = (TextView) currentRow.findViewById(R.id.tvRipperTrackTitle);
			infoView = (TextView) currentRow.findViewById(R.id.tvRipperTrackInfo);

			CheckBox checkBox = (CheckBox) currentRow.findViewById(R.id.checkbox_ripper_item);
			CheckBox btnRipperTitleWrite = (CheckBox) currentRow.findViewById(R.id.btnRipperTitleWrite);

			if (position >= items.size()) {
				titleView.setVisibility(View.INVISIBLE);
				infoView.setVisibility(View.INVISIBLE);
				checkBox.setVisibility(View.INVISIBLE);
				btnRipperTitleWrite.setVisibility(View.INVISIBLE);
			} else {
				titleView.setVisibility(View.VISIBLE);
				infoView.setVisibility(View.VISIBLE);
				checkBox.setVisibility(View.VISIBLE);
				btnRipperTitleWrite.setVisibility(View.VISIBLE);

				btnRipperTitleWrite.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						TitleEditDialog dlg = new TitleEditDialog(position);
						dlg.show();
					}
				});

				final TrackItem item = items.get(position);
				// Example: position 2 with title "Intro" gives "03  Intro".
				String title = String.format("%02d", position +
						1) + "  " + item.track.title, info = item.timeText + " | " + item.track.artist;

				titleView.setText(title);
				infoView.setText(info);
				checkBox.setChecked(item.selected);

				// Listeners are set again on each bind because rows are reused, and each new
				// listener captures the position the row now shows.
				checkBox.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {

						items.get(position).selected = checkBox.isChecked();

						for (TrackItem x : tracks) {
							if (x.selected) {
								((TrackListAdapter) trackListView.getAdapter()).notifyDataSetChanged();
								return;
							} else {
								((TrackListAdapter) trackListView.getAdapter()).notifyDataSetChanged();
							}
						}
						selectAllCheck.setChecked(false);
					}
				});

				// The loop returns as soon as it finds any selected track. Select-all is cleared
				// only when no track is selected any more; the list is redrawn in either case.
				if (item.selected) {
					final int color = getResources().getColor(R.color.Purple100);
					titleView.setTextColor(color);
					infoView.setTextColor(color);
				} else {
					final int color = getResources().getColor(R.color.white);
					titleView.setTextColor(color);
					infoView.setTextColor(getResources().getColor(R.color.player_item_info_color));
				}

				// Finished rows hide the edit and select controls and show the done mark instead.
				if (!item.done) {
					buttonHolder = currentRow.findViewById(R.id.layout_ripper_buttons);
					buttonHolder.setVisibility(View.VISIBLE);

					View view = currentRow.findViewById(R.id.img_ripping_done);
					view.setVisibility(View.INVISIBLE);
				} else {
					buttonHolder = currentRow.findViewById(R.id.layout_ripper_buttons);
					buttonHolder.setVisibility(View.INVISIBLE);

					View view = currentRow.findViewById(R.id.img_ripping_done);
					view.setVisibility(View.VISIBLE);
				}
			}

			return currentRow;
		}
	}

	/**
	 * Returns at once. A background thread keeps setting the ripper's cancel flag and posting
	 * RIP_CANCEL every 100 ms until the ripper stops running, then clears ripThread. Each encoder
	 * that exists gets its cancel flag set.
	 */
	private void stopEncoding() {
		if (ripThread != null) {
			new Thread(
					new Runnable() {
						@Override
						public void run() {
							while (ripThread != null && ripThread.isRunning()) {
								ripThread.cancelled = true;

								// Each RIP_CANCEL closes the progress dialog if it is still
								// showing and sets encodeReady back to true, so repeated posts are
								// harmless.
								handler.sendEmptyMessage(RIP_CANCEL);

								try {
									Thread.sleep(100);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
							ripThread = null;
						}
					}
			).start();
		}

		if (flacEncoder != null)
			flacEncoder.cancelled = true;
		// WAV export is flagged as well; it then drops the file it is writing and stops copying.
		if (wavEncoder != null)
			wavEncoder.cancelled = true;
		if (m4aEncoder != null)
			m4aEncoder.cancelled = true;
		if (mp3Encoder != null)
			mp3Encoder.cancelled = true;
	}

	@Override
	public void setDiscMode(DiscMode mode) {
		stopEncoding();

		// Clearing this lets loadDisc run again for the next disc.
		initialized = false;

		if (getContext() != null) {
			resetViews();
		}

		if (selectAllCheck != null)
			selectAllCheck.setChecked(false);
		trackSeconds.clear();

		if (trackListView != null) {
			TrackListAdapter adapter = (TrackListAdapter) trackListView.getAdapter();
			if (adapter != null) {
				// tracks and the adapter's items are the same list, so clearItems then finds it
				// already empty and only redraws.
				tracks.clear();
				adapter.clearItems();
			}
			trackListView.setVisibility(View.INVISIBLE);
		}

		if (fileTypeDialog != null)
			fileTypeDialog.dismiss();

		if (folderDialog != null)
			folderDialog.dismiss();

		if (bitrateDialog != null)
			bitrateDialog.dismiss();

        if (getActivity() != null) {
            SharedPreferences pref = getActivity().getSharedPreferences(
                    "AudioCDRipperFragment", Activity.MODE_PRIVATE);
            // Without a saved name, makeDefaultAlbumName goes back to the default name string.
            pref.edit().remove("albumName").apply();
        }
	}

	@Override
	public void updateContent() {
		loadDisc();
		albumTitleView.setTextColor(getResources().getColor(R.color.white));
	}

	@Override
	public void collapseIfTv() {
		super.collapseIfTv();

		if(tracks != null) {
			boolean updated = false;
			for(TrackItem item : tracks) {
				if(item.done == true) {
					item.done = false;
					item.selected = false;
					updated = true;
				}
			}
			if(updated) {
				((TrackListAdapter) trackListView.getAdapter()).notifyDataSetChanged();
			}
		}

		String title;

		if(getDiscController() == null || (title = getDiscController().getDiscKey()) == null
				|| AlbumCache.getInstance(getActivity()).contains(title) == false) {
			String albumName = makeDefaultAlbumName();
			albumTitleView.setText(albumName);
		}
	}

	/**
	 * Does nothing once initialized, and also when the activity, an audio disc or the command
	 * service is missing. It sets initialized only after the list is built.
	 */
	public void loadDisc() {
		if (initialized)
			return;
		if (getContainerActivity() == null)
			return;
		if (getContainerActivity().getDiscType() != DiscMode.AUDIO_PLAY)
			return;
		if (getCommandService() == null)
			return;

		// The folder chosen in the picker, if any, replaces the default.
		outputPath = getActivity().getSharedPreferences("AudioCDRipperFragment", Activity.MODE_PRIVATE).getString("path", Environment
				.getExternalStorageDirectory() + getString(R.string.default_directory) + "/");

		DiscController controller = getDiscController();
		if (controller == null)
			return;

		// Locks the drive, then loads the table of contents both through the controller and
		// through a new TocReader. checkSpaceAndStart later takes the per-track start positions
		// from the TocReader.
		controller.lockDrive();

		controller.loadToc();

		trackReader = new TocReader(getCommandService());
		trackReader.loadToc();

		String albumTitle = controller.getDiscKey();
		AlbumInfo album = null;

		// Disc titles that are not cached get one unknown-track entry per track. The count comes
		// from the last audio track minus the first track, plus one.
		if (AlbumCache.getInstance(getActivity()).contains(albumTitle) == false) {
			int lastTrack = controller.findLastAudioTrack();
			int count = lastTrack + 1 - controller.getFirstTrack();
			// Example: first track 1 and last audio track 12 give a count of 12, so
			// getTrackSeconds is called for indices 0 to 11.
			for (int i = 0; i < count; i++) {
				trackSeconds.add(controller.getTrackSeconds(i));
			}
		} else {
			AlbumSearcher albumSearcher = AlbumSearcher.getInstance(getActivity());
			// For a cached disc the album comes from the searcher, and trackSeconds is left as it
			// is.
			album = albumSearcher.loadAlbum(albumTitle);
		}

		showTrackList(album);
		initialized = true;
	}

	ScreenWakeThread screenWakeThread;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		folderDialog = new OutputFolderDialog();
	}

	@Override
	@SuppressLint("NewApi")
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
			outputPath = data.getStringExtra("path");

			outputPath.startsWith(Environment.getExternalStorageDirectory().toString());

			SharedPreferences pref = getActivity()
					.getSharedPreferences("AudioCDRipperFragment", Activity.MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
			editor.putString("path", outputPath);
			editor.apply();

			folderDialog.show();
		}
	}

	@Override
	public void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		created = true;
		HLDS.log("AudioCDRipperFragment", "onCreate");
		bus.BusProvider.getInstance().register(this);
	}

	/**
	 * Collapses the menu (not on TV) and returns early when Utils.isAvailable fails. Otherwise it
	 * notifies the audio service, starts ScreenWakeThread once, and opens the file type dialog if
	 * any track is selected. With no selection it shows an error, after the service has already
	 * been notified.
	 */
	public void startRipping() {
		if(!isTv) actionMenu.collapse();
		if (!Utils.isAvailable(getActivity()))
			return;

		AudioServiceConnector.getInstance().getService().notifyRipStart();

		// A Handler made without a looper uses the calling thread's looper; it runs the delayed
		// notice 1000 ms later.
		new Handler().postDelayed(
		new Runnable() {
			@Override
			public void run() {
				AudioServiceConnector.getInstance().getService().notifyRipStartDelayed();
			}
		}, 1000);

		ripState = STATE_RIP_START;

		// Only one watcher thread at a time. The progress dialog's dismiss and onDestroy clear
		// created, which ends its loop, and set the reference back to null.
		if (screenWakeThread == null) {
			created = true;
			screenWakeThread = new ScreenWakeThread();
			screenWakeThread.start();
		}

		for (int i = 0; i < tracks.size(); ++i) {
			if (tracks.get(i).selected) {
				if (fileTypeDialog == null)
					fileTypeDialog = new FileTypeDialog();

				fileTypeDialog.show();
				return;
			}
		}

		HldsReadErrorDialog dlg = new HldsReadErrorDialog(getContainerActivity());

		dlg.setErrorTitle(HLDS.getString2(R.string.dialog_ripper_audio_cd));
		dlg.setErrorText(HLDS.getString2(R.string.ripper_track_error));
		dlg.show();
	}

	/**
	 * Replaces the list with new album data. For a null album it first refills trackSeconds from
	 * the controller, using the same count rule as loadDisc.
	 */
	public void updateAlbumInfo(AlbumInfo album) {
		DiscController controller = getDiscController();
		if (controller == null)
			return;

		trackSeconds.clear();

		if (album == null) {
			int count = controller.findLastAudioTrack() + 1 - controller.getFirstTrack();
			for (int i = 0; i < count; i++) {
				trackSeconds.add(controller.getTrackSeconds(i));
			}
		}

		showTrackList(album);
	}

	/**
	 * Polls every 300 ms while created is true and reflects ripping activity in the activity's
	 * busy flag.
	 */
	class ScreenWakeThread extends Thread {
		public void run() {
			while (created) {
				try {
					Thread.sleep(300);

				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				if (encodeReady) {

					if (ripThread != null && ripThread.isRunning()) {
						encodeReady = false;

						getContainerActivity().busy = false;
					}
				} else {
					getContainerActivity().busy = true;
				}
			}
		}
	}

	/**
	 * Edits the title of the track at position. A blank title is rejected with an error dialog,
	 * and the dialog closes either way.
	 */
	public class TitleEditDialog extends Dialog {
		private int position;
		private EditText titleEdit;

		public TitleEditDialog(int i) {
			super(getActivity());
			setCanceledOnTouchOutside(false);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.dialog_ripper_change_title);
			position = i;
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			getWindow().setBackgroundDrawable(new ColorDrawable(0));
			titleEdit = (EditText) findViewById(R.id.editRipperTrackTitle);
			titleEdit.setText(tracks.get(position).track.title);

			// Change
			Button button = (Button) findViewById(R.id.btnDialogRipperTitleChange);
			button.setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							EditText editText =
									(EditText) findViewById(R.id.editRipperTrackTitle);
							String newTitle = editText.getText().toString();

							if (newTitle.trim().isEmpty()) {
								ReadErrorDialog dlg = new ReadErrorDialog(getActivity());
								dlg.show();
								dlg.setErrorTitle(HLDS.getString2(R.string.ripper_error));
								dlg.setErrorText(HLDS.getString2(R.string.ripper_error_title_empty));
							} else {

								// The new title is later used by encodeNext both for the file name
								// and for the TrackInfo handed to the encoder.
								outer().tracks.get(position).track.title = newTitle;
								((TrackListAdapter) trackListView.getAdapter()).notifyDataSetChanged();
							}

							TitleEditDialog.this.dismiss();
						}
					}
			);
			
			button = (Button) findViewById(R.id.btnDialogRipperTitleChangeCancel);
			button.setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							TitleEditDialog.this.dismiss();
							EditText editText =
									(EditText) findViewById(R.id.editRipperTrackTitle);
							editText.setText("");
						}
					}
			);
		}

		final RipperFragment outer() {
			return RipperFragment.this;
		}
	}

	/**
	 * Shows the output folder and an album name field. OK saves the name, shows it in the header
	 * and starts the rip if there is enough space.
	 */
	class OutputFolderDialog extends Dialog {
		public OutputFolderDialog() {
			super(getActivity());
			setCanceledOnTouchOutside(false);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			this.setContentView(R.layout.dialog_ripper_change_output_folder);
		}

		public TextView folderText;
		public EditText albumEdit;

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			getWindow().setBackgroundDrawable(new ColorDrawable(0));
			super.onCreate(savedInstanceState);
			folderText = (TextView) findViewById(R.id.editRipperOutputFolder);

			folderText.setText(buildFolderName());

			Button button = (Button) findViewById(R.id.btnFolderSelect);
			button.setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Opens the folder picker at the current outputPath. The folder the
							// user picks comes back through getPost or getPost2.
							FileSelectFragment folderSelect = FileSelectFragment.newInstanceWithPath(
									"AudioCDRipperFragment", outputPath);
							folderSelect.show(getActivity().getSupportFragmentManager(), "FileSelectDlg");
						}
					}
			);

			albumEdit = (EditText) findViewById(R.id.editRipperAlbumName);

			button = (Button) findViewById(R.id.btnRipperFolderOK);
			button.setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// A blank album name keeps the dialog open and shows an error.
							if(albumEdit.getText().toString().trim().isEmpty()) {
								ReadErrorDialog dlg = new ReadErrorDialog(getActivity());
								dlg.show();
								dlg.setErrorText(HLDS.getString2(R.string.dialog_ripper_input_title));
								dlg.setErrorTitle(HLDS.getString2(R.string.error));
								return;
							}

							SharedPreferences pref = getActivity()
									.getSharedPreferences("AudioCDRipperFragment", Activity.MODE_PRIVATE);
							SharedPreferences.Editor editor = pref.edit();
							// The name is saved exactly as typed; makeDefaultAlbumName later adds
							// a numeric suffix to it.
							editor.putString("albumName", albumEdit.getText().toString());
							editor.apply();

							// Replaces ? : " * | / \ < > with "-": "AC/DC: Live" becomes "AC-DC-
							// Live". encodeNext reads this header text back as the album folder
							// name.
							String albumName = albumEdit.getText().toString().replaceAll("[?:\"*|/\\\\<>]", "-");
							albumTitleView.setText(albumName);
							OutputFolderDialog.this.dismiss();

							// The service is started, playback stopped and a new progress dialog
							// shown only after the space check has passed and the ripper has
							// started.
							if (checkSpaceAndStart()) {
								startHldsService();

								getDiscController().stopPlayback();
								progressDialog = new ProgressDialog2();
								progressDialog.show();
							}
						}
					}
			);

		}

		@Override
		public void show() {
			// super.show() comes first so that onCreate has run and folderText exists. The folder
			// text is refreshed from the current output and the cursor is moved to the end of the
			// album name.
			super.show();
			folderDialog.folderText.setText(buildFolderName());
			albumEdit.setText(albumTitleView.getText());

			final int codeLength = albumEdit.length();
			albumEdit.setSelection(codeLength);
		}

		/**
		 * Shows only the last path segment. Example: "/storage/emulated/0/Music/" splits into
		 * segments whose last one is "Music", giving "/Music", because split drops trailing empty
		 * strings. "/" splits into nothing and gives "".
		 */
		private String buildFolderName() {
			if(outputPath != null) {
				String[] paths = outputPath.split("/");
				if (paths.length == 0) {
					return "";
				} else {
					return "/" + paths[paths.length - 1];
				}
			} else if(outputDocument != null) {
				return FileUtils.getDisplayName(outputDocument.getUri());
			}
			return "";
		}
	}

	class ProgressDialog2 extends Dialog implements android.view.View.OnClickListener {
		ProgressBar progressBar;
		TextView infoText, statusText, actionText, titleText;
		TextView percentText, valueText;
		ProgressUpdater updater;
		int trackTotal, percent;
		View screenOnView;

		public ProgressDialog2() {
			super(getActivity());
			setCanceledOnTouchOutside(false);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			this.setContentView(R.layout.dialog_ripper_progress);
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			getWindow().setBackgroundDrawable(new ColorDrawable(0));
			super.onCreate(savedInstanceState);
			Button button = (Button) findViewById(R.id.btnDialogRipperProgressDialogCancel);
			button.setOnClickListener(this);
			progressBar = (ProgressBar) findViewById(R.id.progressBarRipperProgressDialog);
			infoText = (TextView) findViewById(R.id.tvRipperProgressDialogInfo);
			percentText = (TextView) findViewById(R.id.tvRipperProgressPercent);
			valueText = (TextView) findViewById(R.id.tvRipperProgressValue);
			statusText = (TextView) findViewById(R.id.tvRipperProgressDialogStatus);
			actionText = (TextView) findViewById(R.id.tvRipperProgressDialogAction);
			titleText = (TextView) findViewById(R.id.tvRipperProgressDialogTitle);
			screenOnView = findViewById(R.id.dialog_ripper_view_screen_on);

			// Counts the tracks selected when the dialog is created. The handler uses this number
			// as the denominator of the "n/total" text.
			trackTotal = 0;
			for (int i = 0; i < tracks.size(); i++) {
				if (tracks.get(i).selected)
					trackTotal++;
			}

			StringBuilder sb = new StringBuilder();

			sb.append(getString(R.string.ripper_track_1_1)).append(trackTotal);
			infoText.setText(sb.toString());
		}

		@Override
		public void show() {
			super.show();
			updateNotification();

			// Starts a new updater thread on each show. Its loop ends once the dialog is no longer
			// showing.
			updater = new ProgressUpdater();
			updater.start();
		}

		private class ProgressUpdater extends Thread {
			@Override
			public void run() {
				while (isShowing()) {
					// Updates the notification only while the ripper reports progress or an
					// encoder is running.
					if (ripState == RIP_ENCODE || encodeState == STATE_ENCODING) {
						updateNotification();
					}

					try {
						Thread.sleep(300);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}

		public void onBackPressed() {
			cancelRipping();
		}

		public void onClick(View v) {
			cancelRipping();
		}

		/**
		 * Setting the cancelled title first makes dismiss remove the notification instead of
		 * updating it.
		 */
		private void cancelRipping() {
			titleText.setText(R.string.ripper_canceled);
			percent = 0;
			stopEncoding();

			dismiss();
		}

		/**
		 * Every close, whether by cancel, error or completion, ends the watcher thread loop,
		 * clears the busy flag, stops ripping and encoding, settles the notification and deletes
		 * the temp files.
		 */
		@Override
		public void dismiss() {
			super.dismiss();
			created = false;
			screenWakeThread = null;
			getContainerActivity().busy = false;

			stopEncoding();

			if (titleText.getText().equals(getString(R.string.ripper_canceled))) {
				notificationManager.cancel(1234);
			} else {
				updateNotification();
			}

			clearTempDir();
		}

	}

	/**
	 * Stores the checked radio button id in bitrate. encodeNext turns radio192 into 192, radio320
	 * into 320 and any other id into 128.
	 */
	class BitrateDialog extends Dialog {
		public BitrateDialog() {
			super(getActivity());
			setCanceledOnTouchOutside(false);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			this.setContentView(R.layout.dialog_ripper_bitrate_select);
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			this.getWindow().setBackgroundDrawable(new ColorDrawable(0));
			Button button = (Button) findViewById(R.id.radioDialogRipperBitrateSelect);
			button.setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							RadioGroup g = (RadioGroup) findViewById(R.id.radioGroupBitrate);

							bitrate = g.getCheckedRadioButtonId();

							BitrateDialog.this.dismiss();
							folderDialog.show();
						}
					}
			);
		}
	}

	/**
	 * Stores the checked radio button id in bitDepth. encodeNext uses 24 bits for radio24 and 16
	 * otherwise. A new dialog is built each time FLAC is chosen.
	 */
	class BitDepthDialog extends Dialog {
		public BitDepthDialog() {
			super(getActivity());
			setCanceledOnTouchOutside(false);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			this.setContentView(R.layout.dialog_ripper_bitdepth_select);
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			this.getWindow().setBackgroundDrawable(new ColorDrawable(0));
			Button button = (Button) findViewById(R.id.radioDialogRipperBitdepthSelect);
			button.setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							RadioGroup g = (RadioGroup) findViewById(R.id.radioGroupBitdepth);

							bitDepth = g.getCheckedRadioButtonId();

							BitDepthDialog.this.dismiss();

							folderDialog.show();
						}
					}
			);
		}
	}

	class FileTypeDialog extends Dialog {
		public FileTypeDialog() {
			super(getActivity());
			setCanceledOnTouchOutside(false);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			this.setContentView(R.layout.dialog_ripper_type_select);
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			this.getWindow().setBackgroundDrawable(new ColorDrawable(0));
			Button button = (Button) findViewById(R.id.radioDialogRipperTypeSelect);
			button.setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							RadioGroup g = (RadioGroup) findViewById(R.id.radioGroupFileType);

							fileType = g.getCheckedRadioButtonId();

							FileTypeDialog.this.dismiss();

							// Routes by format: M4A and MP3 ask for a bitrate, FLAC asks for a bit
							// depth, and WAV goes straight to the folder dialog. Every path ends
							// in folderDialog.
							if (fileType == R.id.radioTypeM4a || fileType == R.id.radioTypeMp3) {
								if (bitrateDialog == null) {
									bitrateDialog = new BitrateDialog();
								}

								bitrateDialog.show();
							} else if (fileType == R.id.radioTypeFlac) {
								BitDepthDialog bitDepthDialog = new BitDepthDialog();

								bitDepthDialog.show();
							} else {
								folderDialog.show();
							}
						}
					}
			);

		}
	}

	FileTypeDialog fileTypeDialog;
	BitrateDialog bitrateDialog;
	OutputFolderDialog folderDialog;
	ProgressDialog2 progressDialog;

	// Handler messages
	private static final int RIP_ENCODE = 3,
			RIP_START = 4,
			RIP_COMPLETE = 5,
			RIP_ERROR = 15,
			RIP_CANCEL = 17,
			RIP_TRACK_DONE = 99,
			ALBUM_INFO = 100,
			ENCODE_READY = 6,
			ENCODE_START = 7,
			ENCODE_ENCODING = 8,
			ENCODE_END = 9,
			START_SETUPVIEW = 1000;

	// Ripping state set when the start button is pressed
	private static final int STATE_RIP_START = 2;

	// Encoding states
	private static final int STATE_ENCODE_IDLE = 0,
			STATE_ENCODING_START = 1,
			STATE_ENCODING = 2;

	/**
	 * Per-track durations in seconds, filled only for discs not in the album cache. They drive the
	 * generated track list and the track count.
	 */
	ArrayList<Integer> trackSeconds = new ArrayList<>();

	/**
	 * Loop condition of ScreenWakeThread. onCreate and startRipping set it; the progress dialog's
	 * dismiss and onDestroy clear it.
	 */
	boolean created = false;
	/**
	 * These hold radio button resource ids, not numbers; encodeNext and appendExtension map them
	 * to values.
	 */
	int fileType, bitrate, bitDepth;
	int iconIndex = 0;

	/**
	 * The first switch handles view setup and ripper messages. The second handles encoder messages
	 * inside a try block that deletes the temp files if any step throws.
	 */
	class EncodeHandler extends Handler {
		/**
		 * Encoder maximum reported by ENCODE_START before ripping has finished; RIP_COMPLETE
		 * applies it to the progress bar.
		 */
		int maxProgress = -1;

		public void handleMessage(Message msg) {
			switch (msg.what) {
				case START_SETUPVIEW:
					setupViews();
					break;
				// A cancel closes the progress dialog, if still shown. That also stops encoding and
				// deletes the temp dir.
				case RIP_CANCEL: {
					if (progressDialog.isShowing()) progressDialog.dismiss();
					encodeReady = true;
					break;
				}

				case RIP_ERROR: {
					if (progressDialog != null) {
						progressDialog.titleText.setText(R.string.ripper_error);
						progressDialog.dismiss();
					}
					// Broadcasts an error intent app-wide, then marks the rip as no longer
					// running.
					Intent intent = new Intent("kr.co.obbelix.disclink.platinum.eject.error");
					HLDS.getAppContext().sendBroadcast(intent);
					encodeReady = true;
					break;
				}

				case RIP_START: {
					ripState = RIP_START;
					int currentTrack = msg.arg1;
					final TrackRange t = (TrackRange) msg.obj;
					// Example: a range numbered 4, with arg1 1 and 3 selected tracks, gives the
					// track label followed by "5   2/3".
					String info = getString(R.string.burner_track) + (t.getNumber() + 1) + "   " + (currentTrack + 1) + "/" + progressDialog.trackTotal;
					// The progress bar's maximum becomes the range's length, end minus start,
					// which RIP_ENCODE positions are measured against.
					int max = (int) (t.getEnd() - t.getStart());

					progressDialog.progressBar.setMax(max);
					progressDialog.infoText.setText(info);

					progressDialog.percent = 0;
					break;
				}
				case RIP_ENCODE: {
					ripState = RIP_ENCODE;
					int position = msg.arg1;
					int max = progressDialog.progressBar.getMax();

					// Integer percent: position 4500 of a maximum of 9000 gives 50.
					int percent = position * 100 / max;
					String percentText = getString(R.string.burner_progress) + percent + "%";

					progressDialog.percentText.setText(percentText);
					progressDialog.screenOnView.setVisibility(View.VISIBLE);
					progressDialog.percent = percent;
					progressDialog.progressBar.setProgress(position);
					break;
				}
				case RIP_COMPLETE: {
					ripState = RIP_COMPLETE;

					// Tracks already taken from the queue: with 5 selected and 2 still waiting,
					// the text reads "3/5".
					int currentAction = progressDialog.trackTotal - encodeQueue.size();
					progressDialog.statusText.setText(getString(R.string.explorer_encoding_process));
					progressDialog.actionText.setText(getString(R.string.explorer_step_2));
					progressDialog.percentText.setText(getString(R.string.burner_progress_1));
					progressDialog.progressBar.setMax(maxProgress);
					String info = currentAction + "/" + progressDialog.trackTotal;
					progressDialog.infoText.setText(info);
					break;
				}
				case RIP_TRACK_DONE: {
					ripState = RIP_TRACK_DONE;
					// Queues the finished track; encodeNext starts it at once unless another
					// encode has just been started.
					encodeQueue.add(msg.arg1);

					encodeNext();

					break;
				}
				case ALBUM_INFO: {
					showTrackList((AlbumInfo) msg.obj);
					break;
				}
			}

			try {
				switch (msg.what) {
					case ENCODE_READY: {
						// Reopens the progress dialog only once ripping has fully completed.
						if (ripState == RIP_COMPLETE) {
							progressDialog.show();
						}
						break;
					}
					case ENCODE_START: {
						int trackNo = msg.arg1;

						HLDS.log("RipperActivity", "Encoding start " + trackNo);

						// Until ripping completes, the progress bar belongs to the ripper, so the
						// encoder's maximum is only stored.
						if (ripState == RIP_COMPLETE) {

							int currentAction = progressDialog.trackTotal - encodeQueue.size();
							progressDialog.statusText.setText(R.string.explorer_encoding_process);
							progressDialog.actionText.setText(R.string.explorer_step_2);
							progressDialog.progressBar.setMax(msg.arg2);
							String info = currentAction + "/" + progressDialog.trackTotal;
							progressDialog.infoText.setText(info);
						} else {
							maxProgress = msg.arg2;
						}
						break;
					}
					case ENCODE_ENCODING: {
						if (ripState == RIP_COMPLETE) {
							encodeState = STATE_ENCODING;
							progressDialog.progressBar.setProgress(msg.arg1);
							// Float division: arg1 250 of a maximum of 1000 gives 25. Values of 1
							// or less show the starting text instead of a number.
							int percent = (int) ((float) msg.arg1 / progressDialog.progressBar.getMax() * 100);

							String percentText = percent + "%";
							if (percent > 1) {
								progressDialog.percentText.setText(getString(R.string.burner_progress) + percentText);
							} else {
								progressDialog.percentText.setText(getString(R.string.burner_progress_1));
							}

							progressDialog.percent = percent;
						}
						break;
					}
					case ENCODE_END: {
						HLDS.log("RipperActivity", "Encoding end");
						// Marks the encoder idle so that the encodeNext call right after can start
						// the next queued track.
						encodeState = STATE_ENCODE_IDLE;
						encodeNext();
						if (ripState == RIP_COMPLETE) {
							int endProgress = progressDialog.progressBar.getMax();
							progressDialog.progressBar.setProgress(endProgress);
							progressDialog.percentText.setText(getString(R.string.burner_progress) + "100%");
						}

						// Marks the first track that is still selected as done and unselects it,
						// so finished tracks are ticked off in list order.
						for (int i = 0; i < tracks.size(); ++i) {
							TrackItem item = tracks.get(i);
							if (item.selected) {
								item.done = true;
								item.selected = false;
								tracks.get(i).done = true;
								((TrackListAdapter) trackListView.getAdapter()).notifyDataSetChanged();
								break;
							}
						}

						// If the earlier encodeNext call already started a track, encodeState is
						// STATE_ENCODING_START and this call returns at once.
						if (encodeQueue.size() > 0) {
							encodeNext();
						} else if (ripState == RIP_COMPLETE && encodeState == STATE_ENCODE_IDLE) {
							stopHldsService();
							showNotification(getString(R.string.ripper_completed));
	                        progressDialog.titleText.setText(R.string.ripper_completed);
					        progressDialog.screenOnView.setVisibility(View.GONE);
							progressDialog.dismiss();
						}

						encodeReady = true;
						break;
					}

					default: {
						break;
					}
				}
			} catch (Exception e) {
                e.printStackTrace();
				clearTempDir();
			}
		}
	}

	@SuppressLint("NewApi")
	private void encodeNext() {
		String tag = "RipperActivity";
		// Only one encode runs at a time: STATE_ENCODING_START blocks new starts until ENCODE_END
		// resets the state to idle.
		if (encodeQueue.size() <= 0) {
			HLDS.log(tag, "EncodingQueue Empty");
			return;
		} else if (encodeState == STATE_ENCODING_START) {
			HLDS.log(tag, "EncodingQueue STATE_ENCODING_START");
			return;
		}

		encodeState = STATE_ENCODING_START;
		int track = encodeQueue.remove();

		// The album folder name comes from the header text that the folder dialog set.
		String albumName = ((TextView) rootView.findViewById(R.id.tvRipperAlbumTitle))
								.getText().toString();

		TrackInfo info = tracks.get(track).track;
		// Example: index 0 with title "Intro?" becomes "01 Intro-", and with MP3 chosen the
		// created file is "01 Intro-.mp3".
		String fileName = String.format("%02d ", track + 1) + info.title;
		fileName = fileName.replaceAll("[?:\"*|/\\\\<>]", "-");

		File src = new File(getTempDir(), track + ".bin");

		String destPath = null;
		OutputStream outputStream = null;
				
		// There are three destinations. A path on external storage opens a stream to
		// <path>/<album>/<name.ext>. Any other path creates the album folder and passes a
		// destination path without an extension and no stream. A document tree reuses or creates
		// the album folder and opens a stream to a new file.
		if (outputPath != null) {
			boolean isDefaultSdCard = Utils.isExternalStorage(outputPath);
			if (isDefaultSdCard) {
				File dir = new File(outputPath, albumName);
				File dest = new File(dir, appendExtension(fileName));

				outputStream = DocumentFileUtils.openOutputStream(getActivity(), dest);
				destPath = Environment.getExternalStorageDirectory().toString() + "/DiscLink";
			} else {
				File dir = new File(outputPath, albumName);
				if (!dir.isDirectory()) {
					dir.mkdirs();
				}
				destPath = dir.getAbsolutePath() + "/" + fileName;
			}
		} else if (outputDocument != null) {
			albumName = FileUtils.sanitizeFileName(albumName);
			// An existing folder with the sanitized album name is reused, so several tracks from
			// the same run end up in one folder.
			DocumentFile dir = outputDocument.findFile(albumName);
			if (dir == null) {
				dir = outputDocument.createDirectory(albumName);
			}

			DocumentFile dest = dir.createFile("audio/*", appendExtension(fileName));

			ContentResolver resolver = HLDS.getAppContext().getContentResolver();

			try {
				outputStream = resolver.openOutputStream(dest.getUri());
				destPath = Environment.getExternalStorageDirectory().toString() + "/DiscLink";
			} catch(Exception e) {
                e.printStackTrace();
			}
		}

		// The encoders take lists of sources and destinations; each call here passes exactly one
		// pair.
		ArrayList<File> srcs = new ArrayList<>();
		ArrayList<String> dests = new ArrayList<>();

		srcs.add(src);
		dests.add(destPath);

		if (fileType == R.id.radioTypeFlac) {
			int bitDepth = 16;
			if (this.bitDepth == R.id.radio24) {
				bitDepth = 24;
			}
			flacEncoder = new PcmToFlacEncoder(handler, bitDepth, info, getActivity(), getDiscController());
			flacEncoder.startEncoding(srcs, dests, outputStream);
		} else if (fileType == R.id.radioTypeWav) {
			wavEncoder = new WavExporter(handler);
			wavEncoder.export(srcs, dests, outputStream);
		} else if (fileType == R.id.radioTypeM4a) {
			int bitrate = 128;
			if (this.bitrate == R.id.radio192) {
				bitrate = 192;
			} else if (this.bitrate == R.id.radio320) {
				bitrate = 320;
			}
			m4aEncoder = new PcmToM4aEncoder(handler, bitrate, info, getActivity(), getDiscController());
			m4aEncoder.startEncoding(srcs, dests, outputStream);
		} else if (fileType == R.id.radioTypeMp3) {
			int bitRate = 128;

			if (this.bitrate == R.id.radio192) {
				bitRate = 192;
			} else if (this.bitrate == R.id.radio320) {
				bitRate = 320;
			}

			mp3Encoder = new PcmToMp3Encoder(handler, bitRate, info, getActivity(), getDiscController());
			mp3Encoder.startEncoding(srcs, dests, outputStream);
		}
	}

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (isVisibleToUser) {
            if (getActivity() != null) {
                ((ContainerActivity) getActivity())
                        .setStatusBarColor(R.color.Purple800);
            }

            if (getActivity() != null && ((ContainerActivity) getActivity())
                    .getDiscType() == DiscMode.AUDIO_PLAY) {

                if (getDiscController() == null)
                    return;

                if (initialized)
                    return;

                loadDisc();
            }
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

	@Override
	public void onResume() {
		super.onResume();

		SharedPreferences pref = getActivity()
				.getSharedPreferences("AudioCDRipperFragment", Activity.MODE_PRIVATE);
		outputPath = pref.getString("path", outputPath);
	}

	@Override
	protected int getNormalColor() {
		return R.color.Purple600;
	}

	@Override
	protected int getFocusedColor() {
		return R.color.Purple900;
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
							 ViewGroup container,
							 Bundle savedInstanceState) {
		rootView =
				inflater.inflate(R.layout.fragment_cd_ripper, container, false);

		// rootView is assigned before this returns. The message sent from a background thread is
		// handled on the handler's looper, so setupViews runs after the view has been created.
		new Thread(
				new Runnable() {
					@Override
					public void run() {
						handler.sendEmptyMessage(START_SETUPVIEW);
					}
				}
		).start();

		HLDS.log("profiler", "AudioCDRipperFragment");
		return rootView;
	}

	@org.greenrobot.eventbus.Subscribe
	public void getPost(String path) {
		HLDS.log("Ripper", path);
		outputPath = path;
		outputDocument = null;
		getActivity().getSharedPreferences("AudioCDRipperFragment", Activity.MODE_PRIVATE).edit().putString("path", outputPath).apply();
		folderDialog.folderText.setText(path);
	}

	@org.greenrobot.eventbus.Subscribe
	public void getPost2(AudioCdFileEvent input) {
		outputPath = null;
		outputDocument = input.getDocument();
		getActivity().getSharedPreferences("AudioCDRipperFragment", Activity.MODE_PRIVATE).edit().remove("path").apply();

		if(outputDocument != null) {
			String folderName = outputDocument.getUri().getLastPathSegment();
			folderDialog.folderText.setText(folderName);
		}
	}

	@Override
	public void onDestroy() {
		bus.BusProvider.getInstance().unregister(this);
		super.onDestroy();
		created = false;
		screenWakeThread = null;

		getContainerActivity().busy = false;
	}

}
