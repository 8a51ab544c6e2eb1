/*
 * Plays the audio tracks of an inserted CD through AudioService and keeps a track list, seek bar,
 * play-time labels, cover art and album details in step with playback. Album details come from
 * AlbumCache when the disc key is cached; otherwise AlbumSearcher is asked, and its replies come
 * back as messages to PlayerHandler. connectAudioService wires the service once per disc, builds
 * the list and starts a poll thread whose message 1 moves the seek bar and advances tracks at
 * their end. currentTrackIndex, selectedTrackIndex, trackItems and trackSeconds are shared by the
 * click, key, focus and handler paths, and setDiscMode resets them. A hidden child PlayerFragment
 * takes over when URIs or files are played instead.
 */
package app.cdplayer;

import mediainfo.PlayerFragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.util.ArrayList;

import app.audio.playback.DiscController;
import app.disc3.BaseDiscFragment;
import app.disc3.DiscMode;
import app.dialog.IxdavanLoadingDialog;
import app.dialog.ReadErrorDialog;
import app.server.DiscExplorer;
import androidx.fragment.app.Fragment;
import jp.wasabeef.blurry.Blurry;
import album.AlbumCache;
import album.AlbumSearcher;
import binding.AudioServiceConnector;
import metadata.AlbumInfo;
import music.SearchResult;
import metadata.TrackInfo;

import kr.co.obbelix.disclink.platinum.HLDS;
import kr.co.obbelix.disclink.platinum.R;
import kr.co.obbelix.disclink.platinum.activity.ContainerActivity;
import kr.co.obbelix.disclink.platinum.musicinfo.IxdaVanInfo;
import kr.co.obbelix.disclink.platinum.service.AudioService;
import kr.co.obbelix.disclink.platinum.ui.floatingactionbutton.FloatingActionButton;
import kr.co.obbelix.disclink.platinum.ui.floatingactionbutton.FloatingActionsMenu;
import kr.co.obbelix.disclink.platinum.util.Utils;

/**
 * Fragment to play "music" found on audio CD via {@link AudioService}.
 */

