/*
 * Scans the installed apps for cache size and shows those holding more than a million cache bytes
 * in a checkable list. onViewCreated starts the loading view's animation, registers a listener
 * that swaps the loading icon for the list when the count-up finishes, and then starts an
 * AsyncTask. Before that task runs in the background, it builds the list layout and adapter on the
 * main thread. In the background it queries StorageStatsManager for each app, adds each large
 * entry to appItems and publishes its size, so the loading view's maximum grows as apps are found.
 * When it finishes, it hands appItems to the adapter. appItems is created in onCreate and is
 * shared by the background scan, the select-all box and the adapter.
 */
package com.fennolor.cleanerboosterapp.fragments;

import android.annotation.TargetApi;
import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennolor.cleanerboosterapp.MainActivity;
import com.fennolor.cleanerboosterapp.R;
import com.fennolor.cleanerboosterapp.utils.CleanerUtils;
import com.fennolor.cleanerboosterapp.utils.JunkAppInfo;
import com.fennolor.cleanerboosterapp.utils.JunkAppListAdapter;
import com.fennolor.cleanerboosterapp.filemanager.util.FileUtils;
import com.fennolor.cleanerboosterapp.views.BackgroudStarView;
import com.fennolor.cleanerboosterapp.views.JunkFileFragmentLoadingUpperView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.UUID;

public class JunkFileFragment extends Fragment {

	private View rootView;

	private BackgroudStarView starView;

	private JunkFileFragmentLoadingUpperView loadingUpperView;

	private DisplayMetrics displayMetrics;

	/**
	 * Created in onCreate; filled by addAppItem on the background thread, sorted and pruned there,
	 * then given to the adapter in finishLoading.
	 */
	private ArrayList<JunkAppInfo> appItems;

	private ImageView menuIcon;
	private ImageView moreIcon;
	private JunkAppListAdapter appListAdapter;
	/**
	 * Inflated in onPreExecute but shown only when onCountUpFinished adds it to the apps list
	 * container.
	 */
	private View appsListLayout;

