/*
 * Scans the app data folders under Android/data on internal storage for cache folders, lists them
 * per app so the user can pick which to clear, then deletes the picked ones while a
 * rocket-and-circle animation plays. onViewCreated drives the flow: it checks whether deletions
 * need a folder grant, wires the views, and starts loadJunkApps, whose background task fills
 * junkItems and gives it to the list adapter. The loading view's count-up reveals the list. A tap
 * on the boost icon starts the launch animation, whose end starts deletion and swaps the count
 * listener so the count-down ends in success. junkItems is the state shared by the size totals,
 * the select-all box, the adapter callback and the delete task.
 */
package com.fennolor.cleanerboosterapp.fragments;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fennolor.cleanerboosterapp.MainActivity;
import com.fennolor.cleanerboosterapp.R;
import com.fennolor.cleanerboosterapp.utils.CleanerUtils;
import com.fennolor.cleanerboosterapp.utils.JunkAppInfo;
import com.fennolor.cleanerboosterapp.utils.JunkAppListAdapter;
import com.fennolor.cleanerboosterapp.filemanager.browser.FileBrowser;
import com.fennolor.cleanerboosterapp.filemanager.util.ExternalStorageIo;
import com.fennolor.cleanerboosterapp.filemanager.util.FileUtils;
import com.fennolor.cleanerboosterapp.filemanager.util.PermissionHelper;
import com.fennolor.cleanerboosterapp.filemanager.util.PrefsHelper;
import com.fennolor.cleanerboosterapp.views.BackgroudStarView;
import com.fennolor.cleanerboosterapp.views.JunkFileFragmentLoadingUpperView;
import com.fennolor.cleanerboosterapp.views.JunkFragmentCleaningCircleView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class JunkFileFragment2 extends Fragment {

    private DisplayMetrics metrics;
    private ImageView menuIcon;
    private ImageView moreIcon;
    /**
     * Created by checkSdCardPermission and read again in onActivityResult, so the permission check
     * has to run before any folder-picker result arrives.
     */
    private FileBrowser fileBrowser;
    private TextView cacheSelectedText;
    private JunkAppListAdapter adapter;
    /**
     * Starts empty in onCreate and is replaced by the scan's list in onPostExecute; the totals,
     * the select-all box and the delete task all read whichever list is current.
     */
    private ArrayList<JunkAppInfo> junkItems;
    private View appsListView;
    private View rootView;
    /**
     * Height of the area under the rocket, refreshed on each layout pass and used to work out how
     * far that area rises.
     */
    private int layoutHeight;
    private JunkFileFragmentLoadingUpperView loadingUpperView;
    private BackgroudStarView starView;
    private JunkFragmentCleaningCircleView cleaningCircleView;
    /**
     * Set once the storage root needs a folder grant; from then on deleteRecursive hands every
     * deletion to ExternalStorageIo and never walks the tree itself.
     */
    private boolean extSdCardAccess=false;

    public JunkFileFragment2() {


    }

    /**
     * Removes a file or a whole folder; a path that no longer exists is ignored in both branches.
     */
    private void deleteRecursive(File fileOrDirectory) {

        if (extSdCardAccess) {

            if (fileOrDirectory.exists())
                ExternalStorageIo.deleteFile(getContext(), fileOrDirectory);
        } else if (fileOrDirectory.exists()) {
            // Children go first because File.delete fails on a directory that still has entries; a
            // null listing, as from a read error, skips straight to deleting the folder itself.
            if (fileOrDirectory.isDirectory()) {
                if (fileOrDirectory.listFiles() != null) {
                    for (File child : fileOrDirectory.listFiles()) {
                        deleteRecursive(child);
                    }
                }
            }

            fileOrDirectory.delete();
        }
    }

    /**
     * Sums the byte sizes of every listed item, checked or not: items of 150 MB and 40 MB give 190
     * MB whatever their boxes say.
     */
    private long getTotalSize() {
        long total = 0;
        for (int i = 0; i < junkItems.size(); i++)
            total = total + junkItems.get(i).getSize();
        return total;
    }

    /**
     * Same sum limited to checked items: with only the 40 MB item checked the result is 40 MB.
     * Callers divide by 1024*1024 with integer division, so 1,500,000 bytes shows as 1 MB.
     */
    private long getSelectedSize() {
        long total = 0;
        for (int i = 0; i < junkItems.size(); i++) {
            if (junkItems.get(i).isChecked()) {
                total = total + junkItems.get(i).getSize();
            }
        }
        return total;
    }

    /**
     * Decides, for the internal storage root, whether deletions need a storage access framework
     * grant.
     */
    private void checkSdCardPermission() {
        fileBrowser = new FileBrowser(new File(FileUtils.getInternalPath()), getContext());
        if (PermissionHelper.needsSafAccess(getContext(), fileBrowser.getCurrentDir())) {

            extSdCardAccess = true;
            // Same key that onActivityResult writes after a good pick.
            String savedTreeUri = PrefsHelper.getString("keyUriExtSdCard", getContext());

            // The dialog appears only when no URI was saved or the saved one fails the write
            // check; a saved, working grant skips it.
            if (savedTreeUri.equals("") || !ExternalStorageIo.checkWritableDir(getContext(), fileBrowser.getCurrentDir(), savedTreeUri)) {

                showSdSelectDialog();
            }
        }
    }

    /**
     * Full-screen hint dialog that cannot be cancelled. Select opens the folder picker whose
     * result comes back to onActivityResult as request 546; cancel only dismisses it.
     */
    private void showSdSelectDialog() {
        final Dialog dialog = new Dialog(getContext(), android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        dialog.setContentView(R.layout.file_m_dialog_hint_sd_select);
        // Gives the dialog window the dialog animation style from the app's resources.
        dialog.getWindow().getAttributes().windowAnimations = R.style.dialog;
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        Button cancle = (Button) dialog.findViewById(R.id.cancle);
        Button select = (Button) dialog.findViewById(R.id.select);
        select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), 546);
            }
        });
        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Runs the scan on an AsyncTask: onPreExecute lists the data folders and builds the list view
     * on the main thread, doInBackground walks them, onProgressUpdate raises the running count as
     * items turn up, and onPostExecute publishes the result.
     */
    private void loadJunkApps() {

        new AsyncTask<Void, Long, Void>() {
            // Set in onPreExecute; a null listing, as when the folder cannot be read, leaves the
            // scan with nothing to find.
            File appDataDir;
            File[] dataDirs;
            // Installed apps loaded at the start of doInBackground; addMatchingItem searches them
            // in this order, so earlier apps win a path.
            ArrayList<JunkAppInfo> apps;
            // Filled on the worker thread and handed to junkItems on the main thread when done.
            ArrayList<JunkAppInfo> found = new ArrayList<JunkAppInfo>();
            // Running sum of the published sizes, starting at zero as a field default.
            long totalBytes;


            // Attaches the scanned path and size to the first app whose package name appears
            // anywhere in the path. Only that first match is kept, the item is pre-selected and its
            // size published, and a path with no matching app is dropped.
            private void addMatchingItem(long size, String path) {


                for (int i = 0; i < apps.size(); i++) {
                    JunkAppInfo info = apps.get(i);
                    if (path.contains(info.getPackageName())) {
                        info.setChecked(true);
                        info.setPath(path);
                        info.setSize(size);
                        found.add(info);
                        publishProgress(size);
                        break;
                    }
                }
            }


            @Override
            protected Void doInBackground(Void... params) {

                // The app list is fetched off the main thread because it is needed before any
                // folder can be matched.
                apps = CleanerUtils.getInstalledApps(getContext(), false);
                loadingUpperView.startAnimation();

                if (dataDirs != null) {

                    for (File file : dataDirs) {
                        File children[] = file.listFiles();

                        if (children != null) {
                            for (File child : children) {

                                // Only these three spellings are matched, so a folder named
                                // "cAche" is not counted. The test runs on the folder name only,
                                // so the files of a package named like "com.example.cachetool"
                                // are not taken for cache.
                                if (child.getName().contains("cache")
                                        || child.getName().contains("Cache")
                                        || child.getName().contains("CACHE")) {
                                    // The whole folder tree is measured; anything at or under
                                    // 100000 bytes is skipped, so a folder of 250000 bytes is kept
                                    // and one of 90000 dropped.
                                    long size = FileUtils.getDirectorySize(child);
                                    if (size > 100000) {
                                        addMatchingItem(size, child.getAbsolutePath());
                                    }
                                }
                            }

                        }

                    }

                }

                // JunkAppInfo's natural order is by size, largest first; the pass below compares
                // each entry with the next one in that order.
                Collections.sort(found);

                // drop neighbouring entries of the same package from the sorted list
                for (int i = 0; i < found.size() - 1; i++) {

                    // When two neighbours share a package the earlier one is removed and i steps
                    // back, so the entry that slid into place is compared again; the bound is
                    // reread each pass as the list shrinks. With A, A, B: index 0 goes, i becomes
                    // -1 then 0, and A is compared with B and kept.
                    if (found.get(i).getPackageName()
                            .equals(found.get(i + 1).getPackageName())) {
                        found.remove(i);
                        i--;
                    }
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);

                // Assigned on the main thread, so the list views and listeners never see a
                // half-filled list.
                junkItems = found;
                adapter.setApps(junkItems);
                loadingUpperView.setStopAnimation(true);
                // The running count is replaced with the total of the final list, which can differ
                // from totalBytes once duplicates are gone.
                loadingUpperView.setMaxCount(getTotalSize() / (1024 * 1024));
            }

            @Override
            protected void onProgressUpdate(Long... values) {
                super.onProgressUpdate(values);

                // totalBytes sums the sizes of the items found so far; junkItems gets them only
                // when the scan ends.
                totalBytes = totalBytes + values[0];
                // Integer division: 5,242,880 bytes so far shows 5, and anything under 1 MB shows
                // 0.
                loadingUpperView.setMaxCount(totalBytes / (1024 * 1024));
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();


                // Listed on the main thread before the task starts; File.listFiles returns null if
                // the folder is missing or unreadable.
                appDataDir = new File(FileUtils.getInternalPath() + "/Android/data");
                dataDirs = appDataDir.listFiles();

                // The adapter is created here, before the scan, so onPostExecute can hand it the
                // finished list.
                setupAppsList();
            }
        }.execute();
    }

    private void setupAppsList() {

        // Inflated with no parent; onCountUpFinished attaches it to the apps list layout later.
        appsListView = LayoutInflater.from(getContext()).inflate(R.layout.junk_fragment_apps_list_view, null);

        CheckBox selectListApplicationCheckIcon = (CheckBox) appsListView.findViewById(R.id.app_list_sellect_all_check_icon);
        selectListApplicationCheckIcon.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The select-all box overrides every item's own checkbox, then refreshes the
                // adapter, the size to clean and the size text.
                for (int i = 0; i < junkItems.size(); i++) {
                    junkItems.get(i).setChecked(isChecked);
                }

                adapter.notifyDataSetChanged();
                // The loading view's count follows the selection, so unchecking everything shows
                // 0.
                loadingUpperView.setMaxCount(getSelectedSize() / (1024 * 1024));
                cacheSelectedText.setText(getSelectedSize() / (1024 * 1024) + " / " + getTotalSize() / (1024 * 1024) + " MB");

            }
        });
        ListView listView = (ListView) appsListView.findViewById(R.id.junk_file_application_list_view);
        // onItemToggled ignores its size argument and recomputes both totals from junkItems, so
        // the count and the text stay right however many items changed.
        adapter = new JunkAppListAdapter(getContext()) {

            @Override
            public void onItemToggled(long size) {

                loadingUpperView.setMaxCount(getSelectedSize() / (1024 * 1024));
                cacheSelectedText.setText(getSelectedSize() / (1024 * 1024) + " / " + getTotalSize() / (1024 * 1024) + " MB");
            }
        };
        listView.setAdapter(adapter);
    }

    /**
     * Casts the host; any activity other than MainActivity makes this throw ClassCastException.
     */
    private MainActivity getMainActivity() {

        return (MainActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("Speed Booster", "onCreateView: Junk File");
        // Kept in a field so onViewCreated and the listeners look views up from it; it is the same
        // view the framework later passes to onViewCreated.
        rootView = LayoutInflater.from(getActivity()).inflate(R.layout.junk_file_fragment_main_view, null);
        return rootView;

    }


    @Override
    @SuppressLint("NewApi")
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // 546 is the request code used by showSdSelectDialog, so other results pass through
        // untouched.
        if (requestCode == 546) {
            if (resultCode == Activity.RESULT_OK) {
                Uri treeUri = intent.getData();

                // The picked tree must be writable for the current directory before it is saved
                // under the key checkSdCardPermission reads.
                if (ExternalStorageIo.checkWritableDir(getContext(), fileBrowser.getCurrentDir(), treeUri.toString())) {

                    Toast.makeText(getContext(), "Permission granted..!", Toast.LENGTH_LONG).show();
                    PrefsHelper.saveString("keyUriExtSdCard", treeUri.toString(), getContext());

                    // Only the read and write grant bits of the result are kept, and taking a
                    // persistable permission lets the access survive restarts.
                    final int takeFlags = intent.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    getContext().getContentResolver().takePersistableUriPermission(treeUri, takeFlags);

                    return;
                }
            }
            // Reached on cancel or on a tree that fails the check; the dialog reopens, so it keeps
            // coming back until a good folder is picked or its own cancel button is pressed.
            Toast.makeText(getContext(), "Wrong selection..!", Toast.LENGTH_LONG).show();
            showSdSelectDialog();

        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        Log.d("Speed Booster", "onCreate: Junk file");

        // Starts as an empty list so the size sums and the select-all box work before the scan
        // ends.
        junkItems = new ArrayList<JunkAppInfo>();

        metrics = new DisplayMetrics();
        CleanerUtils.loadDisplayMetrics(getContext(), metrics);

    }


    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
        // Runs first so fileBrowser and extSdCardAccess are set before any picker result or
        // deletion uses them.
        checkSdCardPermission();
        menuIcon = (ImageView) rootView.findViewById(R.id.junk_file_loading_screen_menu_icon);
        moreIcon = (ImageView) rootView.findViewById(R.id.junk_file_loading_screen_more_icon);

        TextView headerTxt = (TextView) rootView.findViewById(R.id.junk_file_header_txt);
        headerTxt.setTypeface(CleanerUtils.getBoldFont(getContext()));

        cacheSelectedText = (TextView) rootView.findViewById(R.id.textViewCacheSelected);
        cacheSelectedText.setTypeface(CleanerUtils.getBoldFont(getContext()));

        menuIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getMainActivity().toggleSideMenu();

            }
        });

        final LinearLayout loadingIconLayout = (LinearLayout) rootView.findViewById(R.id.junk_fragment_lower_view_layout_loading_icon_layout);
        final LinearLayout upperViewLayout = (LinearLayout) rootView.findViewById(R.id.junk_fragment_upper_view_layout);
        final LinearLayout appsListLayout = (LinearLayout) rootView.findViewById(R.id.junk_fragment_lower_view_apps_list_layout);
        final LinearLayout belowRocketLayout = (LinearLayout) rootView.findViewById(R.id.junk_file_loading_below_rocket_layout);
        final RelativeLayout appListParentLayout = (RelativeLayout) rootView.findViewById(R.id.junk_file_loading_app_list_parent_layout);
        final ImageView boostBgIcon = (ImageView) rootView.findViewById(R.id.junk_file_boost_bg_icon);
        final ImageView rocketImage = (ImageView) rootView.findViewById(R.id.junk_file_screen_rocket_image);
        cleaningCircleView = (JunkFragmentCleaningCircleView) rootView.findViewById(R.id.junkFragmentCleaningCircleView);

        // The rocket starts at half size; the launch scales it up and the landing scales it back
        // down.
        rocketImage.setScaleX(0.5f);
        rocketImage.setScaleY(0.5f);
        cleaningCircleView.setHomeButtonClickListener(new JunkFragmentCleaningCircleView.HomeButtonClickListener() {

            @Override
            public void onHomeButtonClick() {
                getMainActivity().popBackStack();

            }
        });
        // Kept current so the rise distance computed on tap matches the area's laid-out height.
        belowRocketLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

            @Override
            public void onLayoutChange(View v, int left, int top, int right,
                                       int bottom, int oldLeft, int oldTop, int oldRight,
                                       int oldBottom) {
                layoutHeight = bottom - top;

            }
        });

        starView = (BackgroudStarView) rootView.findViewById(R.id.backgroudStarView1);
        loadingUpperView = (JunkFileFragmentLoadingUpperView) rootView.findViewById(R.id.junkFileFragmentLoadingUpperView1);

        loadingUpperView.startAnimation();

        // This first listener reveals the list when the count-up ends; it is replaced once
        // cleaning begins.
        loadingUpperView.setNumberAnimationFinishListener(new JunkFileFragmentLoadingUpperView.NumberAnimationFinishListener() {

            @Override
            public void onCountUpFinished() {

                starView.setColorTheme(getResources().getColor(R.color.side_menu_bg_color));
                // Shrinks the upper view to 80% around its top centre (pivot x 0.5, y 0), and
                // fill-after holds it at that size.
                ScaleAnimation scale = new ScaleAnimation(1.0f, 0.8f, 1.0f, 0.8f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0);
                scale.setDuration(700);
                scale.setFillAfter(true);
                loadingIconLayout.setVisibility(View.GONE);
                upperViewLayout.setAnimation(scale);
                // appsListView exists by now because loadJunkApps builds it in onPreExecute,
                // before the count-up can end.
                appsListLayout.addView(appsListView);

                cacheSelectedText.setText(getSelectedSize() / (1024 * 1024) + " / " + getTotalSize() / (1024 * 1024) + " MB");
                rootView.findViewById(R.id.textViewCacheSelectedLayout).setVisibility(View.VISIBLE);

                belowRocketLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onCountDownFinished() {

            }
        });

        // Started only after the listener is set, so the count-up it drives ends in the reveal
        // above.
        loadJunkApps();

        boostBgIcon.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Only the finger lifting starts the launch; returning false leaves the event
                // unconsumed.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    boostBgIcon.setVisibility(View.INVISIBLE);
                    // Slides the app list down by its own height, out of view, and fill-after
                    // keeps it there.
                    TranslateAnimation translate = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f);
                    translate.setDuration(700);
                    translate.setFillAfter(true);
                    appListParentLayout.startAnimation(translate);

                    starView.setColorTheme(getResources().getColor(R.color.main_screen_bg_color));

                    // Rise distance: for a 1600 px view and a 400 px area, -(800 - 200) = -600 px.
                    ObjectAnimator translation = ObjectAnimator.ofFloat(belowRocketLayout, "translationY", 0.0f, -(view.getHeight() / 2 - layoutHeight / 2));
                    translation.setDuration(700);


                    translation.addListener(new Animator.AnimatorListener() {

                        @Override
                        public void onAnimationStart(Animator animation) {
                            // The rocket grows to three times its size while its area rises.
                            ScaleAnimation scale = new ScaleAnimation(1.0f, 3.0f, 1.0f, 3.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                            scale.setDuration(700);
                            scale.setFillAfter(true);
                            rocketImage.setAnimation(scale);

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {


                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {

                            // Cleaning starts only after the rise has finished.
                            cleaningCircleView.setVisibility(View.VISIBLE);
                            cleaningCircleView.startCleaning();
                            loadingUpperView.pauseAnimation();
                            loadingUpperView.setStopAnimation(false);
                            // Deleting large folders takes long, so it runs off the main thread.
                            AsyncTask.execute(new Runnable() {
                                @Override
                                public void run() {
                                    // Only checked items are deleted, each by the folder path
                                    // addMatchingItem stored for it.
                                    for (int i = 0; i < junkItems.size(); i++) {
                                        if (junkItems.get(i).isChecked()) {
                                            deleteRecursive(new File(junkItems.get(i).getPath()));

                                        }
                                    }
                                }
                            });
                            // Replaces the reveal listener, so the next finished count-down leads
                            // to the success state rather than another reveal.
                            loadingUpperView.setNumberAnimationFinishListener(new JunkFileFragmentLoadingUpperView.NumberAnimationFinishListener() {

                                @Override
                                public void onCountUpFinished() {

                                }

                                @Override
                                public void onCountDownFinished() {


                                    // Success shows 100 ms later, posted to the looper of the
                                    // thread running this callback.
                                    new Handler().postDelayed(new Runnable() {

                                        @Override
                                        public void run() {
                                            cleaningCircleView.showSuccess();
                                            cleaningCircleView.enableStrokeMode();
                                        }
                                    }, 100);

                                    // Continues from -600 px in the example to -1600 px, the full
                                    // view height, carrying the area off the top.
                                    ObjectAnimator translation = ObjectAnimator.ofFloat(belowRocketLayout, "translationY", -(view.getHeight() / 2 - layoutHeight / 2), -view.getHeight());
                                    translation.setDuration(700);
                                    translation.addListener(new Animator.AnimatorListener() {

                                        @Override
                                        public void onAnimationStart(Animator animation) {

                                            // Brings the rocket back from three times to normal
                                            // size while it leaves, as the congratulations appear.
                                            ScaleAnimation scale = new ScaleAnimation(3.0f, 1.0f, 3.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                                            scale.setDuration(700);
                                            scale.setFillAfter(true);
                                            rocketImage.setAnimation(scale);
                                            cleaningCircleView.showCongratulations();
                                        }

                                        @Override
                                        public void onAnimationRepeat(Animator animation) {


                                        }

                                        @Override
                                        public void onAnimationEnd(Animator animation) {


                                        }

                                        @Override
                                        public void onAnimationCancel(Animator animation) {


                                        }
                                    });
                                    translation.start();


                                }
                            });

                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }
                    });

                    translation.start();

                }
                return false;
            }
        });

    }

    /**
     * Both icon setters need onViewCreated to have run, since menuIcon is null before it.
     */
    public void showMenuOptionsIcon() {
        menuIcon.setImageResource(R.drawable.menu_options_white);
    }

    public void showMinimizeIcon() {
        menuIcon.setImageResource(R.drawable.menu_minimize_icon);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // cleaningCircleView is looked up in onViewCreated, so its cleaning run is stopped here
        // with the fragment.
        cleaningCircleView.stopCleaning();
    }


}
