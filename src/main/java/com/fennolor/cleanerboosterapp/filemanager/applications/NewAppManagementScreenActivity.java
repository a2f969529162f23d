/*
 * Activity with three swipeable pages for managing apps: installed non-system apps, APK backups
 * kept in a folder read from preferences, and APK files found across storage. A ViewPager and a
 * TabBarView drive each other, and selecting a page reloads that page's data into its list. Page
 * indices 0, 1 and 2 map to those three pages in every method that branches on the current item.
 * Buttons act on the entries whose selected flag is set: backup copies APKs into the backup
 * folder, install and uninstall walk the selection through a chain of confirmation dialogs, and
 * delete goes through ExternalStorageIo. When a storage root needs document-tree access, the
 * usingExternalStorage flag switches folder creation and file copying to that path, and the picked
 * tree URI is saved in preferences.
 */
package com.fennolor.cleanerboosterapp.filemanager.applications;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.fennolor.cleanerboosterapp.R;
import com.fennolor.cleanerboosterapp.filemanager.AppItem;
import com.fennolor.cleanerboosterapp.filemanager.FileEntry;
import com.fennolor.cleanerboosterapp.filemanager.storage_analyzer.CustomFillingCircleView;
import com.fennolor.cleanerboosterapp.filemanager.util.ClipboardActions;
import com.fennolor.cleanerboosterapp.filemanager.util.ExternalStorageIo;
import com.fennolor.cleanerboosterapp.filemanager.util.FileUtils;
import com.fennolor.cleanerboosterapp.filemanager.util.PermissionHelper;
import com.fennolor.cleanerboosterapp.filemanager.util.PrefsHelper;
import com.fennolor.cleanerboosterapp.filemanager.views.CustomImageViewForGridList;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

public class NewAppManagementScreenActivity extends Activity implements ClipboardActions
{
	/**
	 * Bottom action bar of the all-apps page; it is shown while a grid selection is active and
	 * hidden again on deselect, delete, reload or back.
	 */
	private LinearLayout					allAppsBottomLayout		= null;
	private TextView						allAppsHeader		= null;
	private TextView						installedAppsHeader	= null;
	private TextView						backupAppsHeader	= null;

	private CustomFillingCircleView			progressCircle		= null;
	private LinearLayout					container			= null;
	private ViewPager						viewPager			= null;
	private TabBarView						tabBar				= null;
	private View							installedAppsView	= null;
	private View							backupAppsView		= null;
	private View							allAppsView			= null;

	/**
	 * Each of the three data lists is replaced wholesale by its loader rather than edited in
	 * place, so any adapter built on an old vector keeps pointing at that old vector.
	 */
	private Vector<AppItem>					installedApps		= null;
	private Vector<FileEntry>				backupApps			= null;
	private Vector<FileEntry>				allApps				= null;

	/**
	 * Read from preferences in onCreate; both the backup action and loadBackupApps create this
	 * folder on demand.
	 */
	private String							backupFolderPath	= "";

	private ListView						installedAppsList	= null;
	private ListView						backupAppsList		= null;
	private ListView						allAppsList			= null;

	private int								screenWidth			= 0;
	private int								screenHeight		= 0;

	/**
	 * Set by requestSdCardAccess when a storage root needs document-tree access; once true,
	 * folders and copied files are created through ExternalStorageIo and DocumentFile instead of
	 * java.io.
	 */
	private boolean							usingExternalStorage= false;
	/**
	 * Path remembered by showSdCardDialog so onActivityResult can check the chosen tree against it
	 * and reopen the dialog for the same path.
	 */
	private String							pendingSdPath		="";	

	/**
	 * Zero means the installed sizes have not been summed yet; updateInstalledSizes uses this to
	 * pick the branch that rebuilds the header total, and the uninstall flow resets it to force
	 * that branch.
	 */
	private long							totalInstalledSize	= 0;

	private TextView						allAppsEmptyView	= null;
	private TextView						installedEmptyView	= null;
	private TextView						backupEmptyView		= null;

	private PackageManager					packageManager		= null;
	
	/**
	 * Loaded once in onCreate and shown, only if already loaded, from finish().
	 */
	private InterstitialAd					interstitialAd		;
	
	/**
	 * Builds a content URI for the file through the FileProvider authority and asks the system to
	 * view it, granting read and write access to the receiving app; installApksFrom uses this to
	 * hand a backed-up APK to whatever app handles it.
	 */
	private void openFile(File file) 
	{
	    Intent myIntent = new Intent(Intent.ACTION_VIEW);

	    Uri uri=android.support.v4.content.FileProvider.getUriForFile(this,"com.fennolor.cleanerboosterapp.com.creative.cleanerboosterapp.provider",file);
	    myIntent.setData(uri);
	    // FLAG_ACTIVITY_NEW_TASK plus the URI grants let the receiver open the provider URI, since
	    // the raw file path is not passed.
	    myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_GRANT_READ_URI_PERMISSION|Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
	    try 
	    {
	    	startActivity(myIntent);
	    } 
	    catch (ActivityNotFoundException e) 
	    {
	    	Toast.makeText(NewAppManagementScreenActivity.this,getResources().getString(R.string.no_handler_for_this_file), Toast.LENGTH_LONG).show();
	    }
	}

	/**
	 * Checks whether the folder's storage root needs document-tree access and, if so, whether the
	 * stored tree URI still allows writing there; the dialog is shown only when there is no stored
	 * URI or the check fails.
	 */
	private void requestSdCardAccess(String folderPath)
	{
		if(PermissionHelper.needsSafAccess( this, new File(folderPath) ))
		{
			// The flag is set before the permission check, so SAF-based IO is used for this
			// session even when the stored URI already works.
			usingExternalStorage=true;
			String permissionUri = PrefsHelper.getString("keyUriExtSdCard", NewAppManagementScreenActivity.this);
			if(permissionUri.equals("") || !ExternalStorageIo.checkWritableDir(this, new File(folderPath), permissionUri))
			{
				showSdCardDialog(folderPath);
			}
		}
	}
	