	private void initAppsList() {
		appsListLayout = LayoutInflater.from(getContext()).inflate(
				R.layout.deep_junk_fragment_apps_list_view, null);
		CheckBox sellectAllBox = (CheckBox) appsListLayout
				.findViewById(R.id.app_list_sellect_all_check_icon);
		sellectAllBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Select-all copies the box's state onto every item in appItems, then the adapter
				// is told to redraw with the new check marks.
				for (int i = 0; i < appItems.size(); i++) {
					appItems.get(i).setChecked(isChecked);
				}
				appListAdapter.notifyDataSetChanged();
			}
		});
		ListView appList = (ListView) appsListLayout
				.findViewById(R.id.junk_file_application_list_view);
		appList.setSelector(new ColorDrawable(Color.WHITE));
		appListAdapter = new JunkAppListAdapter(getContext(), false, true);
		appList.setAdapter(appListAdapter);
	}

	private MainActivity getMainActivity() {
		return (MainActivity) getActivity();
	}

	private boolean isDataLoaded = false;

	private void loadCacheSizes() {

		AsyncTask<Void, Long, Void> asynctask = new AsyncTask<Void, Long, Void>() {
			// Running total in bytes of all published cache sizes; it is changed only in
			// onProgressUpdate, on the main thread.
			long totalCacheBytes;

			File cacheDir;

			File[] cacheDirs;

			ArrayList<JunkAppInfo> apps;

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				cacheDir = new File(FileUtils.getInternalPath()
						+ "/Android/data");

				cacheDirs = cacheDir.listFiles();
				// Must run before the scan, whose end writes into appListAdapter.
				initAppsList();
			}

			// StorageStatsManager exists only from API 26, so below that level nothing is scanned
			// and the list stays empty.
			@TargetApi(Build.VERSION_CODES.O)
			@Override
			protected Void doInBackground(Void... params) {
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
					return null;
				}

				final PackageManager pm = getContext().getPackageManager();
				StorageStatsManager storageStatsManager = (StorageStatsManager) getContext()
						.getSystemService(Context.STORAGE_STATS_SERVICE);
				StorageManager storageManager = (StorageManager) getContext()
						.getSystemService(Context.STORAGE_SERVICE);
				storageManager.getStorageVolumes();
				// Stats are queried for the user that runs this process.
				UserHandle user = android.os.Process.myUserHandle();
				// With false, packages that have no versionName are left out.
				apps = CleanerUtils.getInstalledApps(getContext(), false);
				// An exception outside the per-app try ends the whole loop, for example a missing
				// usage access. A package that was uninstalled since it was listed is skipped by the
				// per-app try. Items already added are kept and still sorted.
				try {

					for (JunkAppInfo app : apps) {
						ApplicationInfo applicationInfo;

						try {
							applicationInfo = pm.getApplicationInfo(app
									.getPackageName(), 0);
							// storageUuid names the volume that holds the app's data, which
							// queryStatsForPackage needs together with the package name.
							UUID uuid = applicationInfo.storageUuid;
							StorageStats storageStats = storageStatsManager
									.queryStatsForPackage(uuid, app
											.getPackageName(), user);
							// Only cache bytes are counted, not the app's code or data.
							long totalBytes = storageStats.getCacheBytes();
							// only apps holding more than 1 MB of cache are listed
							if (totalBytes > 1000 * 1000) {
								// For example, 1,500,000 cache bytes are listed and 900,000 are
								// not; the threshold is decimal.
								addAppItem(app, totalBytes, null);
								// Each listed app's size goes to onProgressUpdate, so the loading
								// view's maximum rises as matches are found.
								publishProgress(totalBytes);
							}
						} catch (PackageManager.NameNotFoundException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}

					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// JunkAppInfo's natural order is by size, largest first. The pass below drops an
				// entry only where the next one in that order has the same package name.
				Collections.sort(appItems);
				// remove adjacent entries with the same package name
				for (int i = 0; i < appItems.size() - 1; i++) {
					if (appItems.get(i).getPackageName().equals(
							appItems.get(i + 1).getPackageName())) {
						// After the remove, i is decreased so that the same index is compared
						// again with its new neighbour. For [a, a, b], a is removed to give [a,
						// b], and i goes from -1 back to 0, where a and b differ.
						appItems.remove(i);
						i--;
					}
				}

				return null;
			}

			private void addAppItem(JunkAppInfo app, long totalBytes,
					String fullName) {
				// The entry from apps is changed in place and added as is, so appItems and apps
				// hold the same objects.
				JunkAppInfo item = app;
				item.setChecked(true);
				// The only caller passes null, so every listed item has a null full name.
				item.setFullName(fullName);
				item.setSize(totalBytes);
				appItems.add(item);
			};

			protected void onProgressUpdate(Long... values) {
				super.onProgressUpdate(values);
				totalCacheBytes += values[0];
				// The running total is shown in MiB by integer division. For example, finds of
				// 1,500,000 and 2,000,000 bytes give 3,500,000, which becomes 3.
				loadingUpperView.setMaxCount(totalCacheBytes / (1024 * 1024));
			};

			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				finishLoading(result);
			};

			private void finishLoading(Void result) {
				// The list goes to the adapter here, on the main thread, once the scan is done.
				appListAdapter.setApps(appItems);
				// Stopping the loading animation is the last step of the scan's result on the UI.
				loadingUpperView.setStopAnimation(true);

			}

		};
		// execute() runs onPreExecute at once on this thread, so appsListLayout and appListAdapter
		// exist before the listener registered in onViewCreated can fire.
		asynctask.execute();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d("Speed Booster", "onCreateView : deep clean");
		rootView = LayoutInflater.from(getActivity()).inflate(
				R.layout.deep_clean_junk_file_fragment_main_view, null);
		return rootView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("Speed Booster", "onCreate: deep clean");
		// The list must exist here, before onViewCreated starts the scan that writes into it.
		appItems = new ArrayList<JunkAppInfo>();
		displayMetrics = new DisplayMetrics();
		CleanerUtils.loadDisplayMetrics(getContext(), displayMetrics);
		// Usage access serves only the API 26 scan; below API 21 its app op does not exist.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !CleanerUtils.hasUsageStatsPermission(getContext())) {
			// The dialog only asks for access; the scan still starts in onViewCreated whether or
			// not access is granted.
			CleanerUtils.showUsageAccessDialog(getContext());
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		menuIcon = (ImageView) rootView
				.findViewById(R.id.junk_file_loading_screen_menu_icon);
		moreIcon = (ImageView) rootView
				.findViewById(R.id.junk_file_loading_screen_more_icon);
		TextView junk_file_header_txt = (TextView) rootView
				.findViewById(R.id.junk_file_header_txt);
		junk_file_header_txt.setTypeface(CleanerUtils.getBoldFont(getContext()));
		menuIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getMainActivity().toggleSideMenu();
			}
		});
		final LinearLayout lowerLoadingIconLayout = (LinearLayout) rootView
				.findViewById(R.id.junk_fragment_lower_view_layout_loading_icon_layout);
		final LinearLayout upperLayout = (LinearLayout) rootView
				.findViewById(R.id.junk_fragment_upper_view_layout);
		final LinearLayout appsListContainer = (LinearLayout) rootView
				.findViewById(R.id.junk_fragment_lower_view_apps_list_layout);
		final RelativeLayout appsListViewContainer = (RelativeLayout) rootView
				.findViewById(R.id.junk_file_loading_app_list_parent_layout);
		starView = (BackgroudStarView) rootView
				.findViewById(R.id.backgroudStarView1);
		loadingUpperView = (JunkFileFragmentLoadingUpperView) rootView
				.findViewById(R.id.junkFileFragmentLoadingUpperView1);
		// The animation starts before the scan does, and the scan later stops it through
		// setStopAnimation in finishLoading.
		loadingUpperView.startAnimation();
		loadingUpperView
				.setNumberAnimationFinishListener(new JunkFileFragmentLoadingUpperView.NumberAnimationFinishListener() {

					@Override
					public void onCountUpFinished() {
						starView.setColorTheme(getResources().getColor(
								R.color.side_menu_bg_color));

						// The upper layout shrinks to 70% around its top centre (pivot x 0.5, y
						// 0), and fillAfter keeps it at that size after the 700 ms run.
						ScaleAnimation scaleAnimation = new ScaleAnimation(1f,
								0.7f, 1f, 0.7f, Animation.RELATIVE_TO_SELF,
								.5f, Animation.RELATIVE_TO_SELF, 0f);
						scaleAnimation.setDuration(700);
						scaleAnimation.setFillAfter(true);
						lowerLoadingIconLayout.setVisibility(View.GONE);
						upperLayout.setAnimation(scaleAnimation);
						// appsListLayout is already inflated here, because onPreExecute ran during
						// execute() in loadCacheSizes.
						appsListContainer.addView(appsListLayout);

					}

					@Override
					public void onCountDownFinished() {

					}
				});
		// The scan starts only after the count-up listener is registered, so its callback cannot
		// be missed.
		loadCacheSizes();
	}
}