public class AudioCdPlayerFragment extends BaseDiscFragment implements AudioService.PrevListener, AudioService.NextListener, AudioService.CloseListener, AudioService.PlayListener,
		AudioManager.OnAudioFocusChangeListener {

	private static final String TAG = "AudioCDPlayerFragment";
	/**
	 * Private what codes for PlayerHandler; a switch needs them distinct from 1, 3 and the
	 * AlbumSearcher codes it also handles.
	 */
	private static final int LOAD_ALBUM_INFO = 123123;
	private static final int SET_COVER_IMAGE = 234234;
	/**
	 * Starts true; searchTracks sets it from whether the disc id is non-empty, and the handler
	 * cases skip their work while it is false.
	 */
	public boolean isAttached = true;
	/**
	 * Set when focus is lost while the CD service or the child player was playing, and consumed by
	 * the next AUDIOFOCUS_GAIN.
	 */
	boolean resumeAfterFocusLoss = false;

	ImageView backgroundImage;

	private AudioManager audioManager;
	private Context context;

	/**
	 * Visible while the CD is played here, and hidden when playUris or playFiles hand playback to
	 * the child PlayerFragment.
	 */
	View audioPlayerLayout;

	/**
	 * Null until connectAudioService takes it from AudioServiceConnector.
	 */
	AudioService audioService = null;
	/**
	 * Rebuilt as a new list by each updateAlbumInfo call; row positions match currentTrackIndex.
	 */
	ArrayList<TrackItem> trackItems = null;
	ArrayList<SearchResult> searchResults = null;

	/**
	 * Only written, in the selection animation's end callback.
	 */
	int trackListHeight = 0;

	boolean muted = false;
	/**
	 * Loop condition of the poll thread; onDestroy clears it so the thread ends.
	 */
	boolean isRunning = true;
	boolean unusedFlag = false;
	/**
	 * Passed to AlbumSearcher when the user picks a match; true after a detail search, false after
	 * the automatic search and after setDiscMode.
	 */
	boolean forceReload = false;

	/**
	 * Written and read only by the poll thread, to notice a changed playback position.
	 */
	private int lastAudioPosition = 0;
	private Thread pollThread;
	/**
	 * Length in seconds of each audio track, index 0 being the first. connectAudioService and the
	 * detail button only append, so setDiscMode must clear it between discs.
	 */
	ArrayList<Integer> trackSeconds = new ArrayList<>();

	/**
	 * Starts true so the first progress change is never sent to the service as a seek;
	 * onProgressChanged and onStartTrackingTouch set it false.
	 */
	boolean skipSeekUpdate = true;
	/**
	 * Zero-based row of the current track, also used as the DiscController track index; index + 1
	 * gives the start of the following track.
	 */
	int currentTrackIndex = 0;
	/**
	 * Start of the current track in the units getSectorPosition reports, since the handler
	 * compares the two.
	 */
	long currentTrackStart = 0;
	int unusedCounter = 0;

	IxdavanLoadingDialog progressDialog;
	ReadErrorDialog noticeDialog;

	/**
	 * The bitmap now shown; this fragment owns it and recycles it when it is replaced and in
	 * onDestroy.
	 */
	private Bitmap coverBitmap = null;

	/**
	 * Made on the thread that creates the fragment, so its messages run there; the poll thread and
	 * AlbumSearcher.search post into it.
	 */
	private final PlayerHandler playerHandler = new PlayerHandler();

	/**
	 * Turns posted messages into UI work: 1 is a poll tick, 3 shows the read-error dialog, and the
	 * rest carry album lookup results in msg.obj.
	 */
	private class PlayerHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			DiscController controller;

			switch (msg.what) {

			case 1://SeekBar세팅
				controller = getDiscController();
				if (controller == null)
					return;

				// trackEnd is the start of the next track; both values are in the units
				// getSectorPosition reports.
				long trackStart = controller.getTrackStart(currentTrackIndex);
				long trackEnd = controller.getTrackStart(currentTrackIndex + 1);
				long position = audioService.getSectorPosition();
				long endMargin = 0;
				// The 45-unit margin applies only to the last audio track, so playback moves on,
				// through playNext's wrap to the first track, a little before the last track's
				// end. For example, position 9960 with trackEnd 10000 gives 10005, which is past
				// the end.
				if (controller.findLastAudioTrack() == currentTrackIndex + 1) {
					endMargin = 45;
				}

				// Once playback reaches the next track's start (within the margin), this message
				// advances to the next track, not the seek bar. Progress is always measured from
				// the track start. For example, trackStart 1000 with position 1300 gives a
				// progress of 300.
				if (position + endMargin >= trackEnd) {
					playNext();
				} else {
					seekBar.setProgress((int) (position - trackStart));
					updatePlayTime(audioService.getSectorPosition());
				}

				break;

			case LOAD_ALBUM_INFO:
				if (!isAttached)
					break;
				// Shows the default cover first; setupTrackList may then replace it from the
				// album's image.
				setCoverImage(null);
				AlbumInfo loadedAlbum = (AlbumInfo) msg.obj;
				setupTrackList(loadedAlbum);
				if (getContainerActivity() != null)
					getContainerActivity().showDiscInfo(loadedAlbum);

				progressDialog.dismiss();
				// After one second, starts the first row unless something is already playing;
				// clicking a playing row would pause it.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						if (!audioService.isPlaying())
							trackList.performItemClick(trackList, 0, 0);
					}
				}, 1000);
				break;

			case SET_COVER_IMAGE:
				if (isAttached)
					setCoverImage((Bitmap) msg.obj);
				break;

			case AlbumSearcher.SEVERAL_MATCHES://Grace Note 일치항목 리스트를 표시
				if (!isAttached || getActivity() == null)
					break;
				// The list must hold at least one result: its first key names the disc in every
				// follow-up call.
				searchResults = (ArrayList<SearchResult>) msg.obj;
				final String searchKey = searchResults.get(0).key;
				final TrackListDialog dialog = new TrackListDialog();
				dialog.show(getActivity().getSupportFragmentManager(), null);
				dialog.setItems(searchResults);

				// Choosing none of the matches shows numbered placeholder rows, stores the track
				// lengths under the key in AlbumCache and clears the shown disc information.
				dialog.setDeleteListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						setupTrackList(null);
						AlbumCache.getInstance(getActivity()).saveTracks(searchKey, trackSeconds);
						getContainerActivity().showDiscInfo(null);
						dialog.dismiss();
					}
				});

				dialog.setItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						dialog.dismiss();
						// Searches again for the chosen match: row position 1 passes 2, while
						// searchTracks passes 0 for the first search.
						AlbumSearcher.getInstance(getActivity()).search(searchKey, playerHandler, trackSeconds, position + 1, forceReload);
					}
				});

				progressDialog.dismiss();
				break;

			case AlbumSearcher.ALBUM_FOUND://Grace Note 리스트 로딩.
				if (!isAttached || getActivity() == null)
					break;

				IxdaVanInfo.Result lookupResult = (IxdaVanInfo.Result) msg.obj;
				// The lookup cover is shown first, but setupTrackList calls updateAlbumInfo, which
				// replaces it with the album's stored image or cover, or with the default when the
				// album has neither and no image file name.
				if (lookupResult.getCover() != null) {
					Bitmap albumImage = lookupResult.getCover();
					setCoverImage(albumImage);
				}

				AlbumInfo albumInfo = lookupResult.getAlbumInfo();

				setupTrackList(albumInfo);
				getContainerActivity().showDiscInfo(albumInfo);

				progressDialog.dismiss();
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						// A lookup answered within the first second finds the first track already
						// started by updateContent; clicking it again would pause it.
						if (!audioService.isPlaying())
							trackList.performItemClick(trackList, 0, 0);
					}
				}, 1000);
				break;
			case AlbumSearcher.NO_MATCH://Grace Note 리스트없음.
				if (!isAttached || getActivity() == null)
					break;
				// Without a match the placeholder rows stay, and playback of the first row still
				// starts after one second.
				progressDialog.dismiss();
				String temp = getString(R.string.gn_noData);
				Toast.makeText(getActivity(), temp, Toast.LENGTH_SHORT).show();
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						if (!audioService.isPlaying())
							trackList.performItemClick(trackList, 0, 0);
					}
				}, 1000);
				break;
			case 3:
				// Shows the read-error dialog made in onActivityCreated.
				noticeDialog.show();

				break;

			default:
				break;
			}
		}
	}

	/**
	 * Starts an album lookup for the inserted disc; results come back later as messages to
	 * playerHandler. An empty disc id marks the fragment not attached and stops, and with no
	 * network nothing is searched and no dialog is shown.
	 */
	private void searchTracks(boolean forced) {

		DiscController disc = getDiscController();
		if (disc == null) {
			return;
		}

		String discId = disc.readDiscId(isTv);
		isAttached = !TextUtils.isEmpty(discId);

		if (!isAttached) {
			return;
		}

		if (isNetworkAvailable()) {
			String key = getDiscController().getDiscKey();
			AlbumSearcher albumSearcher = AlbumSearcher.getInstance(getActivity());
			albumSearcher.search(key, playerHandler, trackSeconds, 0, forced);

			// Shown after the search starts; each reply case of the handler dismisses it.
			progressDialog.show();
		}
	}

	ImageView coverImage;
	ImageView coverImageLarge;
	FloatingActionButton playFab;

	ImageButton playButton;
	ImageButton prevButton;
	ImageButton nextButton;

	SeekBar seekBar;
	TextView playTimeText;
	TextView playEndTimeText;
	TextView albumTitleText;
	ListView trackList;
	ImageView largeViewToggle;
	ImageView muteButton;

	TrackAdapter trackAdapter;

	/**
	 * Runs after onCreateView, so rootView exists for initViews; both dialogs must exist before
	 * any search or read error.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		progressDialog = new IxdavanLoadingDialog(getActivity());
		noticeDialog = new ReadErrorDialog(getContainerActivity());
		initViews();
	}

	/**
	 * Colours the base class uses for focus styling: normal here and focused below.
	 */
	@Override
	protected int getNormalColor() {
		return R.color.LightBlue600;
	}

	@Override
	protected int getFocusedColor() {
		return R.color.LightBlue900;
	}

	/**
	 * Adds the child PlayerFragment hidden, once, so later calls find it by container id.
	 * Exceptions are logged, not thrown.
	 */
	private void ensurePlayerFragment() {
		try {
			Fragment playerFragment = getChildFragmentManager().findFragmentById(R.id.container_audio_player);
			if (playerFragment == null) {
				playerFragment = new PlayerFragment();
				getChildFragmentManager().beginTransaction().add(R.id.container_audio_player, playerFragment).commit();
				getChildFragmentManager().beginTransaction().hide(playerFragment).commit();
			}
		} catch (Exception ex) {
			HLDS.logError(ex);
		}
	}

	/**
	 * Finds the views, wires the buttons, seek bar and focus tints, then requests audio focus and
	 * logs the result code.
	 */
	private void initViews() {
		ensurePlayerFragment();
		albumTitleText = (TextView) rootView.findViewById(R.id.tvPlayerAlbumTitle);
		actionMenu = (FloatingActionsMenu) rootView.findViewById(R.id.btnPlayerFabMenu);
		playFab = (FloatingActionButton) rootView.findViewById(R.id.fabPlayerPlay);
		FloatingActionButton detailButton = (FloatingActionButton) rootView.findViewById(R.id.gn_about);

		// Filled before setupFocusHandling runs so the base class gets all three buttons.
		actionButtons.add(playFab);
		actionButtons.add(detailButton);
		actionButtons.add(actionMenu.getMenuButton());

		setupFocusHandling();

		playEndTimeText = (TextView) rootView.findViewById(R.id.tvPlayerPlayEndTime);
		playButton = (ImageButton) rootView.findViewById(R.id.btnPlayerPlay);

		playTimeText = (TextView) rootView.findViewById(R.id.tvPlayerPlayTime);
		seekBar = (SeekBar) rootView.findViewById(R.id.player_seekbar);
		// Tints the progress drawable while the seek bar has focus and removes the tint when focus
		// leaves.
		seekBar.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					int targetColor = HLDS.resolveColor(R.color.LightBlue500);
					PorterDuff.Mode mode = PorterDuff.Mode.SRC_IN;
					seekBar.getProgressDrawable().setColorFilter(targetColor, mode);
				} else
					seekBar.getProgressDrawable().setColorFilter(null);
			}
		});
		largeViewToggle = (ImageView) rootView.findViewById(R.id.imgToggleLargeView);
		largeViewToggle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Ignored until connectAudioService has finished for the current disc.
				if (initialized)
					toggleLargeView(v);
			}
		});

		muteButton = (ImageView) rootView.findViewById(R.id.imgPlayerToggleMute);
		muteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleMute(v);
			}
		});

		prevButton = (ImageButton) rootView.findViewById(R.id.btnPlayerPrev);
		prevButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				playPrevious();
			}
		});

		nextButton = (ImageButton) rootView.findViewById(R.id.btnPlayerNext);
		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				playNext();
			}
		});

		playButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				togglePlayPause();
			}
		});

		// One listener serves all five buttons; ImageButton is a subclass of ImageView, so the
		// cast holds for each.
		final View.OnFocusChangeListener imageButtonFocusHandler = new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				ImageView image = (ImageView) v;
				if (hasFocus)
					image.setColorFilter(HLDS.resolveColor(R.color.LightBlue500));
				else
					image.setColorFilter(null);
			}
		};

		largeViewToggle.setOnFocusChangeListener(imageButtonFocusHandler);
		muteButton.setOnFocusChangeListener(imageButtonFocusHandler);
		prevButton.setOnFocusChangeListener(imageButtonFocusHandler);
		nextButton.setOnFocusChangeListener(imageButtonFocusHandler);
		playButton.setOnFocusChangeListener(imageButtonFocusHandler);

		playFab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// On TV the menu is not collapsed.
				if (!isTv)
					actionMenu.collapse();

				togglePlayPause();
			}
		});
		// Wired only when isAttached is still true at this point; it starts true.
		if (isAttached)
			detailButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!isTv)
						actionMenu.collapse();

					// Checks in order: disc set up, network up, controller present. The first two
					// failures show a toast, the third returns silently.
					if (!initialized) {
						String temp = getString(R.string.gn_insertDisc);
						Toast.makeText(getActivity(), temp, Toast.LENGTH_LONG).show();
						return;
					}

					boolean isNetworkAvailable = isNetworkAvailable();
					if (!isNetworkAvailable) {
						String temp = getString(R.string.checkInternet);
						Toast.makeText(getActivity(), temp, Toast.LENGTH_LONG).show();
						return;
					}

					DiscController disc = getDiscController();
					if (disc == null) {
						return;
					}

					// The drive is locked and the TOC reloaded before track numbers and lengths
					// are read from it.
					disc.lockDrive();

					disc.loadToc();
					// Counts the audio tracks: first track 1 and last audio track 12 give 12 + 1 -
					// 1 = 12.
					int trackCount = disc.findLastAudioTrack() + 1 - disc.getFirstTrack();

					// trackSeconds is filled only when it is empty, so repeated detail searches
					// don't append duplicate lengths. onPlayStateChanged clears it when the disc
					// changes.
					if (trackSeconds.size() == 0) {
						for (int i = 0; i < trackCount; i++) {
							int time = disc.getTrackSeconds(i);
							trackSeconds.add(time);
						}
					}
					//다시 앨범정보를 다시 가져오도록! 기존 강제 갱신 ,강제 cd Table 리로드.
					forceReload = true;
					// A forced search, after forceReload was set, so a later pick from the match
					// dialog is forced too.
					searchTracks(true);
				}
			});

		backgroundImage = (ImageView) rootView.findViewById(R.id.player_background);
		seekBar.setOnSeekBarChangeListener(seekBarListener);
		trackList = (ListView) rootView.findViewById(R.id.playerTrackList);

		if (isTv) {
			LinearLayout layoutTrackList = (LinearLayout) rootView.findViewById(R.id.layoutTrackList);
			// On TV the list gets an 80 margin on the side that depends on layout direction.
			if (getResources().getBoolean(R.bool.is_right_to_left)) {
				Utils.setMargins(layoutTrackList, 80, 0, 0, 0);
			} else {
				Utils.setMargins(layoutTrackList, 0, 0, 80, 0);
			}

			collapseMenu();
		}

		// Focus is requested once here and again on each play or pause; the result here is only
		// logged.
		int result = requestAudioFocus();
		String t = "";
		switch (result) {
		case AudioManager.AUDIOFOCUS_REQUEST_FAILED:
			t = "AUDIOFOCUS_REQUEST_FAILED";
			break;

		case AudioManager.AUDIOFOCUS_REQUEST_GRANTED:
			t = "AUDIOFOCUS_REQUEST_GRANTED";
			break;

		case AudioManager.AUDIOFOCUS_REQUEST_DELAYED:
			t = "AUDIOFOCUS_REQUEST_DELAYED";
			break;

		default:
			t = "AUDIOFOCUS_REQUEST_RESULT " + result;
			break;
		}

		HLDS.log(TAG, t);
	}

	/**
	 * Guard for the play controls: true only when the container activity is present and in
	 * AUDIO_PLAY mode, and a controller exists that is neither busy nor in error.
	 */
	private boolean isPlayable() {
		if (getContainerActivity() == null)
			return false;

		if (getContainerActivity().getDiscType() != DiscMode.AUDIO_PLAY)
			return false;

		DiscController disc = getDiscController();
		if (disc == null)
			return false;

		if (disc.isBusy())
			return false;

		if (disc.hasDiscError())
			return false;

		return true;
	}

	/**
	 * Fills the header labels and builds trackItems, from the album when there is one or else one
	 * placeholder row per entry of trackSeconds.
	 */
	private void updateAlbumInfo(AlbumInfo album) {
		TextView albumArtist = (TextView) rootView.findViewById(R.id.tvPlayerAlbumArtist);
		TextView trackCount = (TextView) rootView.findViewById(R.id.tvPlayerAlbumTrackCount);
		trackItems = new ArrayList<>();

		String title = HLDS.getString2(R.string.burner_unknown_album);
		String artist = HLDS.getString2(R.string.player_unknown_artist);
		// The count is the number followed by a resource suffix; with no album it is the length of
		// trackSeconds, which is 0 after setDiscMode.
		String count = trackSeconds.size() + HLDS.getString2(R.string.burner_tracks_small);
		if (album != null) {
			title = album.title;
			artist = album.artist;
			count = album.tracks.size() + HLDS.getString2(R.string.burner_tracks_small);
		}

		// Total time is read from the disc only when it is playable; otherwise the label keeps its
		// text.
		if (isPlayable()) {
			String time = getDiscController().getTotalTime();
			TextView totalTime = (TextView) rootView.findViewById(R.id.tvPlayerAlbumPlayTime);
			totalTime.setText(time);
		}

		albumTitleText.setText(title);
		albumArtist.setText(artist);
		trackCount.setText(count);

		// Looked up here, so until the first call setCoverImage only stores the bitmap and updates
		// no view.
		coverImage = (ImageView) rootView.findViewById(R.id.ivPlayerCoverImage);
		coverImageLarge = (ImageView) rootView.findViewById(R.id.ivPlayerCoverImageLarge);
		coverImage.setVisibility(View.VISIBLE);

		if (album != null) {
			Bitmap bitMap = null;
			FileInputStream in = null;
			// A non-empty image file name is decoded from the app's private files, and the cover
			// changes only if decoding succeeds; an empty name changes nothing, and no name falls
			// back to the album's cover or the default.
			if (album.imageFile != null) {
				if (!album.imageFile.equals("")) {
					try {
						in = getActivity().openFileInput(album.imageFile);
						bitMap = BitmapFactory.decodeStream(new BufferedInputStream(in));
					} catch (Exception e) {
						e.printStackTrace();
					}

					if (bitMap != null) {
						setCoverImage(bitMap);
					}
				}
			} else {
				if (album.cover != null) {
					setCoverImage(album.cover);
				} else {
					setCoverImage(null);
				}
			}

			for (int i = 0; i < album.tracks.size(); i++) {
				trackItems.add(new TrackItem((album.tracks.get(i))));
			}
		} else {
			setCoverImage(null);

			for (int i = 0; i < trackSeconds.size(); i++) {
				String unknown = getString(R.string.player_unknown_artist);
				// Placeholder titles are the track resource text plus a two-digit number: i = 2
				// gives "03".
				String trackTitleDefaultText = getString(R.string.burner_track) + String.format("%02d", i + 1);
				int second = trackSeconds.get(i);
				TrackInfo track = new TrackInfo(i, unknown, trackTitleDefaultText, second, "");
				trackItems.add(new TrackItem(track));
			}
		}
	}

	//앨범정보가 없을때에도 표시
	private void setupTrackList(AlbumInfo album) {
		// Builds the list from the album, or from trackSeconds when it is null, and wires the row
		// clicks that start playback.
		HLDS.log(TAG, "list view initFragments");
		updateAlbumInfo(album);
		ImageView rightDivider = (ImageView) rootView.findViewById(R.id.dividerPlayerListView);
		rightDivider.setVisibility(View.VISIBLE);
		// A new adapter over the list updateAlbumInfo just built.
		trackAdapter = new TrackAdapter(trackItems);
		trackList.setAdapter(trackAdapter);
		trackList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				HLDS.log(TAG, "position " + position);

				// performItemClick is posted with a one-second delay in several places, so the
				// click can come after the service or activity is gone.
				if (audioService == null || getActivity() == null)
					return; // a delayed autoplay click after the fragment is gone

				// A click on the selected row pauses or resumes; selectedTrackIndex starts at -1,
				// so the first click always starts a track.
				if (selectedTrackIndex == position) {
					togglePlayPause();
					selectedTrackIndex = position;
					return;
				}

				selectedTrackIndex = position;
				Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.move_player_layout);
				animation.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						LinearLayout trackListLayout = (LinearLayout) rootView.findViewById(R.id.layoutTrackList);
						LinearLayout seekLayout = (LinearLayout) rootView.findViewById(R.id.layout_seekbar);
						trackListHeight = trackListLayout.getHeight() - seekLayout.getHeight();
						trackList.setLayoutParams(new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT,
								trackListHeight));

						final int firstvisible = trackList.getFirstVisiblePosition();
						int lastvisible = trackList.getLastVisiblePosition();

						if (lastvisible <= currentTrackIndex + 1) {
							trackList.post(new Runnable() {
								@Override
								public void run() {
									Utils.scrollListTo(trackList, firstvisible + 3);
								}
							});
						}
					}
				});

				/*
				 * To highlight selected track name
				 */
				highlightTrack(position);
				// The row is made current before the seek, so handler ticks measure progress
				// against the new track.
				currentTrackIndex = position;
				DiscController controller = getDiscController();
				if (getDiscController() != null) {
					currentTrackStart = controller.getTrackStart(position);
					long nextTrackStart = controller.getTrackStart(position + 1);
					// The seek bar spans the track: starts 1000 and 23500 give a max of 22500.
					int duration = (int) (nextTrackStart - currentTrackStart);
					seekBar.setProgress(0);
					seekBar.setMax(duration);
					// The service is positioned at the track start before playDisc is called.
					audioService.seekTo(currentTrackStart);
					playButton.setImageResource(R.drawable.player_btn_pause);
					playFab.setImageResource(R.drawable.player_btn_pause);

					controller.setPlaySpeed();
					playEndTimeText.setText(controller.getTrackTime(currentTrackIndex));
				}

				// Failures while starting the track are logged and leave the UI as set above.
				try {
					TrackItem trackItem = trackItems.get(position);
					audioService.playDisc(trackItem.track);
				} catch (Exception e) {
					HLDS.logError(e);
				}
			}
		});

		// On TV a long press moves focus to the play button; returning false leaves the event
		// unconsumed.
		if (isTv) {
			trackList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
					playButton.requestFocus();
					return false;
				}
			});
		}
	}

	/**
	 * Registered by updateContent's delayed task; unregistered by setDiscMode, playUris, playFiles
	 * and onDestroy.
	 */
	BroadcastReceiver keyReceiver;

	// 미디어 키 코드 브로드캐스트를 받아 재생 제어.
	private void registerKeyReceiver() {
		// Maps media key codes sent inside app broadcasts to the same actions as the on-screen
		// buttons.
		keyReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(final Context context, Intent intent) {
				// A broadcast without the extra reads 0, which matches no case and is ignored.
				int keyCode = intent.getIntExtra("keyCode", 0);

				switch (keyCode) {

				case KeyEvent.KEYCODE_MEDIA_PAUSE:
				case KeyEvent.KEYCODE_MEDIA_PLAY:
				case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE: {
					togglePlayPause();
					break;
				}

				case KeyEvent.KEYCODE_MEDIA_NEXT: {
					playNext();
					break;
				}

				case KeyEvent.KEYCODE_MEDIA_PREVIOUS: {
					playPrevious();
					break;
				}

				default:
					break;
				}
			}
		};

		IntentFilter filter = new IntentFilter("kr.co.obbelix.disclink.platinum.keycode");
		// From API 33 the receiver is registered as not exported, so broadcasts from other apps
		// are not delivered to it.
		if (getActivity() != null && Build.VERSION.SDK_INT >= 33)
			getActivity().registerReceiver(keyReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		else if (getActivity() != null)
			getActivity().registerReceiver(keyReceiver, filter);
	}

	/**
	 * Clears the large-view title and info and greys the album title; updateContent turns the
	 * title back to white.
	 */
	private void resetTitleViews() {
		TextView coverTitle = (TextView) rootView.findViewById(R.id.tvPlayerLargeViewTitle);
		TextView coverInfo = (TextView) rootView.findViewById(R.id.tvPlayerLargeViewInfo);
		coverTitle.setText("");
		coverInfo.setText("");
		albumTitleText.setTextColor(HLDS.getAppContext().getResources().getColor(R.color.fbutton_color_silver));
	}

	/**
	 * A null bitmap falls back to the default cover. The previously shown bitmap is recycled
	 * when another one replaces it, so callers must not keep using a bitmap they passed in earlier.
	 */
	private void setCoverImage(Bitmap data) {
		// The default drawable is decoded anew on every null call.
		if (data == null)
			data = BitmapFactory.decodeResource(HLDS.getAppContext().getResources(), R.drawable.defaultimg_b);

		// Passing the bitmap already shown keeps it alive; only a different one triggers the
		// recycle.
		if (coverBitmap != null && coverBitmap != data)
			coverBitmap.recycle();
		coverBitmap = data;

		// Once coverImage exists, audioService must be set, since it is used without a null check.
		if (coverImage == null)
			return;
		audioService.setIcon(data);
		coverImage.setImageBitmap(data);
		coverImageLarge.setImageBitmap(data);
		backgroundImage.setVisibility(View.VISIBLE);
		// Alpha 90 of 255 lays a translucent black over the blurred copy used as background.
		int maskColor = Color.argb(90, 0, 0, 0);
		Blurry.with(HLDS.getAppContext())
				.color(maskColor)
				.from(data)
				.into(backgroundImage);
	}

	/**
	 * A drag pauses playback, seeks while the user moves the thumb, and resumes only if the drag
	 * was what paused it.
	 */
	SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
		// True only between a drag start that paused a playing service and the matching drag end.
		boolean pausedForSeek = false;

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			if (!isPlayable()) {
				return;
			}

			long trackStart = getDiscController().getTrackStart(currentTrackIndex);

			// Progress is relative to the track, so the seek target adds the track start: progress
			// 300 with start 1000 seeks to 1300.
			int value = progress + (int) trackStart;
			// Only user drags seek; the handler's setProgress calls only refresh the time label.
			if (!skipSeekUpdate && fromUser) {
				audioService.seekTo(value);
			}

			skipSeekUpdate = false;
			updatePlayTime(value);
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			if (audioService != null) {
				if (audioService.isPlaying()) {
					pausedForSeek = true;
					audioService.pause();
				}
			}

			playButton.setImageResource(R.drawable.player_btn_play);
			playFab.setImageResource(R.drawable.ic_play_fab_24dp);

			// Lets the first drag move seek even if no progress change has happened yet.
			skipSeekUpdate = false;
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			DiscController controller = getDiscController();
			if (controller == null) {
				return;
			}

			// A busy or failing disc leaves the service paused and pausedForSeek still set.
			if (controller.isBusy() || controller.hasDiscError()) {
				return;
			}
			controller.setPlaySpeed();

			if (pausedForSeek) {
				pausedForSeek = false;
				audioService.play();

				playButton.setImageResource(R.drawable.player_btn_pause);
				playFab.setImageResource(R.drawable.player_btn_pause);

				// Sends a tick at once so the seek bar and time match the new position without
				// waiting for the poll.
				playerHandler.sendEmptyMessage(1);

			}
		}
	};

	/**
	 * Shows the elapsed time in the current track for an absolute position, computed by the
	 * controller.
	 */
	private void updatePlayTime(long playFrom) {
		DiscController controller = getDiscController();
		if (controller == null)
			return;
		int totalSecond = controller.getElapsedSeconds(currentTrackIndex, playFrom);
		// The elapsed seconds are shown as m:ss. For example, 125 seconds gives "2:05".
		int minute = totalSecond / 60;
		int second = totalSecond % 60;
		playTimeText.setText(String.valueOf(minute) + ":" + String.format("%02d", second));
	}

	private void highlightTrack(int position) {
		// A position at or past the list size leaves everything unchanged.
		if (trackItems.size() <= position) {
			return;
		}

		// iconRes also marks the playing row for the adapter's colours, so all rows are reset
		// before one is marked.
		for (int i = 0; i < trackItems.size(); i++) {
			trackItems.get(i).iconRes = R.drawable.player_musicicon;
		}

		TrackItem item = trackItems.get(position);
		item.iconRes = R.drawable.player_playicon;
		trackAdapter.notifyDataSetChanged();

		TextView tvTitle = (TextView) rootView.findViewById(R.id.tvPlayerLargeViewTitle);
		// The large view shows the two-digit number and title: position 0 gives "01 " followed by
		// the title.
		String trackNameStr = String.format("%02d ", position + 1) + item.track.title;
		tvTitle.setText(trackNameStr);

		TextView tvtLength = (TextView) rootView.findViewById(R.id.tvPlayerLargeViewInfo);
		String timeStr = item.timeText + " | " + item.track.artist;
		tvtLength.setText(timeStr);

	}

	/**
	 * Row views for the track list; the list it shows is the one passed in, not a copy.
	 */
	private class TrackAdapter extends BaseAdapter {
		ArrayList<TrackItem> items;

		public TrackAdapter(ArrayList<TrackItem> trackItems) {
			items = trackItems;
		}

		/**
		 * Empties the list the adapter was given, which is the fragment's trackItems when
		 * setupTrackList built it.
		 */
		public void clearItems() {
			items.clear();
			notifyDataSetChanged();
		}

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
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused; only a new row is inflated.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.item_row_player_track_list, null);
			}

			if (position < items.size()) {
				TextView tvTitle = (TextView) convertView.findViewById(R.id.tvTrackTitle);
				TextView tvtLength = (TextView) convertView.findViewById(R.id.tvTrackInfo);

				TrackItem item = items.get(position);
				tvTitle.setText(String.format("%02d", position + 1) + "  " + item.track.title);
				// Each bind replaces the time text set by the TrackItem constructor with the
				// controller's track time, or empty text when there is no controller.
				item.timeText = "";
				if (getDiscController() != null) {
					item.timeText = getDiscController().getTrackTime(position);
				}

				String artist = item.track.artist;
				// The literal "<unknown>" artist is shown as the localized unknown-artist text.
				if (artist.equals("<unknown>")) {
					artist = getString(R.string.player_unknown_artist);
				}

				String time = item.timeText + " | " + artist;
				tvtLength.setText(time);

				int tvColor = 0;

				// The playing row, marked by its icon, gets blue title and info; other rows get a
				// white title and the info colour.
				if (item.iconRes == R.drawable.player_musicicon) {
					tvTitle.setTextColor(getResources().getColor(R.color.white));
					tvColor = getResources().getColor(R.color.player_item_info_color);
				} else {
					tvColor = getResources().getColor(R.color.LightBlue500);
					tvTitle.setTextColor(tvColor);
				}

				tvtLength.setTextColor(tvColor);
			}

			return convertView;
		}
	}

	/**
	 * Row of the last click or skip; -1 until the first selection.
	 */
	private int selectedTrackIndex = -1;

	/**
	 * One list row: the track, its shown time and the icon that marks the playing row.
	 */
	private class TrackItem {

		TrackInfo track;
		String timeText;
		int iconRes = R.drawable.player_musicicon;

		TrackItem(TrackInfo t) {
			track = t;

			// The constructor formats the length as mm:ss, so 185 seconds gives "03:05".
			int minute = t.seconds / 60;
			int second = t.seconds % 60;
			timeText = String.format("%02d:%02d", minute, second);
		}
	}

	/**
	 * Resets the CD views and data for a new disc state, passes the mode to the child player and
	 * drops the key receiver; clearing initialized lets the next connectAudioService run in full.
	 */
	@Override
	public void setDiscMode(final DiscMode mode) {
		//CD 영역 모든 뷰 초기화 //Seek바 값 초기화.
		initialized = false;

		// The reset runs only once a list adapter exists, that is after the first setupTrackList.
		if ((trackList != null) && (trackList.getAdapter() != null)) {
			((TrackAdapter) trackList.getAdapter()).clearItems();
			playButton.setImageResource(R.drawable.player_btn_play);
			playFab.setImageResource(R.drawable.ic_play_fab_24dp);
			resetTitleViews();

			Bitmap data = null;
			setCoverImage(data);
			showListView(null, 0);
			// Cleared so the next disc's lengths are not appended after these.
			trackSeconds.clear();
			trackItems.clear();
			forceReload = false;

			AlbumInfo albumInfo = null;
			// With trackSeconds empty this gives an empty list and a count of 0.
			updateAlbumInfo(albumInfo);

			backgroundImage.setVisibility(View.INVISIBLE);

			TextView totalTime = (TextView) rootView.findViewById(R.id.tvPlayerAlbumPlayTime);
			totalTime.setText(R.string.player_0_00);

			TextView progressTime = (TextView) rootView.findViewById(R.id.tvPlayerPlayTime);
			progressTime.setText(R.string.player_0_00);

			seekBar.setProgress(0);
		}

		// A failure to find or update the child player is ignored.
		try {
			PlayerFragment playerFragment = (PlayerFragment) getChildFragmentManager().findFragmentById(R.id.container_audio_player);
			if (playerFragment != null)
				playerFragment.setDiscMode(mode);
		} catch (Exception ex) {
		}

		// The activity must still be present, because unregisterKeyReceiver uses it without a
		// check.
		unregisterKeyReceiver();
	}

	/**
	 * Clearing the field afterwards makes repeated calls do nothing.
	 */
	private void unregisterKeyReceiver() {

		if (keyReceiver != null) {
			getActivity().unregisterReceiver(keyReceiver);
			keyReceiver = null;
		}
	}

	/**
	 * Connects the service, shows the CD player, and one second later starts the first row and
	 * registers the media-key receiver.
	 */
	@Override
	public void updateContent() {
		connectAudioService();

		showPlayerFragment();
		albumTitleText.setTextColor(getResources().getColor(R.color.white));

		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (getActivity() == null)
					return; // the fragment is gone
				// When a lookup dialog is showing, the autoplay is left to the handler's own
				// delayed click after the result arrives.
				if (!progressDialog.isShowing()) {
					trackList.performItemClick(trackList, 0, 0);
					trackList.requestFocus();
				}

				registerKeyReceiver();
			}
		}, 1000);
	}

	/**
	 * Makes sure the child PlayerFragment exists but stays hidden while the CD layout and action
	 * menu are shown; exceptions are only logged.
	 */
	public void showPlayerFragment() {

		try {
			Fragment playerFragment = getChildFragmentManager().findFragmentById(R.id.container_audio_player);
			if (playerFragment == null) {
				playerFragment = new PlayerFragment();
				getChildFragmentManager().beginTransaction().add(R.id.container_audio_player, playerFragment).commit();
			}
			getChildFragmentManager().beginTransaction().hide(playerFragment).commit();
			audioPlayerLayout.setVisibility(View.VISIBLE);
			((PlayerFragment) playerFragment).releaseOnDestroy();
			rootView.findViewById(R.id.btnPlayerFabMenu).setVisibility(View.VISIBLE);
		} catch (Exception ex) {
			HLDS.logError(ex);
		}
	}

	/**
	 * rootView, audioManager and audioPlayerLayout are set here because initViews,
	 * requestAudioFocus and the player switches rely on them.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_cd_player, container, false);
		audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);

		audioPlayerLayout = rootView.findViewById(R.id.layout_audio_cd_player);
		HLDS.log("profiler", TAG);
		return rootView;
	}

	/**
	 * Moves to the previous row and plays it: highlight, end time, scroll, seek, drive lock, then
	 * playDisc.
	 */
	@Override
	public void playPrevious() {
		if (!isPlayable()) {
			return;
		}
		DiscController controller = getDiscController();
		// This returns when the current index equals getFirstTrack() - 1. Below that, the index is
		// decremented with no lower bound, so index 0 followed by Previous reaches -1.
		if (controller.getFirstTrack() == currentTrackIndex + 1) {
			return;
		}

		// selectedTrackIndex follows so a later click on this row toggles instead of restarting.
		currentTrackIndex--;
		selectedTrackIndex = currentTrackIndex;
		highlightTrack(currentTrackIndex);
		playEndTimeText.setText(controller.getTrackTime(currentTrackIndex));
		playButton.setImageResource(R.drawable.player_btn_pause);
		playFab.setImageResource(R.drawable.player_btn_pause);

		// Scrolls up once the new row reaches the top: first visible 5 and new index 4 give 5 >=
		// 5, so it scrolls to 3.
		int firstVisible = trackList.getFirstVisiblePosition();
		if (firstVisible >= currentTrackIndex + 1) {
			Utils.scrollListTo(trackList, firstVisible - 2);
		}

		currentTrackStart = controller.getTrackStart(currentTrackIndex);//현재 트랙 시작 프레임
		// Seeks before playDisc, as in the row click.
		audioService.seekTo(currentTrackStart);
		controller.setPlaySpeed();

		controller.lockDrive();

		TrackItem item = trackItems.get(currentTrackIndex);
		audioService.playDisc(item.track);
	}

	/**
	 * Moves to the next row, or back to the first after the last audio track, and plays it; the
	 * handler calls this at each track's end.
	 */
	@Override
	public void playNext() {
		if (!isPlayable()) {
			return;
		}

		DiscController controller = getDiscController();
		HLDS.log(TAG, "doCDNext");

		// Wrap-around: after the track at findLastAudioTrack() - 1, playback restarts from the first
		// track and the list scrolls to the top.
		if (controller.findLastAudioTrack() == currentTrackIndex + 1) {
			currentTrackIndex = 0;
			Utils.scrollListTo(trackList, 0);
		} else {
			currentTrackIndex++;
			int firstVisible = trackList.getFirstVisiblePosition();
			int lastVisible = trackList.getLastVisiblePosition();
			// Scrolls down once the new row nears the bottom: last visible 6 and new index 5 give
			// 6 <= 6, so the list scrolls to first visible + 2.
			if (lastVisible <= currentTrackIndex + 1) {
				Utils.scrollListTo(trackList, firstVisible + 2);
			}
		}

		selectedTrackIndex = currentTrackIndex;
		highlightTrack(selectedTrackIndex);
		playButton.setImageResource(R.drawable.player_btn_pause);
		playFab.setImageResource(R.drawable.player_btn_pause);

		currentTrackStart = controller.getTrackStart(currentTrackIndex);//현재 트랙 시작 프레임
		long nextTrackStart = controller.getTrackStart(currentTrackIndex + 1);// 현재 트랙 종료 프레임
		// The seek bar max is the track's span, as in the row click.
		seekBar.setMax((int) (nextTrackStart - currentTrackStart));

		controller.setPlaySpeed();
		audioService.seekTo(currentTrackStart);
		playEndTimeText.setText(controller.getTrackTime(currentTrackIndex));

		TrackItem item = trackItems.get(currentTrackIndex);
		audioService.playDisc(item.track);
	}

	/**
	 * Pauses when the service is playing, otherwise plays the current row from the start of its
	 * seek bar; audio focus is requested on every call.
	 */
	@Override
	public void togglePlayPause() {
		if (!isPlayable()) {
			return;
		}

		// An empty track list leaves nothing to play.
		if (trackItems.size() == 0) {
			return;
		}

		final DiscController controller = getDiscController();

		requestAudioFocus();
		highlightTrack(currentTrackIndex);

		String temp = getString(R.string.dialog_burner_00_00);

		// With no service, only the row highlight changes.
		if (audioService != null) {
			if (audioService.isPlaying()) {
				playButton.setImageResource(R.drawable.player_btn_play);
				playFab.setImageResource(R.drawable.ic_play_fab_24dp);
				controller.getTrackTime(currentTrackIndex);
				playEndTimeText.setText(controller.getTrackTime(currentTrackIndex));
				audioService.pause();
			} else {
				playButton.setImageResource(R.drawable.player_btn_pause);
				playFab.setImageResource(R.drawable.player_btn_pause);

				playEndTimeText = (TextView) rootView.findViewById(R.id.tvPlayerPlayEndTime);
				String time = controller.getTrackTime(currentTrackIndex);
				playEndTimeText.setText(time);

				// The play speed is set before playDisc, as on the other start paths.
				controller.setPlaySpeed();
				TrackItem trackItem = trackItems.get(currentTrackIndex);
				audioService.playDisc(trackItem.track);
				currentTrackStart = controller.getTrackStart(currentTrackIndex);//현재 트랙 시작 프레임
				long nextTrackStart = controller.getTrackStart(currentTrackIndex + 1);// 현재 트랙 종료 프레임
				int duration = (int) (nextTrackStart - currentTrackStart);
				seekBar.setProgress(0);
				seekBar.setMax(duration);
			}
		}
	}

	/**
	 * Stops CD playback, drops the media-key receiver and hands the URIs to the child
	 * PlayerFragment, hiding the CD layout and action menu.
	 */
	public void playUris(ArrayList<Uri> uriSources, DiscExplorer explorer) {
		stopPlayback();
		unregisterKeyReceiver();
		try {
			Fragment playerFragment = getChildFragmentManager().findFragmentById(R.id.container_audio_player);
			if (playerFragment == null) {
				playerFragment = new PlayerFragment();
				getChildFragmentManager().beginTransaction().add(R.id.container_audio_player, playerFragment).commit();
			}
			// commitAllowingStateLoss lets the show go ahead even after the activity state has
			// been saved.
			getChildFragmentManager().beginTransaction().show(playerFragment).commitAllowingStateLoss();
			audioPlayerLayout.setVisibility(View.GONE);
			((PlayerFragment) playerFragment).playUris(uriSources, explorer);
			rootView.findViewById(R.id.btnPlayerFabMenu).setVisibility(View.GONE);
		} catch (Exception ex) {
			HLDS.logError(ex);
		}
	}

	/**
	 * Same handoff as playUris, for file paths.
	 */
	public void playFiles(ArrayList<String> fileSources, DiscExplorer explorer) {
		stopPlayback();
		unregisterKeyReceiver();
		try {
			Fragment playerFragment = getChildFragmentManager().findFragmentById(R.id.container_audio_player);
			if (playerFragment == null) {
				playerFragment = new PlayerFragment();
				getChildFragmentManager().beginTransaction().add(R.id.container_audio_player, playerFragment).commit();
			}
			getChildFragmentManager().beginTransaction().show(playerFragment).commitAllowingStateLoss();
			audioPlayerLayout.setVisibility(View.GONE);

			((PlayerFragment) playerFragment).playFiles(fileSources, explorer);
			rootView.findViewById(R.id.btnPlayerFabMenu).setVisibility(View.GONE);
		} catch (Exception ex) {
			HLDS.logError(ex);
		}
	}

	/**
	 * Stops the service and returns the UI to the first track at 0:00; when the disc is not
	 * playable it does nothing.
	 */
	@Override
	public void stopPlayback() {
		if (!isPlayable()) {
			return;
		}
		DiscController controller = getDiscController();
		playButton.setImageResource(R.drawable.player_btn_play);
		playFab.setImageResource(R.drawable.ic_play_fab_24dp);

		for (int i = 0; i < trackItems.size(); i++)
			trackItems.get(i).iconRes = R.drawable.player_musicicon;

		trackAdapter.notifyDataSetChanged();
		// The service is positioned at the first track before it is stopped.
		currentTrackIndex = 0;
		currentTrackStart = controller.getTrackStart(currentTrackIndex);
		audioService.seekTo(currentTrackStart);
		audioService.stopTrack();
		playTimeText.setText(getString(R.string.player_0_00));

		Utils.scrollListTo(trackList, 0);
		seekBar.setProgress(0);
	}

	/**
	 * Stops the track and its notification, frees the cover, ends the poll loop and drops the key
	 * receiver.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (audioService != null) {
			audioService.stopTrack();
			audioService.cancelNotification();
		}
		if (coverBitmap != null)
			coverBitmap.recycle();
		coverBitmap = null;

		// The poll thread sees this within about 100 ms and leaves its loop.
		isRunning = false;

		unregisterKeyReceiver();
	}

	/**
	 * requireContext throws IllegalStateException when the fragment is not attached to a context.
	 */
	public boolean isNetworkAvailable() {
		ConnectivityManager connMgr = (ConnectivityManager) requireContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		// if no network is available networkInfo will be null, otherwise check
		// if we are connected
		if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
			return true;
		}
		return false;
	}

	/**
	 * Prepares playback for a newly inserted disc: takes the service, registers the listeners,
	 * loads the TOC, builds the list from cache or placeholders, and starts one lookup when
	 * needed.
	 */
	public void connectAudioService() {

		// The early returns leave initialized false, so a later call tries again.
		if (initialized)
			return;

		if (getDiscController() == null)
			return;

		// The null check uses getDiscController, but the calls below use the activity's
		// audioController field.
		DiscController controller = ((ContainerActivity) getActivity()).audioController;

		// The service must already be available from the connector, since it is used without a
		// null check.
		audioService = AudioServiceConnector.getInstance().getService();
		audioService.setDataSource(((ContainerActivity) getActivity()).atapiService);
		audioService.setPrevListener(this);
		audioService.setNextListener(this);
		audioService.setCloseListener(this);
		audioService.setPlayListener(this);
		// The default cover goes to the views and the service before any album image is found.
		Bitmap data = null;
		data = BitmapFactory.decodeResource(getResources(), R.drawable.defaultimg_b);

		setCoverImage(data);

		// The drive is locked and the TOC loaded before the key and track data are read.
		controller.lockDrive();
		controller.loadToc();

		String key = controller.getDiscKey();
		AlbumCache cache = AlbumCache.getInstance(getActivity());
		// A cached album is loaded with no network lookup, and trackSeconds stays empty until the
		// detail button fills it.
		if (cache.contains(key)) {
			AlbumSearcher albumSearcher = AlbumSearcher.getInstance(getActivity());
			AlbumInfo album = albumSearcher.loadAlbum(key);
			setupTrackList(album);
		} else {
			// The same sum is used in the detail button handler. It gives the number of audio
			// tracks whose lengths fill trackSeconds when no cached album exists.
			int trackCount = controller.findLastAudioTrack() + 1 - controller.getFirstTrack();
			for (int i = 0; i < trackCount; i++) {
				trackSeconds.add(controller.getTrackSeconds(i));
			}
			setupTrackList(null);

			// An unforced lookup runs only while isAttached is true.
			if (isAttached) {
				forceReload = false;
				searchTracks(false);
			}
		}

		if (pollThread == null) {
			pollThread = new Thread(new Runnable() {

				@Override
				public void run() {
					// The poll runs every 100 ms until onDestroy clears isRunning. It posts message 1
					// only when the position has changed, so a paused service sends no updates. One
					// thread serves every disc: later calls to connectAudioService start no other.
					while (isRunning) {
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}

						if (audioService != null && audioService.isPlaying()) {
							if (audioService.getPlaybackPosition() != lastAudioPosition) {
								playerHandler.sendEmptyMessage(1);
								lastAudioPosition = audioService.getPlaybackPosition();
							}
						}
					}
				}
			});
			pollThread.start();
		}

		// Set only after all steps, so setUserVisibleHint and updateContent skip the setup from
		// then on.
		initialized = true;
	}

	/**
	 * Brings the play button icon, though not the action button, in line with the service and
	 * scrolls to the current row.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (audioService != null) {
			if (audioService.isPlaying()) {
				playButton.setImageResource(R.drawable.player_btn_pause);
			} else {
				playButton.setImageResource(R.drawable.player_btn_play);
			}
		}

		if (trackList != null) {
			Utils.scrollListTo(trackList, currentTrackIndex);
		}
	}

	/**
	 * When the page becomes visible, sets the status bar colour and either syncs the play icons or
	 * runs the first connection; super is called last.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisible) {
		if (isVisible) {
			if (getActivity() != null)
				((ContainerActivity) getActivity()).setStatusBarColor(R.color.LightBlue800);

			if (isPlayable()) {
				if (initialized) {
					if (audioService.isPlaying()) {
						playButton.setImageResource(R.drawable.player_btn_pause);
						playFab.setImageResource(R.drawable.player_btn_pause);
					} else {
						playButton.setImageResource(R.drawable.player_btn_play);
						playFab.setImageResource(R.drawable.ic_play_fab_24dp);
					}
				} else
					connectAudioService();
			}
		}

		super.setUserVisibleHint(isVisible);
	}

	/**
	 * Returns the AudioManager result code; on API 26 and later delayed gain is accepted, so the
	 * result can be AUDIOFOCUS_REQUEST_DELAYED.
	 */
	public int requestAudioFocus() {
		HLDS.log(TAG, "requestAudioFocus");

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			AudioAttributes attributes = new AudioAttributes.Builder()
					.setUsage(AudioAttributes.USAGE_MEDIA)
					.setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
					.build();

			AudioFocusRequest focusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
					.setAudioAttributes(attributes)
					.setAcceptsDelayedFocusGain(true)
					.setOnAudioFocusChangeListener(this)
					.build();

			// requesting audio focus
			return audioManager.requestAudioFocus(focusRequest);
		}

		// requesting audio focus
		return audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
	}

	/**
	 * Sends focus changes to the child PlayerFragment when it is visible, otherwise to the CD
	 * service; other focus values, such as ducking, get no action.
	 */
	@Override
	public void onAudioFocusChange(int focusChange) {
		HLDS.log(TAG, "fragment onAudioFocus " + focusChange);

		Fragment playerFragment;
		PlayerFragment pf;

		boolean pfVisible = false;
		try {
			playerFragment = getChildFragmentManager().findFragmentById(R.id.container_audio_player);
		} catch (Exception ex) {
			ex.printStackTrace();
			return;
		}

		// pf is used only when pfVisible is true, which means the fragment was found.
		if (playerFragment != null) {
			pf = (PlayerFragment) playerFragment;
			pfVisible = playerFragment.isVisible();
		} else {
			pf = null;
		}

		switch (focusChange) {

		case AudioManager.AUDIOFOCUS_GAIN: {

			// Resumes only what a loss stopped; togglePlayPause plays because the service is then
			// paused or stopped.
			if (resumeAfterFocusLoss) {
				if (pfVisible) {
					pf.resumePlayback();
				} else {
					togglePlayPause();
				}
				resumeAfterFocusLoss = false;
			}

			break;
		}

		// A short loss pauses playback and records whether to resume on regain.
		case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT: {
			if (pfVisible) {
				resumeAfterFocusLoss = pf.isServicePlaying();
				pf.pausePlayback();
			} else {
				if (audioService != null) {
					boolean isPlaying = audioService.isPlaying();
					if (isPlaying)
						resumeAfterFocusLoss = true;
					audioService.pause();
				}
			}

			break;
		}

		// A full loss stops playback; the CD path still records whether to resume if focus comes
		// back.
		case AudioManager.AUDIOFOCUS_LOSS: {
			if (pfVisible) {
				pf.stopPlayback();
			} else {
				if (audioService != null) {
					boolean isPlaying = audioService.isPlaying();
					if (isPlaying)
						resumeAfterFocusLoss = true;
					audioService.stopTrack();
				}
			}

			break;
		}
		}
	}

	/**
	 * Swaps between list and large cover view; nothing happens while the disc is busy or failing.
	 */
	public void toggleLargeView(View view) {
		DiscController controller = getDiscController();

		if (controller.isBusy() || controller.hasDiscError()) {
			return;
		}

		Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.move_player_layout);

		View listing = rootView.findViewById(R.id.layoutPlayerListingType);
		// The listing layout's visibility decides which view comes next.
		if (listing.getVisibility() == View.VISIBLE) {
			showLargeView(animation);
		} else {
			showListView(animation, currentTrackIndex);
		}
	}

	private void showLargeView(Animation animation) {
		rootView.findViewById(R.id.layoutPlayerListingType).setVisibility(View.INVISIBLE);
		rootView.findViewById(R.id.layoutPlayerLargeType).setVisibility(View.VISIBLE);

		if (animation != null)
			rootView.findViewById(R.id.layoutPlayerLargeType).startAnimation(animation);

		largeViewToggle.setImageResource(R.drawable.player_btn_small);
	}

	/**
	 * The index parameter hides the field of the same name; setDiscMode passes 0.
	 */
	private void showListView(Animation animation, int currentTrackIndex) {
		Utils.scrollListTo(trackList, currentTrackIndex);
		rootView.findViewById(R.id.layoutPlayerListingType).setVisibility(View.VISIBLE);
		rootView.findViewById(R.id.layoutPlayerLargeType).setVisibility(View.INVISIBLE);

		if (animation != null)
			rootView.findViewById(R.id.layoutPlayerListingType).startAnimation(animation);

		largeViewToggle.setImageResource(R.drawable.player_btn_big);
	}

	/**
	 * Flips mute and sets the service volume to 0 or 1; the icon flips even when there is no
	 * service yet.
	 */
	public void toggleMute(View view) {
		DiscController controller = getDiscController();

		if (controller.isBusy() || controller.hasDiscError()) {
			return;
		}

		muted = !muted;
		if (muted) {
			muteButton.setImageResource(R.drawable.player_mute_on);
			if (audioService == null)
				return;

			audioService.setVolume(0);
		} else {
			muteButton.setImageResource(R.drawable.player_mute_off);
			if (audioService == null)
				return;

			audioService.setVolume(1);
		}
	}
}
