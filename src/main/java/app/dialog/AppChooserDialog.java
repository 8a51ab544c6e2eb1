/*
 * Shows the activities that can handle a caller-supplied intent and reports the user's pick
 * through AppSelectedListener. loadApplications queries the PackageManager, then filters and
 * reorders the shared resolveInfos list. AppAdapter renders that same list, so it only sees the
 * new contents once show() posts notifyDataSetChanged. Entries with no activityInfo are
 * placeholders for a player package that could not be resolved, drawn with a bundled icon and a
 * not-installed label. Callers run loadApplications before show(), and setListener before the user
 * taps a row.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import filesystem.Device;
import filesystem.DeviceVariant;
import kr.co.obbelix.disclink.platinum.R;
import kr.co.obbelix.disclink.platinum.util.Utils;

public class AppChooserDialog extends Dialog {
	private Context context;
	AppAdapter adapter;
	PackageManager packageManager;
	ListView listView;
	/**
	 * Replaced by loadApplications and read by position in AppAdapter and the row click listener.
	 * While it is still null the adapter reports zero rows.
	 */
	List<ResolveInfo> resolveInfos;
	private Device device;
	
	/**
	 * While this is null, row taps do nothing.
	 */
	private AppSelectedListener listener = null;

	public AppChooserDialog(Context context) {
		super(context);
		this.context = context;

		// Must come before setContentView, because requesting a window feature after content is
		// set throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_choose_application);

	}

	/**
	 * Removes every entry of the preferred player package. Through excludePackage it also removes
	 * every entry whose activityInfo is null.
	 */
	private void hideVlcEntries() {
		resolveInfos = excludePackage(resolveInfos, "org.videolan.vlc");
	}

	/**
	 * Replaces the list with a whitelist. The preferred package, its debug build and one other
	 * player are kept in query order, and the fourth checked package is moved to the front. If the
	 * preferred package never appeared, a placeholder then goes to index 0 ahead of everything.
	 * Example: results [other, fourth] with the preferred package missing become [placeholder,
	 * fourth, other].
	 */
	private void buildVlcEntries() {
		List<ResolveInfo> tmpList = new ArrayList<ResolveInfo>();
		boolean vlcInstalled = false;

		for (int i = 0; i < resolveInfos.size(); i++) {
			ResolveInfo r = resolveInfos.get(i);
			if (r.activityInfo != null) {
				if (r.activityInfo.packageName.equals("org.videolan.vlc")) {
					vlcInstalled = true;
					tmpList.add(r);
				}

				if (r.activityInfo.packageName.equals("org.videolan.vlc.debug")) {
					tmpList.add(r);
				}

				if (r.activityInfo.packageName.equals("org.xbmc.kodi")) {
					tmpList.add(r);
				}

				if (r.activityInfo.packageName.equals("kr.co.obbelix.hlds_player")) {
					tmpList.add(0, r);
				}
			}
		}

		// The placeholder starts with only resolvePackageName. The lookup below fills activityInfo
		// when the package is installed and declares the named activity. Otherwise activityInfo
		// stays null, and getView shows the not-installed label for it.
		if (!vlcInstalled) {
			ResolveInfo r = new ResolveInfo();
			r.resolvePackageName = "org.videolan.vlc";
			tmpList.add(0, r);

			try {
				PackageInfo info = packageManager.getPackageInfo("org.videolan.vlc",PackageManager.GET_ACTIVITIES);
				for (ActivityInfo activityInfo : info.activities) {
					if (activityInfo.name.equals("org.videolan.vlc.StartActivity")) {
						r.activityInfo = activityInfo;
						break;
					}
				}
			} catch (PackageManager.NameNotFoundException e) {
			}
		}

		resolveInfos = tmpList;

		if (resolveInfos.size() == 0) {
			findViewById(R.id.tvChooseDialogErrorMsg).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Returns a new list without packageName's entries. Entries whose activityInfo is null are
	 * dropped as well, so placeholders never pass this filter.
	 */
	private List<ResolveInfo> excludePackage(List<ResolveInfo> resolveInfoList, String packageName) {
		List<ResolveInfo> tmpList = new ArrayList<ResolveInfo>();

		for (int i = 0; i < resolveInfoList.size(); i++) {
			ResolveInfo r = resolveInfoList.get(i);
			if (r.activityInfo != null) {
				if (!r.activityInfo.packageName.equals(packageName)) {
					tmpList.add(r);
				}
			}
		}
		return tmpList;
	}

	@Override
	public void dismiss() {
		super.dismiss();
		// Hiding these here means a reused dialog starts its next showing without the error text
		// or progress view, until loadApplications or setProgressVisibility turn them on again.
		findViewById(R.id.tvChooseDialogErrorMsg).setVisibility(View.GONE);
		findViewById(R.id.progress_copy_choose).setVisibility(View.GONE);
	}

	public void loadApplications(Device device, Intent intent) {
		this.device = device;
		packageManager = context.getPackageManager();
		resolveInfos = packageManager.queryIntentActivities(intent, 0);
		// This package is removed on every path, before any other rule.
		resolveInfos = excludePackage(resolveInfos, "com.google.android.tv.frameworkpackagestubs");

		// DeviceVariant devices get the buildVlcEntries whitelist instead of the file-type rules
		// below.
		if (device instanceof DeviceVariant) {
			buildVlcEntries();
			return;
		}

		// For type 500 the preferred package is hidden. Types 502 and 503 keep the list as it is,
		// and only type 501 goes on to the reordering below.
		if (Utils.getFileType(device.getName()) == 500) {
			hideVlcEntries();
		}

		if (resolveInfos.size() == 0) {
			findViewById(R.id.tvChooseDialogErrorMsg).setVisibility(View.VISIBLE);
		}

		int fileType = Utils.getFileType(device.getName());

		// Types 503 and 502 stop here.
		if (fileType == 503 || fileType == 502)
			return;

		if (fileType != 501) {
			return;
		}

		// For type 501 the preferred package moves to index 0, so [a, pref, b] becomes [pref, a,
		// b]. The loop breaks right after the remove and add, so the shifted indices are never
		// read.
		boolean vlcFound = false;
		for (int i = 0; i < resolveInfos.size(); i++) {
			ResolveInfo r = resolveInfos.get(i);

			if (r.activityInfo != null) {
				if (r.activityInfo.packageName.equals("org.videolan.vlc")) {
						vlcFound = true;
						resolveInfos.remove(i);
						resolveInfos.add(0, r);
						break;
				}
			}
		}

		if (vlcFound) {
			return;
		}

		// The package was not in the query results, so a placeholder goes to index 0. Its
		// activityInfo is filled only if the package is installed and declares the named activity.
		ResolveInfo r = new ResolveInfo();
		r.resolvePackageName = "org.videolan.vlc";
		resolveInfos.add(0, r);

		try {
			PackageInfo info = packageManager.getPackageInfo("org.videolan.vlc",PackageManager.GET_ACTIVITIES);
			for (ActivityInfo activityInfo : info.activities) {
				if (activityInfo.name.equals("org.videolan.vlc.StartActivity")) {
					r.activityInfo = activityInfo;
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
		}
	}

	public void setListener(AppSelectedListener l) {
		listener = l;
	}

	public void setProgressVisibility(int visibility) {
		findViewById(R.id.progress_copy_choose).setVisibility(visibility);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

		listView = (ListView) findViewById(R.id.dialog_listView_applications);
		adapter = new AppAdapter();
		listView.setAdapter(adapter);
		// The position indexes straight into resolveInfos because AppAdapter uses the same list.
		// For a placeholder row the listener gets the hard-coded package name, and a null
		// activityInfo if the package is absent.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
									long id) {

				if (listener != null) {
					String packageName = resolveInfos.get(position).resolvePackageName;
					ActivityInfo activityInfo = resolveInfos.get(position).activityInfo;
					listener.onAppSelected(device, activityInfo, packageName);
				}
			}
		});
	}


	@Override
	public void show() {
		super.show();
		setCanceledOnTouchOutside(true);

		// super.show() creates the dialog on first use, so onCreate has already set adapter. The
		// 100 ms post lets the list pick up the resolveInfos that loadApplications assigned.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				adapter.notifyDataSetChanged();
			}
		}, 100);
	}


	class AppAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			if (resolveInfos == null) {
				return 0;
			}

			return resolveInfos.size();
		}

		@Override
		public Object getItem(int position) {
			return resolveInfos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The list recycles rows, so the label is rewritten for every position below.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.item_row_choose_application, null);
			}
			
			ResolveInfo r = (ResolveInfo) resolveInfos.get(position);
			ImageView imageView = (ImageView) convertView.findViewById(R.id.imageApplication);
			TextView textView = (TextView) convertView.findViewById(R.id.tvApplicationName);

			String label;
			if (r.activityInfo != null) {
				imageView.setImageDrawable(r.loadIcon(packageManager));
				label = r.loadLabel(packageManager).toString();
			} else {
				// A placeholder for a known package gets a bundled icon and short name, followed
				// by the not_installed string in parentheses. Any other package gets an empty name
				// before the parentheses.
				label = "";
				if (r.resolvePackageName.equals("com.mxtech.videoplayer.ad")) {
					imageView.setImageResource(R.drawable.mxplayer);
					label = "MX Player";
				} else if (r.resolvePackageName.equals("org.videolan.vlc")) {
					imageView.setImageResource(R.drawable.vlc);
					label = "VLC";
				}
				label += " (" + context.getString(R.string.not_installed) + ")";
			}

			textView.setText(label);

			return convertView;
		}
	}

	/**
	 * Called from the row click on the UI thread. activityInfo may be null for a placeholder row.
	 */
	public interface AppSelectedListener {
		void onAppSelected(Device device, ActivityInfo activityInfo, String packageName);
	}
}