	/**
	 * Walks the list one index at a time, each confirmation dialog's Yes button launching the
	 * system uninstall for that package and then recursing to the next index. Choosing No ends the
	 * chain, so later apps are not offered and the finish dialog does not appear. This app's own
	 * package is skipped without a dialog. Past the end, a finish dialog resets totalInstalledSize
	 * and reloads the list so sizes are recalculated.
	 */
	private void uninstallAppsFrom(final Vector<AppItem> apps,final int index) 
	{
		if(index < apps.size()) 
		{
			if(!apps.get(index).getAppInfo().packageName.equals(getApplicationInfo().packageName)) 
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(NewAppManagementScreenActivity.this);
				builder.setTitle("UNINSTALL");
				builder.setMessage("Confirm to uninstall "+ packageManager.getApplicationLabel(apps.get(index).getAppInfo()) +" ?");
				builder.setCancelable(false);
				builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() 
				{
					@Override
					public void onClick(DialogInterface dialog, int which) 
					{
						Intent i = new Intent(Intent.ACTION_DELETE);				                
						i.setData(Uri.parse("package:"+apps.get(index).getAppInfo().packageName));
						// The next dialog is raised right after starting the uninstall screen,
						// without waiting for its outcome.
						startActivity(i);
						uninstallAppsFrom(apps,index + 1);
					}
				});

				builder.setNegativeButton("No", null);
				builder.show();
			} 
			else
			{
				uninstallAppsFrom(apps,index + 1);
			}
		} 
		else 
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(NewAppManagementScreenActivity.this);
			builder.setTitle("FINISH");
			builder.setMessage(getResources().getString(R.string.uninstall_finished));
			builder.setCancelable(false);
			builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() 
			{
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
					// Zeroing the total makes updateInstalledSizes take its full recalculation
					// branch after the reload.
					totalInstalledSize = 0;
					loadInstalledApps();
				}
			});
			
			builder.show();
		}
	}

	/**
	 * Treats both preinstalled apps and updated preinstalled apps as system apps, so
	 * loadInstalledApps lists neither.
	 */
	private boolean isSystemApp(ApplicationInfo info)
	{
		return (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0 || (info.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0;
	}

	/**
	 * Full-screen, non-cancelable hint that makes the user either pick a document tree or leave
	 * the activity.
	 */
	private void showSdCardDialog(String path)
	{
		pendingSdPath=path;
		final Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		dialog.setContentView(R.layout.file_m_dialog_hint_sd_select);
		dialog.getWindow().getAttributes().windowAnimations = R.style.dialog;
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);

		final Button cancelButton = (Button) dialog.findViewById(R.id.cancle);
		final Button selectButton = (Button) dialog.findViewById(R.id.select);
		selectButton.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				dialog.dismiss();

				@SuppressLint("InlinedApi")
				Intent i=new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
				// The request code 546 is matched in onActivityResult, which validates the picked
				// tree against pendingSdPath.
				startActivityForResult(i,546);
			}
		});

		cancelButton.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				dialog.dismiss();
				// Cancelling leaves the screen entirely; this goes through the overridden
				// finish(), so a loaded interstitial may be shown first.
				finish();
			}
		});

		dialog.show();
	}

	/**
	 * Same dialog chain as uninstallAppsFrom, but for APK files: each Yes opens the file and moves
	 * to the next index, No stops the chain. Files whose archive cannot be parsed, or that hold
	 * this app's own package, are skipped without a prompt. After the last index a plain finish
	 * dialog is shown.
	 */
	private void installApksFrom(final Vector<FileEntry> files,final int index) 
	{
		if(index < files.size())
		{
			PackageInfo info = packageManager.getPackageArchiveInfo(files.get(index).getFile().getAbsolutePath(), 0);
			// getPackageArchiveInfo returns null for a file it cannot read as a package, which is
			// why null is skipped before packageName is touched.
			if(info!= null && !info.applicationInfo.packageName.equals(getApplicationInfo().packageName)) 
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(NewAppManagementScreenActivity.this);
				builder.setTitle("INSTALL");
				builder.setMessage("Install "+ files.get(index).getFile().getName() +" ?");
				builder.setCancelable(false);
				builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() 
				{
					@Override
					public void onClick(DialogInterface dialog, int which) 
					{
						// The next prompt appears immediately after handing the file off; it does
						// not wait for the install to finish.
						NewAppManagementScreenActivity.this.openFile(files.get(index).getFile());
						installApksFrom(files,index + 1);
					}
				});

				builder.setNegativeButton("No", null);
				builder.show();
			} 
			else 
			{
				installApksFrom(files,index + 1);
			}
		} 
		else 
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(NewAppManagementScreenActivity.this);
			builder.setTitle("FINISH");
			builder.setMessage(getResources().getString(R.string.install_finished));
			builder.setPositiveButton("Ok", null);
			builder.setCancelable(false);
			builder.show();
		}
	}

	private void setupAdView() 
	{
		final AdView adView = (AdView) findViewById(R.id.adView);
		// The banner stays hidden until the listener reports a loaded ad, so no blank ad space is
		// shown on failure.
		adView.setVisibility(View.GONE);
		adView.setAdListener(new AdListener() 
		{
			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
				adView.setVisibility(View.VISIBLE);
			}
		});
		
		AdRequest adRequest = new AdRequest.Builder().build();
		
		
	    adView.loadAd(adRequest);
	}
	
	/**
	 * Creates the interstitial with the ad unit from string resources and starts loading it;
	 * showInterstitialAd checks isLoaded before showing.
	 */
	private void setupInterstitialAd() {
	    // Create an interstitial ad.
		interstitialAd = new InterstitialAd(this);
	    // Set the ad unit ID for the interstitial ad.
		interstitialAd.setAdUnitId(getString(R.string.ADMOB_INTERSTITIAL_ID));
		
	     AdRequest adRequest = new AdRequest.Builder()
	         .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").build();
	    
	    interstitialAd.loadAd(adRequest);
	    
	    interstitialAd.setAdListener(new AdListener() 
		{
			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
			}
		});
	}
	
	/**
	 * Runs the package query off the main thread while the progress circle is visible, then hands
	 * over to updateInstalledSizes on the main thread, which attaches the adapter. Called from
	 * onCreate, on returning to page 0, and after uninstalling.
	 */
	@SuppressLint("NewApi")
	private void loadInstalledApps()
	{
		final AsyncTask<Void, Void, Long> loadTask = new AsyncTask<Void, Void, Long>()
		{
			@Override
			protected void onPreExecute()
			{
				super.onPreExecute();
				progressCircle.setVisibility(View.VISIBLE);
				progressCircle.setImageSource(null);
			}

			@Override
			protected Long doInBackground(Void ... params)
			{
				// A fresh vector is assigned on the background thread; anything reading
				// installedApps before onPostExecute may see a partly filled list.
				installedApps = new Vector<AppItem>();
				List<ApplicationInfo> packages = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);

				for (ApplicationInfo app : packages)
				{
					// Only apps for which isSystemApp is false are listed.
					if(!isSystemApp(app))
					{
						// The anonymous subclass compares items by their application label
						// ignoring case, so "camera" and "Calculator" order as Calculator, camera.
						AppItem item=new AppItem()
						{
							@Override
							public int compareItems(AppItem otherItem)
							{
								return packageManager.getApplicationLabel(getAppInfo()).toString().compareToIgnoreCase(packageManager.getApplicationLabel(otherItem.getAppInfo()).toString());
							}
						};
						item.setAppInfo(app);
						installedApps.add(item);
					}
				}
				// Orders by AppItem's natural ordering; Collections.sort requires AppItem to be
				// Comparable.
				Collections.sort(installedApps);
				// The result is always zero and carries no information; sizes are computed later
				// in updateInstalledSizes.
				return 0l;
			}

		
			@Override
			protected void onPostExecute(Long result)
			{
				onLoaded(result);
			}

			private void onLoaded(Long result)
			{
				progressCircle.stopAnimation();
				progressCircle.setVisibility(View.GONE);
				// Runs on the main thread, so the size pass and adapter creation happen after the
				// list is complete.
				updateInstalledSizes();
			}
		};

		loadTask.execute();
	}

	/**
	 * Reads each installed app's APK size from its publicSourceDir and stores it on the item, then
	 * always attaches a new AppSizeAdapter over installedApps. A package that cannot be found, or
	 * whose APK file is missing, gets size 0. Only the first branch, taken while
	 * totalInstalledSize is zero, rebuilds the header total; later calls keep the old header text.
	 */
	private void updateInstalledSizes()
	{
		// If every APK size came out as 0 the total stays 0, so the next call recalculates again.
		if (totalInstalledSize == 0)
		{
			// With no installed apps the loop never runs, so the header keeps this text.
			installedAppsHeader.setText("Calculating..");

			for (int i = 0; i < installedApps.size(); i++)
			{
				AppItem app = installedApps.get(i);
				
					try
					{
						PackageManager pm = getPackageManager();
						ApplicationInfo appInfo = null;
						try
						{
							// The package is queried again rather than reusing the stored
							// ApplicationInfo, so an app removed since the load falls into the
							// NameNotFoundException path and gets size 0.
							appInfo = pm.getApplicationInfo(app.getAppInfo().packageName, 0);
						}
						catch (PackageManager.NameNotFoundException e)
						{
							e.printStackTrace();
						}
						File apkFile = null;
						if (appInfo != null)
						{
							apkFile = new File(appInfo.publicSourceDir);
						}
						long size = 0;
						if (apkFile != null && apkFile.exists())
						{
							size = apkFile.length();
						}
							installedApps.get(i).setSize(size);

							// Example: APKs of 2 MB and 3 MB give a running total of 2 MB after
							// the first item and 5 MB after the second, with the header updated
							// after each.
							totalInstalledSize = totalInstalledSize + size;
							
							runOnUiThread(new Runnable(){
								@Override
								public void run()
								{
									installedAppsHeader.setText("Total Installed Apps : " + installedApps.size() + ",  Size : " + FileUtils.formatSizeWithUnit(totalInstalledSize));
								}	
							});
					
							// On the last item, an adapter left from an earlier load is refreshed;
							// on a first load getAdapter is still null and nothing happens here.
							if(i==installedApps.size()-1)
							{	
								if(installedAppsList.getAdapter()!=null)
								{
									runOnUiThread(new Runnable()
									{
										@Override
										public void run()
										{
											((AppSizeAdapter)installedAppsList.getAdapter()).setChecked(true);
											((AppSizeAdapter) installedAppsList.getAdapter()).notifyDataSetChanged();
											installedAppsList.getParent().requestLayout();
										}
									});
								}
							}
					}
					catch(IllegalArgumentException e)
					{
						e.printStackTrace();
					}
			}	
		}
		else  // After one time calculation
		{
			// Later passes refresh each item's size without touching totalInstalledSize or the
			// header.
			for (int i = 0; i < installedApps.size(); i++)
			{
				AppItem app = installedApps.get(i);
				
				long size = 0;
				PackageManager pm = getPackageManager();
				ApplicationInfo appInfo = null;
				try
				{
					appInfo = pm.getApplicationInfo(app.getAppInfo().packageName, 0);
				}
				catch (PackageManager.NameNotFoundException e)
				{
					e.printStackTrace();
				}
				File apkFile = null;
				if (appInfo != null)
				{
					apkFile = new File(appInfo.publicSourceDir);
				}
				if (apkFile != null && apkFile.exists())
				{
					size = apkFile.length();
				}
				installedApps.get(i).setSize(size);

				if(i==installedApps.size()-1)
				{	
					if(installedAppsList.getAdapter()!=null)
					{
						runOnUiThread(new Runnable()
						{
							@Override
							public void run()
							{
								((AppSizeAdapter)installedAppsList.getAdapter()).setChecked(true);
								((AppSizeAdapter) installedAppsList.getAdapter()).notifyDataSetChanged();
								installedAppsList.getParent().requestLayout();
							}
						});
					}
				}
			}
		}

		// The adapter is replaced after the size pass so it binds the sizes just stored.
		AppSizeAdapter adapter = new AppSizeAdapter(NewAppManagementScreenActivity.this, R.layout.file_m_single_app_info_view, installedApps);
		installedAppsList.setAdapter(adapter);
		installedAppsList.setEmptyView(installedEmptyView);
	}

	/**
	 * Runs on the main thread: ensures the backup folder exists, then lists its regular files with
	 * an .apk suffix, sums their sizes into the header and attaches a FileAppAdapter. If the
	 * folder still does not exist after the create attempt, only a toast is shown and the list is
	 * left as it was.
	 */
	private void loadBackupApps()
	{
		backupApps = new Vector<FileEntry>();
		
		File targetDir = new File(backupFolderPath);
		if (!targetDir.exists())
		{
			if (usingExternalStorage)
				ExternalStorageIo.createDirectory(getApplicationContext(),targetDir);
			else
				targetDir.mkdirs();
		}
		if (targetDir.exists())
		{
			long totalBackupSize = 0;
			// listFiles returns null when the directory cannot be read, which leaves the backup
			// list empty with a zero total.
			File[] appBackups = targetDir.listFiles();
			if (appBackups != null)
			{
				for (File backup : appBackups)
				{
					if (!backup.isDirectory())
					{
						String extention = "";
						// The suffix is taken from the last dot and compared case-sensitively:
						// "app.apk" matches, while "app.APK" and "apk" without a dot do not.
						int i = backup.getName().lastIndexOf(".");
						if (i != -1)
							extention = backup.getName().substring(i);
						if (extention.equals(".apk"))
						{
							totalBackupSize = totalBackupSize + backup.length();
							backupApps.add(new FileEntry(backup));
						}
					}
				}
			}
			backupAppsHeader.setText("Total Backup Apps : " + backupApps.size() + ",  Size : " + FileUtils.formatSizeWithUnit(totalBackupSize));

			FileAppAdapter adapter = new FileAppAdapter(NewAppManagementScreenActivity.this, R.layout.file_m_single_app_info_view, backupApps);
			backupAppsList.setAdapter(adapter);
			backupAppsList.setEmptyView(backupEmptyView);
		}
		else
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.failed_to_load_backup_files), Toast.LENGTH_SHORT).show();
			
	}

	/**
	 * Inflates page 0 at the full screen size recorded in onCreate, so screenWidth and
	 * screenHeight must be set before this runs.
	 */
	private void createInstalledView()
	{
		installedAppsView = LayoutInflater.from(NewAppManagementScreenActivity.this).inflate(R.layout.file_m_apps_installed_view, null);
		installedAppsView.setLayoutParams(new ViewGroup.LayoutParams(screenWidth, screenHeight));
		installedAppsHeader = (TextView) installedAppsView.findViewById(R.id.headerInstalledApps);
		installedAppsList = (ListView) installedAppsView.findViewById(R.id.listViewInstalledApps);
		installedEmptyView = (TextView) installedAppsView.findViewById(R.id.emptyViewForListInstalledApps);
		installedAppsList.setOnScrollListener(new AbsListView.OnScrollListener()
		{
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				// Any scroll state change turns the adapter's checked flag off;
				// updateInstalledSizes turns it back on after a size pass.
				if(installedAppsList.getAdapter()!=null)
				{
					((AppSizeAdapter)installedAppsList.getAdapter()).setChecked(false);
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{
				
			}
		});
		
	}

	/**
	 * Inflates page 1 at screen size and keeps its header, list and empty view for loadBackupApps.
	 */
	private void createBackupView()
	{
		backupAppsView = LayoutInflater.from(NewAppManagementScreenActivity.this).inflate(R.layout.file_m_apps_backup_view, null);
		backupAppsView.setLayoutParams(new ViewGroup.LayoutParams(screenWidth, screenHeight));
		backupAppsHeader = (TextView) backupAppsView.findViewById(R.id.headerBackupApps);
		backupAppsList = (ListView) backupAppsView.findViewById(R.id.listViewBackupApps);
		backupEmptyView = (TextView) backupAppsView.findViewById(R.id.emptyViewForListBackupApps);
		
	}

	/**
	 * Inflates page 2 and keeps the header, grid list, bottom action bar and empty view used by
	 * loadAllApps and the selection methods.
	 */
	private void createAllAppsView()
	{
		allAppsView = LayoutInflater.from(NewAppManagementScreenActivity.this).inflate(R.layout.file_m_apps_all_apps_view, null);
		allAppsView.setLayoutParams(new ViewGroup.LayoutParams(screenWidth, screenHeight));
		allAppsHeader = (TextView) allAppsView.findViewById(R.id.headerAllApps);
		allAppsList = (ListView) allAppsView.findViewById(R.id.listViewAllApps);
		allAppsBottomLayout = (LinearLayout) allAppsView.findViewById(R.id.bottomLayoutAllApps);
		allAppsEmptyView = (TextView) allAppsView.findViewById(R.id.emptyViewForListAllApps);
		allAppsList.setOnScrollListener(new AbsListView.OnScrollListener()
		{
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				// A scroll state change clears the grid adapter's pending-selection flag, which
				// the selection and delete paths set to true.
				if(allAppsList.getAdapter()!=null)
				{
					((FolderGridAdapter)allAppsList.getAdapter()).setSelectionPending(false);
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{
				
			}
		});
	}

	/**
	 * The order of views added here fixes page indices 0, 1 and 2, which every other method relies
	 * on when it checks getCurrentItem.
	 */
	private void setupPager()
	{
		Vector<View> views = new Vector<View>();
		views.add(installedAppsView);
		views.add(backupAppsView);
		views.add(allAppsView);
		ViewPageAdapter adapter = new ViewPageAdapter(views);
		viewPager.setAdapter(adapter);

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			
			@Override
			public void onPageScrollStateChanged(int state)
			{
				
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
			{
				
			}
			
			@Override
			public void onPageSelected(int position)
			{
				
				// Every page change reloads that page from scratch, so selections on a page are
				// rebuilt from new entries when the user comes back to it.
				if (position == 0)
						loadInstalledApps();
				else if (position == 1)
					loadBackupApps();
				else if (position == 2)
						loadAllApps();

				// Keeps the tab bar in step with swipes; the tab bar's own override moves the
				// pager when a tab is tapped.
				tabBar.setSelectedTab(position);
			}
		});
	}

	/**
	 * Returned as a float so the backup step below is a float division; with 4 apps selected the
	 * step is 100 / 4 = 25.
	 */
	private float countSelectedApps()
	{
		float count = 0;
		for (AppItem app : installedApps)
		{
			if (app.isSelected())
				++count;
		}

		return count;
	}

	/**
	 * Stops at the first selected app; an empty list gives false.
	 */
	private boolean hasSelectedApps()
	{
		boolean hasSelected = false;
		for (AppItem app : installedApps)
		{
			if (app.isSelected())
			{
				hasSelected = true;
				break;
			}
		}

		return hasSelected;
	}

	private boolean hasSelectedBackups()
	{
		boolean hasSelected = false;
		for (FileEntry app : backupApps)
		{
			if (app.isSelected())
			{
				hasSelected = true;
				break;
			}
		}

		return hasSelected;
	}

	private boolean hasSelectedAllApps()
	{
		boolean hasSelected = false;
		for (FileEntry file : allApps)
		{
			if (file.isSelected())
			{
				hasSelected = true;
				break;
			}
		}

		return hasSelected;
	}

	/**
	 * Shows the interstitial only if it has finished loading; otherwise nothing happens.
	 */
	public void showInterstitialAd()
	{
	    if (interstitialAd != null && interstitialAd.isLoaded()) 
	    {
	    	interstitialAd.show();
	    }
	}
	
	
	/**
	 * Every call to finish() in this activity, such as the back button and the SD dialog's cancel,
	 * passes through here.
	 */
	@Override
	public void finish()
	{
		showInterstitialAd();
		super.finish();
	}
	

	/**
	 * Copies a file, or a directory tree by recursing into each child, from source to target.
	 * Directories are created first, through ExternalStorageIo when usingExternalStorage is set,
	 * otherwise with mkdir. File contents go through a 2048-byte buffer, written either to a
	 * FileOutputStream or to an output stream opened on the target's DocumentFile URI. Exceptions
	 * from opening or reading are passed to the caller.
	 */
	public void copyRecursive(File sourceFile, File targetFile) throws IOException
	{
		if (sourceFile.isDirectory())
		{
			// if directory not exists, create it
			if (!targetFile.exists())
			{
				if(usingExternalStorage)	
				{
					ExternalStorageIo.createDirectory(getApplicationContext(), targetFile);
				}
				else
				{	
					targetFile.mkdir();
				}
			}

			// list all the directory contents
			String files[] = sourceFile.list();
			// list() returns null for an unreadable directory, in which case the target directory
			// is created but left empty.
			if(files!=null)
			{	
				for (String file : files)
				{
					// construct the src and dest file structure
					File srcFile = new File(sourceFile, file);
					File destFile = new File(targetFile, file);
					// recursive copy
					copyRecursive(srcFile, destFile);
				}
			}
		}
		else
		{
			// if file, then copy it
			// Use bytes stream to support all file types
			InputStream in = new FileInputStream(sourceFile);
			OutputStream outs=null;
			
			// The direct java.io path is used only when no document-tree access was needed at
			// start.
			if(!usingExternalStorage)
			{
				outs = new FileOutputStream(targetFile);
				byte[] buffer = new byte[2048];
				int length;
				// copy the file content in bytes
				while ((length = in.read(buffer)) > 0)
					outs.write(buffer, 0, length);
			}
			else
			{
				
				// In SAF mode the target is resolved to a DocumentFile and written through the
				// content resolver.
				android.support.v4.provider.DocumentFile f= ExternalStorageIo.getDocumentFile(getApplicationContext(), targetFile, false,true);

				if(f!=null)
					outs= getApplicationContext().getContentResolver().openOutputStream(f.getUri());

				if(outs!=null)
				{
					byte[] buffer = new byte[2048];
					int len;
					while((len=in.read(buffer))!=-1)
						outs.write(buffer,0,len);
				}
			}
		
			in.close();
			outs.flush();
			outs.close();
		}
	}

	/**
	 * Sends the URIs through a chooser with a wildcard MIME type and a read grant, so the chosen
	 * app can open the provider URIs.
	 */
	public void shareFiles(ArrayList<Uri> selectedFiles)
	{
		Intent share = new Intent(Intent.ACTION_SEND_MULTIPLE);
		share.setType("*/*");
		share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		share.putParcelableArrayListExtra(Intent.EXTRA_STREAM, selectedFiles);

		startActivity(Intent.createChooser(share, "Share files using :"));
	}

	/**
	 * Fills in empty labels from the file name, then sorts in place with a pairwise exchange sort,
	 * ignoring case. Example: labels b, A, c become A, b, c after the first pass swaps b and A.
	 * Running time grows with the square of the list size.
	 */
	public void sortFilesByName(Vector<FileEntry> filesList)
	{
		for (FileEntry item : filesList)
		{
			if (item.getLabel().equals(""))
				item.setLabel(item.getFile().getName());
		}

		int i, j;
		// Each pass leaves the smallest remaining label at position i, comparing it against every
		// later entry.
		for (i = 0; i < filesList.size() - 1; i++)
		{
			for (j = i + 1; j < filesList.size(); j++)
			{
				FileEntry file1 = filesList.get(i);
				FileEntry file2 = filesList.get(j);
				if (file1.getLabel().compareToIgnoreCase(file2.getLabel()) > 0)
				{
					// swaping
					filesList.set(i, file2);
					filesList.set(j, file1);
				}
			}
		}
	}

	/**
	 * Collects provider URIs for the selected entries of the current page and shares them; backup
	 * and all-apps entries share their files, installed apps share their APK at sourceDir. An
	 * empty or missing list does nothing, while a list with no selection shows a toast.
	 */
	protected void shareSelected()
	{
		// Typed as a vector of unknown type because page 0 holds AppItem and the other pages hold
		// FileEntry; each element is checked with instanceof.
		Vector<?> list = null;
		if (viewPager.getCurrentItem() == 0)
			list = installedApps;
		else if (viewPager.getCurrentItem() == 1)
			list = backupApps;
		else if (viewPager.getCurrentItem() == 2)
			list = allApps;

		if (list != null && list.size() != 0)
		{
			ArrayList<Uri> selectedFiles = new ArrayList<Uri>();

			for (Object obj : list)
			{
				Uri uri = null;

				if (obj instanceof FileEntry)
				{
					FileEntry file = (FileEntry) obj;
					if (file.isSelected())
					{
						uri = android.support.v4.content.FileProvider.getUriForFile(this, "com.fennolor.cleanerboosterapp.com.creative.cleanerboosterapp.provider", file.getFile());

					}
					else
						continue;
				}
				else if (obj instanceof AppItem)
				{
					AppItem app = (AppItem) obj;
					if (app.isSelected())
					{
						uri = android.support.v4.content.FileProvider.getUriForFile(this, "com.fennolor.cleanerboosterapp.com.creative.cleanerboosterapp.provider", new File(app.getAppInfo().sourceDir));

					}
					else
						continue;
				}
				else
					continue;

				selectedFiles.add(uri);
			}

			if (selectedFiles.size() != 0)
				shareFiles(selectedFiles);
			else
				Toast.makeText(getApplicationContext(), R.string.nothing_selected, Toast.LENGTH_SHORT).show();
		}
	}

	public void backButton(View v)
	{
		finish();
	}

	/**
	 * Copies the APK of every selected installed app into the backup folder as package name plus
	 * .apk, on a background task that advances the progress circle by an equal share per app. A
	 * failed copy marks the run incomplete but the loop continues with the rest. Without a
	 * selection, or when the folder cannot be created, only a toast is shown.
	 */
	public void backUpInstalledAppsButton(View v)
	{
		if (hasSelectedApps())
		{
			final File targetDir = new File(backupFolderPath);
			if (!targetDir.exists())
			{
				if(usingExternalStorage)	
					ExternalStorageIo.createDirectory(getApplicationContext(),targetDir);
				else
					targetDir.mkdirs();
			}
			if (targetDir.exists())
			{
				// hasSelectedApps has just confirmed a selection, so the count is at least 1 and
				// the division cannot be by zero.
				final float step = 100.0f / countSelectedApps();

				AsyncTask<Void, Void, Boolean> backupTask = new AsyncTask<Void, Void, Boolean>()
				{
					@Override
					protected void onPreExecute()
					{
						progressCircle.setVisibility(View.VISIBLE);
						progressCircle.setImageSource("backupIc");
					}

					@Override
					protected Boolean doInBackground(Void ... params)
					{
						boolean complete = true;
						float percentage = 0;
						for (AppItem item : installedApps)
						{
							if (item.isSelected())
							{
								File srcFile = new File(item.getAppInfo().sourceDir);
								// An existing backup of the same package is written over, since
								// the name depends only on the package name.
								File targetFile = new File(targetDir, item.getAppInfo().packageName.trim() + ".apk");
								try
								{
									copyRecursive(srcFile, targetFile);
								}
								catch (Exception e)
								{
									complete = false;
								}
								
								// With a step of 25 the circle shows 25, 50, 75 and 100 as four
								// apps are copied.
								percentage += step;
								progressCircle.setValue((int) (percentage));
							}
						}
						return complete;
					}

					@Override
					protected void onPostExecute(Boolean result)
					{
						onBackupFinished(result);
					}

					// Runs on the main thread after the loop; the toast reports the backup folder
					// on success, or a generic message if any copy threw.
					private void onBackupFinished(Boolean result)
					{
						progressCircle.stopAnimation();
						progressCircle.setVisibility(View.GONE);
						Toast toast;
						if (result)
							toast = Toast.makeText(getApplicationContext(), "Backup created to "+backupFolderPath+".", Toast.LENGTH_LONG);
						else
							toast = Toast.makeText(getApplicationContext(), R.string.operation_not_completed, Toast.LENGTH_SHORT);

						toast.show();
					}
				};

				backupTask.execute();
			}
			else
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.failed_to_create_backup), Toast.LENGTH_SHORT).show();
		}
		else
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.nothing_selected), Toast.LENGTH_SHORT).show();
	}

	/**
	 * Collects the selected backups and starts the install dialog chain. A single unusable
	 * selection, one that cannot be parsed or is this app's own package, gets a toast; with
	 * several selections such files are skipped silently inside installApksFrom.
	 */
	public void installAppsButton(View v)
	{
		if (hasSelectedBackups())
		{
			Vector<FileEntry> backUpSelectedApps=new Vector<FileEntry>();
			
			for(FileEntry app : backupApps)
			{
				if(app.isSelected())
				{
					backUpSelectedApps.add(app);
				}
			}
			
			if(backUpSelectedApps.size()==1)
			{
				PackageInfo info = packageManager.getPackageArchiveInfo(backUpSelectedApps.get(0).getFile().getAbsolutePath(), 0);
				if (info!= null && !info.applicationInfo.packageName.equals(getApplicationInfo().packageName)) 
					installApksFrom(backUpSelectedApps, 0);
				else
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.cant_install_this_app_from_here), Toast.LENGTH_SHORT).show();
			}
			else
			{
				installApksFrom(backUpSelectedApps, 0);
			}
			
			
			
		}
		else
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.nothing_selected), Toast.LENGTH_SHORT).show();
		
	}
	
	/**
	 * Asks for confirmation in a dimmed full-screen dialog, then deletes each selected backup file
	 * through ExternalStorageIo and reloads the page. Without a selection only a toast is shown.
	 */
	public void deleteBackUpAppsButton(View v)
	{
		if (hasSelectedBackups())
		{
			final Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
			dialog.setContentView(R.layout.file_m_dialog_delete);
			dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			dialog.getWindow().getAttributes().dimAmount = 0.7f;
			final TextView headline = (TextView) dialog.findViewById(R.id.deleteFileText);
			headline.setText("Do you want to delete selected apps ?");

			Button okButon = (Button) dialog.findViewById(R.id.ok);
			Button cancelButton = (Button) dialog.findViewById(R.id.cancle);
			okButon.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					dialog.dismiss();
					
					for (FileEntry app : backupApps)
					{
						if (app.isSelected())
							ExternalStorageIo.deleteFile(getApplicationContext(),app.getFile());
					}
					Toast.makeText(NewAppManagementScreenActivity.this, getResources().getString(R.string.apps_deleted), Toast.LENGTH_LONG).show();
					// Reloading rebuilds backupApps from the folder, so deleted files disappear
					// and all selections are cleared.
					loadBackupApps();

				}
			});

			cancelButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					dialog.dismiss();
				}
			});

			dialog.show();
		}
		else
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.nothing_selected), Toast.LENGTH_SHORT).show();
	}

	/**
	 * Clears the selected flag on every entry of the current page and repaints the visible rows to
	 * match. On the all-apps grid it also leaves selection mode and hides the bottom bar; on the
	 * list pages it unchecks each row's checkbox. An empty page does nothing.
	 */
	protected void deselectAll()
	{
		Vector<?> list = null;
		ListView view = null;

		if (viewPager.getCurrentItem() == 0)
		{
			list = installedApps;
			view = installedAppsList;
		}
		else if (viewPager.getCurrentItem() == 1)
		{
			list = backupApps;
			view = backupAppsList;
		}
		else if (viewPager.getCurrentItem() == 2)
		{
			list = allApps;
			view = allAppsList;
		}

		if (list != null && list.size() != 0)
		{
			for (Object obj : list)
			{
				if (obj instanceof FileEntry)
				{
					FileEntry file = (FileEntry) obj;
					file.setSelected(false);
				}
				else if (obj instanceof AppItem)
				{
					AppItem app = (AppItem) obj;
					app.setSelected(false);
				}
			}

			// The all-apps page is a grid in which each row holds four cells, each with its own
			// background layout and icon.
			if (viewPager.getCurrentItem() == 2)
			{
				View child;
				LinearLayout layout;
				CustomImageViewForGridList icon1;
				CustomImageViewForGridList icon2;
				CustomImageViewForGridList icon3;
				CustomImageViewForGridList icon4;
				if(view.getAdapter()!=null)
					((FolderGridAdapter) view.getAdapter()).setSelectionMode(false);

				if(allAppsList.getAdapter()!=null)
					((FolderGridAdapter)allAppsList.getAdapter()).setSelectionPending(true);
				allAppsBottomLayout.setVisibility(View.GONE);
	
				// Only rows currently attached to the ListView are repainted here; the selected
				// flags on the entries carry the state for the others.
				for (int i = 0; i < view.getChildCount(); i++)
				{
					child = view.getChildAt(i);

					layout = (LinearLayout) child.findViewById(R.id.bgColorLayout1);
					icon1 = (CustomImageViewForGridList) child.findViewById(R.id.folderImageView1);
					// A cell is touched only if its Integer tag is below the list size; with 10
					// entries, a last row tagged 8, 9, 10 and 11 updates only the cells tagged 8
					// and 9.
					if (((Integer) layout.getTag()).intValue() < list.size())
					{
						icon1.setSelectedToDraw(false);
						layout.setBackgroundColor(Color.TRANSPARENT);
					}
					layout = (LinearLayout) child.findViewById(R.id.bgColorLayout2);
					icon2 = (CustomImageViewForGridList) child.findViewById(R.id.folderImageView2);
					if (((Integer) layout.getTag()).intValue() < list.size())
					{
						icon2.setSelectedToDraw(false);
						layout.setBackgroundColor(Color.TRANSPARENT);
					}
					layout = (LinearLayout) child.findViewById(R.id.bgColorLayout3);
					icon3 = (CustomImageViewForGridList) child.findViewById(R.id.folderImageView3);
					if (((Integer) layout.getTag()).intValue() < list.size())
					{
						icon3.setSelectedToDraw(false);
						layout.setBackgroundColor(Color.TRANSPARENT);
					}
					layout = (LinearLayout) child.findViewById(R.id.bgColorLayout4);
					icon4 = (CustomImageViewForGridList) child.findViewById(R.id.folderImageView4);
					if (((Integer) layout.getTag()).intValue() < list.size())
					{
						icon4.setSelectedToDraw(false);
						layout.setBackgroundColor(Color.TRANSPARENT);
					}
				}
			}
			else
			{
				CheckBox checkBox;
				// The list pages use a checkbox with id checkBoxApps in every row, which is
				// assumed to be present.
				for (int i = 0; i < view.getChildCount(); i++)
				{
					checkBox = (CheckBox) view.getChildAt(i).findViewById(R.id.checkBoxApps);
					checkBox.setChecked(false);
				}
			}
		}
	}

	/**
	 * Mirror of deselectAll: marks every entry of the current page as selected and paints the
	 * visible rows as selected. On the all-apps grid it enters selection mode and shows the bottom
	 * bar. An empty page shows a nothing-to-select toast.
	 */
	protected void selectAll()
	{
		Vector<?> list = null;
		ListView view = null;

		if (viewPager.getCurrentItem() == 0)
		{
			list = installedApps;
			view = installedAppsList;
		}
		else if (viewPager.getCurrentItem() == 1)
		{
			list = backupApps;
			view = backupAppsList;
		}
		else if (viewPager.getCurrentItem() == 2)
		{
			list = allApps;
			view = allAppsList;
		}

		if (list != null && list.size() != 0)
		{
			for (Object obj : list)
			{
				if (obj instanceof FileEntry)
				{
					FileEntry file = (FileEntry) obj;
					file.setSelected(true);
				}
				else if (obj instanceof AppItem)
				{
					AppItem app = (AppItem) obj;
					app.setSelected(true);
				}
			}

			if (viewPager.getCurrentItem() == 2)
			{

				
				View child;
				LinearLayout layout;
				CustomImageViewForGridList icon1;
				CustomImageViewForGridList icon2;
				CustomImageViewForGridList icon3;
				CustomImageViewForGridList icon4;
				if(view.getAdapter()!=null)
					((FolderGridAdapter) view.getAdapter()).setSelectionMode(true);

				if(allAppsList.getAdapter()!=null)
					((FolderGridAdapter)allAppsList.getAdapter()).setSelectionPending(true);
				allAppsBottomLayout.setVisibility(View.VISIBLE);
				
				
				for (int i = 0; i < view.getChildCount(); i++)
				{
					child = view.getChildAt(i);

					layout = (LinearLayout) child.findViewById(R.id.bgColorLayout1);
					icon1 = (CustomImageViewForGridList) child.findViewById(R.id.folderImageView1);
					// Same tag-below-size check as in deselectAll, so cells tagged past the last
					// entry stay unpainted.
					if (((Integer) layout.getTag()).intValue() < list.size())
					{
						icon1.setSelectedToDraw(true);
						layout.setBackgroundColor(0xFF00FEFC);
					}
					layout = (LinearLayout) child.findViewById(R.id.bgColorLayout2);
					icon2 = (CustomImageViewForGridList) child.findViewById(R.id.folderImageView2);
					if (((Integer) layout.getTag()).intValue() < list.size())
					{
						icon2.setSelectedToDraw(true);
						layout.setBackgroundColor(0xFF00FEFC);
					}
					layout = (LinearLayout) child.findViewById(R.id.bgColorLayout3);
					icon3 = (CustomImageViewForGridList) child.findViewById(R.id.folderImageView3);
					if (((Integer) layout.getTag()).intValue() < list.size())
					{
						icon3.setSelectedToDraw(true);
						layout.setBackgroundColor(0xFF00FEFC);
					}
					layout = (LinearLayout) child.findViewById(R.id.bgColorLayout4);
					icon4 = (CustomImageViewForGridList) child.findViewById(R.id.folderImageView4);
					if (((Integer) layout.getTag()).intValue() < list.size())
					{
						icon4.setSelectedToDraw(true);
						layout.setBackgroundColor(0xFF00FEFC);
					}
				}
			}
			else
			{
				CheckBox checkBox;
				for (int i = 0; i < view.getChildCount(); i++)
				{
					checkBox = (CheckBox) view.getChildAt(i).findViewById(R.id.checkBoxApps);
					checkBox.setChecked(true);
				}
			}
		}
		else
		{
			Toast.makeText(getApplicationContext(), R.string.nothing_to_select, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Collects the selected installed apps and starts the uninstall dialog chain. If the only
	 * selection is this app itself a toast is shown instead; in a larger selection this app is
	 * skipped inside uninstallAppsFrom.
	 */
	public void uninstallAppsButton(View v)
	{
		if(hasSelectedApps())
		{
			Vector<AppItem>	selectedUninstallApps=new Vector<AppItem>();
			
			for(AppItem app : installedApps)
			{
				if(app.isSelected())
				{
					selectedUninstallApps.add(app);
				}
			}
			if (selectedUninstallApps.size() == 1 && selectedUninstallApps.get(0).getAppInfo().packageName.equals(getApplicationInfo().packageName))
			{
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.cant_uninstall_this_app_from_here), Toast.LENGTH_SHORT).show();
				return;
			}
			
			// Starting at index 0 makes the chain prompt for each selected app in list order.
			uninstallAppsFrom(selectedUninstallApps, 0);
		}
		else
		{
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.nothing_selected), Toast.LENGTH_SHORT).show();
		}
		
		
	}
	
	/**
	 * Confirms, then deletes every selected file from the all-apps page through ExternalStorageIo,
	 * leaves selection mode in the UI and reloads the page from storage. Without a selection only
	 * a toast is shown.
	 */
	public void deleteButtonAllApps(View v)
	{
		if (hasSelectedAllApps())
		{
			final Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
			dialog.setContentView(R.layout.file_m_dialog_delete);
			dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			dialog.getWindow().getAttributes().dimAmount = 0.7f;
			final TextView headline = (TextView) dialog.findViewById(R.id.deleteFileText);
			headline.setText("Do you want to delete selected apps ?");

			Button okButon = (Button) dialog.findViewById(R.id.ok);
			Button cancelButton = (Button) dialog.findViewById(R.id.cancle);
			okButon.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					dialog.dismiss();
					
					for (FileEntry file : allApps)
					{
						if (file.isSelected())
						{
							ExternalStorageIo.deleteFile(getApplicationContext(),file.getFile());
						}
					}
					Toast.makeText(NewAppManagementScreenActivity.this, getResources().getString(R.string.apps_deleted), Toast.LENGTH_LONG).show();
					
					if(allAppsList.getAdapter()!=null)
						((FolderGridAdapter)allAppsList.getAdapter()).setSelectionPending(true);
					allAppsBottomLayout.setVisibility(View.GONE);
					
					// The reload rebuilds allApps, so selections do not survive a delete.
					loadAllApps();
				}
			});

			cancelButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					dialog.dismiss();
				}
			});

			dialog.show();
		}
		else
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.nothing_selected), Toast.LENGTH_SHORT).show();
	}

	/**
	 * Clears the grid and hides the bottom bar at once, then on a background task lists APK files,
	 * sums their sizes and sorts them by name. On the main thread it sets the header and attaches
	 * a new FolderGridAdapter whose selection callback shows the bottom bar.
	 */
	protected void loadAllApps()
	{
		allAppsBottomLayout.setVisibility(View.GONE);
		allAppsList.setAdapter(null);

		AsyncTask<Void, Void, Long> loadTask = new AsyncTask<Void, Void, Long>()
		{
			@Override
			protected void onPreExecute()
			{
				super.onPreExecute();
				progressCircle.setVisibility(View.VISIBLE);
				progressCircle.setImageSource(null);
			}

			@Override
			protected Long doInBackground(Void ... params)
			{
				// allApps is reassigned on the background thread, before the adapter is rebuilt on
				// the main thread.
				allApps= listAppFiles();

				long totalSize=0;
				for (FileEntry fileE : allApps)
				{
					totalSize+=fileE.getFile().length();
				}
				
				// Sorting fills empty labels from the file names, which the grid adapter then has
				// available.
				sortFilesByName(allApps);
				
				return totalSize;
			}

			@Override
			protected void onPostExecute(Long result)
			{
				onLoaded(result);
			}

			private void onLoaded(Long result)
			{
				progressCircle.stopAnimation();
				progressCircle.setVisibility(View.GONE);
				allAppsHeader.setText("Total Apps : "+allApps.size()+",  Size : "+FileUtils.formatSizeWithUnit(result));
				// onSelectionChanged is the grid's hook for any selection change; it keeps the
				// bottom action bar visible while items are being picked.
				FolderGridAdapter adapter= new FolderGridAdapter(NewAppManagementScreenActivity.this,R.layout.file_m_folder_grid_view,allApps)
				{
					@Override
					protected void onSelectionChanged()
					{
						if(allAppsList.getAdapter()!=null)
							((FolderGridAdapter)allAppsList.getAdapter()).setSelectionPending(true);
						allAppsBottomLayout.setVisibility(View.VISIBLE);
						
					}
				};
				allAppsList.setAdapter(adapter);
				allAppsList.setEmptyView(allAppsEmptyView);
			}
		};
		loadTask.execute();
	}
	
	/**
	 * Returns the APK files from FileUtils unchanged when the hidden-files preference is on;
	 * otherwise it drops entries whose name, after trimming, starts with a dot, so ".cache.apk" is
	 * left out while "app.apk" stays.
	 */
	protected Vector<FileEntry> listAppFiles()
	{
		Vector<FileEntry> appFiles = FileUtils.listApkFiles(NewAppManagementScreenActivity.this, "loadFromEveryWhere");
		
		if(PrefsHelper.getBooleanDefaultFalse("hiddenFilesKey", getApplicationContext()))
			return appFiles;
		else
		{
			Vector<FileEntry> visibleFiles=new Vector<FileEntry>();
			for(FileEntry fileEntry : appFiles)
			{
				if(!fileEntry.getFile().getName().trim().startsWith("."))
					visibleFiles.add(fileEntry);
			}
			
			return visibleFiles;
		}
	}

	/**
	 * Handles the document-tree picker launched by showSdCardDialog. A tree that can write to
	 * pendingSdPath is saved under the preference key that requestSdCardAccess reads and its
	 * permission is persisted. Any other outcome, including a cancelled pick, shows a toast and
	 * reopens the dialog, so the user must choose a valid tree or leave the screen.
	 */
	@Override
	@SuppressLint("NewApi")
	public void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		super.onActivityResult(requestCode, resultCode, intent);

		if (requestCode == 546)
		{
			if (resultCode == Activity.RESULT_OK)
			{
				
				Uri treeUri = intent.getData();
				
				if (ExternalStorageIo.checkWritableDir(this,new File(pendingSdPath), treeUri.toString()))
				{
					Toast.makeText(this, R.string.permission_granted, Toast.LENGTH_LONG).show();
					PrefsHelper.saveString("keyUriExtSdCard",treeUri.toString(),NewAppManagementScreenActivity.this);

					// Persist access permissions.
					final int takeFlags = intent.getFlags()& (Intent.FLAG_GRANT_READ_URI_PERMISSION| Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
					// Only the read and write grant bits from the result intent are kept, since
					// those are the flags takePersistableUriPermission accepts here.
					getContentResolver().takePersistableUriPermission(treeUri, takeFlags);
					return;
				}
			}
			
			// Reached both when the picker returned no result and when the chosen tree cannot
			// write to the pending path.
			Toast.makeText(this, R.string.wrong_selection, Toast.LENGTH_LONG).show();
			showSdCardDialog(pendingSdPath);
		}
	}
	
	/**
	 * On the all-apps page with selection mode on, back leaves selection mode: it hides the bar,
	 * clears every selected flag and redraws the grid. Otherwise back is passed on only while the
	 * progress circle is hidden, so it is ignored during loads and backups.
	 */
	@Override
	public void onBackPressed()
	{
		if(viewPager.getCurrentItem() == 2)
		{
			if (allAppsList.getAdapter() != null)
			{
				// The adapter was checked for null just above, so it can be cast here.
				if (((FolderGridAdapter) allAppsList.getAdapter()).isSelectionMode())
				{
					if (allAppsList.getAdapter() != null)
						((FolderGridAdapter) allAppsList.getAdapter()).setSelectionPending(true);
					allAppsBottomLayout.setVisibility(View.GONE);
					((FolderGridAdapter) allAppsList.getAdapter()).setSelectionMode(false);
					for (FileEntry file : allApps)
					{
						file.setSelected(false);
					}
					((FolderGridAdapter) allAppsList.getAdapter()).notifyDataSetChanged();
				}
				else if (progressCircle.getVisibility() == View.GONE)
					super.onBackPressed();

			}
			else if (progressCircle.getVisibility() == View.GONE)
				super.onBackPressed();
		}
		else if (progressCircle.getVisibility() == View.GONE)
			super.onBackPressed();
	}
	
	/**
	 * Sets up ads, screen size, storage paths and views, then loads page 0 and checks storage
	 * access. The order matters: the layout must be set before any findViewById, screen size
	 * before the page views are inflated, and packageManager and backupFolderPath before any
	 * loader runs.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.file_m_activity_new_app_management_screen);
		
		setupInterstitialAd();
		setupAdView();
		
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);

		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;

		FileUtils.refreshStoragePaths(this);
		FileUtils.setup(this);
		
		

		progressCircle = (CustomFillingCircleView) findViewById(R.id.customFillingPercntageView);
		container = (LinearLayout) findViewById(R.id.container);

		viewPager = (ViewPager) findViewById(R.id.viewPager);

		// The anonymous subclass turns a tab tap into an animated pager move, which in turn fires
		// onPageSelected and reloads that page.
		tabBar = new TabBarView(NewAppManagementScreenActivity.this)
		{
			@Override
			protected void setSelectedTabOnPager(int position)
			{
				viewPager.setCurrentItem(position, true);
			}
		};
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		tabBar.setLayoutParams(params);

		// Inserted at index 1 so it sits in the second position within the container.
		container.addView(tabBar, 1);

		backupFolderPath = PrefsHelper.getString("appsBackupFolder",NewAppManagementScreenActivity.this);
		packageManager = getPackageManager();

		createInstalledView();
		createBackupView();
		createAllAppsView();
		setupPager();
		// Page 0 is loaded here directly, so the installed list is filled at start.
		loadInstalledApps();

		// The internal root is checked first; the external root is checked only if the internal
		// one did not already switch to document-tree access.
		requestSdCardAccess(FileUtils.getInternalPath());
		if(!usingExternalStorage)
			requestSdCardAccess(FileUtils.getExternalPath());
	}

	/**
	 * Storage paths are refreshed on every return to the screen, in case storage was mounted or
	 * removed while away.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		
		FileUtils.refreshStoragePaths(this);
	}
	
	/**
	 * Shows a drop-down menu under the tapped view whose select-all, deselect and share items each
	 * close the menu and then act on the current page.
	 */
	public void moreButton(View v)
	{
		final PopupWindow popup = new PopupWindow(NewAppManagementScreenActivity.this);
		popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		popup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		// A focusable popup with outside touch enabled closes when the user taps outside it.
		popup.setFocusable(true);
		popup.setOutsideTouchable(true);
		View popView = LayoutInflater.from(NewAppManagementScreenActivity.this).inflate(R.layout.file_m_popup_menu_more_more, null);
		popup.setContentView(popView);
		final LinearLayout selectAll = (LinearLayout) popView.findViewById(R.id.popSelectAll);
		final LinearLayout unMark = (LinearLayout) popView.findViewById(R.id.unMarkAll);
		final LinearLayout share = (LinearLayout) popView.findViewById(R.id.shareButtonPop);

		selectAll.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				popup.dismiss();
				selectAll();
			}
		});

		unMark.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				popup.dismiss();
				deselectAll();
			}
		});

		share.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				popup.dismiss();
				shareSelected();
			}
		});
		popup.showAsDropDown(v);
	}
}
