/*
 * Shows a storage analysis for either external or internal storage, chosen by the launching
 * intent's action. onCreate sets the layout, starts loading an interstitial ad and binds the
 * widgets, then runs showAnalysisForAction. Each setup method fills in the usage gauge, the total
 * and free space, and a toggle button that relaunches this activity for the other storage. It then
 * starts an AsyncTask that sizes the file categories off the UI thread while the filling-circle
 * animation is shown. The six size strings are shared state: the background step writes them, and
 * onPostExecute copies them into the TextViews on the UI thread.
 */
package com.fennolor.cleanerboosterapp.filemanager.storage_analyzer;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fennolor.cleanerboosterapp.R;
import com.fennolor.cleanerboosterapp.filemanager.FileEntry;
import com.fennolor.cleanerboosterapp.filemanager.util.ClipboardActions;
import com.fennolor.cleanerboosterapp.filemanager.util.FileUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.util.Vector;

public class StorageAnalyzerScreenActivity extends Activity implements ClipboardActions{

    // widgets
    private CustomAnalyzerCircleIndicator analyzerCircle = null;

    private CustomFillingCircleView  fillingCircle = null;
    private TextView videoFilesSize = null;
    private TextView musicFilesSize = null;
    private TextView imageFilesSize = null;
    private TextView textFilesSize = null;
    private TextView downloadFilesSize = null;
    private TextView apkFilesSize = null;
    private ImageView sdPhoneIc = null;
    private TextView sdPhoneText = null;
    private TextView sdPhoneSpaceCount = null;
    private ImageView sdPhoneAnalysButton = null;

    private InterstitialAd interstitialAd;

    /**
     * Each of the six size labels defaults to "(0.0)". Its TextView keeps its previous text until
     * a scan's showSizes runs.
     */
    private String textSizeText = "(0.0)";

    private String apkSizeText = "(0.0)";

    private String musicSizeText = "(0.0)";

    private String videoSizeText = "(0.0)";

    private String imageSizeText = "(0.0)";

    private String downloadSizeText = "(0.0)";


    /**
     * Recursively sums the lengths of all files below dir. When listFiles returns null (dir is not
     * a directory or cannot be listed), that level adds 0. For example, a 10-byte file plus a
     * subfolder holding a 5-byte file gives 15.
     */
    private long getFolderSize(File dir) {
        long size = 0;
        File[] files = dir.listFiles();
        if(files!=null){
            for (File file : files) {
                if (file.isDirectory()) {
                    size += getFolderSize(file);
                } else
                    size += file.length();
            }
        }
        return size;
    }


    /**
     * Adds each entry's file length and formats the total. An empty vector formats a total of 0.
     */
    private String formatFileListSize(Vector<FileEntry> files)
    {
        long size = 0;
        for(FileEntry fileEntry : files)
            size+= fileEntry.getFile().length();

        return FileUtils.formatSizeWithUnit(size);
    }

    /**
     * Loading starts at creation so the ad may be ready by the time back is pressed.
     * showInterstitialAd only shows it after loading has finished.
     */
    private void initAds() {
        // Create an interstitial ad.
        interstitialAd = new InterstitialAd(this);

        // Set the interstitial ad's ad unit ID.
        interstitialAd.setAdUnitId(getString(R.string.ADMOB_INTERSTITIAL_ID));

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("YOUR_TEST_DEVICE_ID").build();

        interstitialAd.loadAd(adRequest);

        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }
        });
    }

    /**
     * Only the exact action "sdCardAnalysis" selects external storage. Any other action falls
     * through to the internal-storage screen. refreshScreen reuses this to rescan.
     */
    private void showAnalysisForAction()
    {
        if(getIntent().getAction().equals("sdCardAnalysis"))
        {
            setupSdCardScreen();
        }
        else
        {
            setupPhoneScreen();
        }

    }

    private void setupSdCardScreen()
    {

        // setSweepAngle draws the complement of this angle and labels the wedge with its
        // percentage.
        analyzerCircle.setSweepAngle(FileUtils.getUsageAngle(FileUtils.getExternalPath()));

        sdPhoneIc.setImageResource(R.drawable.analyzer_sd_ic);
        sdPhoneText.setText("External Storage");
        sdPhoneSpaceCount.setText("Total Space " + FileUtils.formatSizeWithUnit(FileUtils.getTotalSpace(FileUtils.getExternalPath())) + "\nFree " + FileUtils.formatSizeWithUnit(FileUtils.getAvailableBytes(FileUtils.getExternalPath())));
        sdPhoneAnalysButton.setImageResource(R.drawable.selector_analyser_phone_button);
        // Relaunches this activity with "phoneAnalysis" and finishes the current instance, so
        // switching storage replaces the screen rather than stacking it. A toast is shown instead
        // if the internal path is absent.
        sdPhoneAnalysButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (new File(FileUtils.getInternalPath()).exists()) {
                    Intent intent = new Intent(getApplicationContext(), StorageAnalyzerScreenActivity.class);
                    intent.setAction("phoneAnalysis");
                    startActivity(intent);
                    finish();
                } else {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.internal_not_available), Toast.LENGTH_SHORT).show();
                }
            }
        });

        loadSdCardSizes();
    }

    /**
     * When the external path is absent, no scan runs and the size labels keep whatever text they
     * already show.
     */
    private void loadSdCardSizes()
    {
        if(new File(FileUtils.getExternalPath()).exists()) {
            // onPreExecute runs on the UI thread and shows the loading circle. loadSizes runs on a
            // worker thread, and showSizes is called from onPostExecute back on the UI thread.
            new AsyncTask() {

                @Override
                protected Object doInBackground(Object[] objects) {

                    // The cast holds because execute is given an empty Void array.
                    return  loadSizes((Void[]) objects);
                }

                @Override
                protected void onPostExecute(Object o) {

                    // o is always null, because loadSizes only ever returns null.
                    showSizes((Void) o);
                }

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    //open loading screen
                    fillingCircle.setVisibility(View.VISIBLE);
                    // This selects the SD-card icon and restarts the fill animation from zero.
                    fillingCircle.setImageSource("sdCardAnalysis");
                }

                protected Void loadSizes(Void... params)
                {
                    Vector<FileEntry> textFiles = FileUtils.loadTextFiles(StorageAnalyzerScreenActivity.this, FileUtils.getExternalPath());
                    Vector<FileEntry> apkFiles = FileUtils.loadApkFiles(StorageAnalyzerScreenActivity.this,FileUtils.getExternalPath());
                    Vector<FileEntry> musicFiles = FileUtils.loadMusicFiles(StorageAnalyzerScreenActivity.this, "loadFromExternal");
                    Vector<FileEntry> videoFiles = FileUtils.loadVideoFiles(StorageAnalyzerScreenActivity.this, "loadFromExternal");
                    Vector<FileEntry> imageFiles = FileUtils.loadImageFiles(StorageAnalyzerScreenActivity.this, "loadFromExternal");

                    // Creates the Downloads folder under the external path if it is missing, so
                    // the folder scan always has a directory. A newly created folder sizes to 0.
                    if(!new File(FileUtils.getExternalPath(), Environment.DIRECTORY_DOWNLOADS).exists())
                        new File(FileUtils.getExternalPath(), Environment.DIRECTORY_DOWNLOADS).mkdirs();
                    File downloadsFolder = new File(FileUtils.getExternalPath(), Environment.DIRECTORY_DOWNLOADS);

                    textSizeText = "(" + formatFileListSize(textFiles) + ")";

                    apkSizeText = "(" + formatFileListSize(apkFiles)  + ")";

                    musicSizeText = "(" + formatFileListSize(musicFiles) + ")";

                    videoSizeText = "(" + formatFileListSize(videoFiles) + ")";

                    imageSizeText = "(" + formatFileListSize(imageFiles) + ")";

                    downloadSizeText = "(" + FileUtils.formatSizeWithUnit(getFolderSize(downloadsFolder)) + ")";

                    return null;
                }

                protected void showSizes(Void result)
                {
                    // The animation is stopped before hiding, which removes its queued ticks so
                    // the view stops redrawing while gone.
                    fillingCircle.stopAnimation();
                    fillingCircle.setVisibility(View.GONE);

                    textFilesSize.setText(textSizeText);
                    apkFilesSize.setText(apkSizeText);
                    musicFilesSize.setText(musicSizeText);
                    videoFilesSize.setText(videoSizeText);
                    imageFilesSize.setText(imageSizeText);
                    downloadFilesSize.setText(downloadSizeText);
                }

            }.execute(new Void[0]);
        }

    }

    private void setupPhoneScreen()
    {
        // Mirrors setupSdCardScreen but queries the internal path, and its toggle relaunches with
        // "sdCardAnalysis".
        analyzerCircle.setSweepAngle(FileUtils.getUsageAngle(FileUtils.getInternalPath()));

        sdPhoneIc.setImageResource(R.drawable.analyzer_phone_ic);
        sdPhoneText.setText("Internal Storage");
        sdPhoneSpaceCount.setText("Total Space " + FileUtils.formatSizeWithUnit(FileUtils.getTotalSpace(FileUtils.getInternalPath())) + "\nFree " + FileUtils.formatSizeWithUnit(FileUtils.getAvailableBytes(FileUtils.getInternalPath())));
        sdPhoneAnalysButton.setImageResource(R.drawable.selector_analyser_sd_button);
        sdPhoneAnalysButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(new File(FileUtils.getExternalPath()).exists()) {
                    Intent intent = new Intent(getApplicationContext(), StorageAnalyzerScreenActivity.class);
                    intent.setAction("sdCardAnalysis");
                    startActivity(intent);
                    finish();
                }
                else
                {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.sd_not_available), Toast.LENGTH_SHORT).show();
                }
            }
        });

        loadPhoneSizes();

    }

    private void loadPhoneSizes()
    {
        // Same flow as loadSdCardSizes, with the internal path and the "loadFomInternal" source
        // for media lists.
        if(new File(FileUtils.getInternalPath()).exists()) {
            new AsyncTask() {

                @Override
                protected Object doInBackground(Object[] objects) {

                    return  loadSizes((Void[]) objects);
                }

                @Override
                protected void onPostExecute(Object o) {

                    showSizes((Void) o);
                }

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();

                    //open loading screen
                    fillingCircle.setVisibility(View.VISIBLE);
                    fillingCircle.setImageSource("phoneAnalysis");
                }

                protected Void loadSizes(Void... params)
                {
                    Vector<FileEntry> textFiles = FileUtils.loadTextFiles(StorageAnalyzerScreenActivity.this, FileUtils.getInternalPath());
                    Vector<FileEntry> apkFiles = FileUtils.loadApkFiles(StorageAnalyzerScreenActivity.this,FileUtils.getInternalPath());
                    Vector<FileEntry> musicFiles = FileUtils.loadMusicFiles(StorageAnalyzerScreenActivity.this, "loadFomInternal");
                    Vector<FileEntry> videoFiles = FileUtils.loadVideoFiles(StorageAnalyzerScreenActivity.this, "loadFomInternal");
                    Vector<FileEntry> imageFiles = FileUtils.loadImageFiles(StorageAnalyzerScreenActivity.this, "loadFomInternal");

                    // Here the Downloads size comes from the public Downloads directory that
                    // Environment reports, not from a folder under the internal path.
                    if(!Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).exists())
                        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).mkdirs();
                    File downloadsFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);


                    textSizeText = "(" + formatFileListSize(textFiles) + ")";

                    apkSizeText = "(" + formatFileListSize(apkFiles)  + ")";

                    musicSizeText = "(" + formatFileListSize(musicFiles) + ")";

                    videoSizeText = "(" + formatFileListSize(videoFiles) + ")";

                    imageSizeText = "(" + formatFileListSize(imageFiles) + ")";

                    downloadSizeText = "(" + FileUtils.formatSizeWithUnit(getFolderSize(downloadsFolder)) + ")";

                    return null;
                }

                protected void showSizes(Void result)
                {
                    fillingCircle.stopAnimation();
                    fillingCircle.setVisibility(View.GONE);

                    textFilesSize.setText(textSizeText);
                    apkFilesSize.setText(apkSizeText);
                    musicFilesSize.setText(musicSizeText);
                    videoFilesSize.setText(videoSizeText);
                    imageFilesSize.setText(imageSizeText);
                    downloadFilesSize.setText(downloadSizeText);
                }

            }.execute(new Void[0]);
        }
    }

    /**
     * Must run after setContentView and before showAnalysisForAction, since both setup paths
     * dereference these fields.
     */
    private void bindViews()
    {
        // widgets
        analyzerCircle = (CustomAnalyzerCircleIndicator) findViewById(R.id.customAnalyzerCircleIndicator1);

        fillingCircle = (CustomFillingCircleView) findViewById(R.id.customFillingPercntageView);
        videoFilesSize = (TextView)findViewById(R.id.videoFilesSize);
        musicFilesSize = (TextView) findViewById(R.id.musicFilesSize);
        imageFilesSize = (TextView) findViewById(R.id.imageFilesSize);
        textFilesSize = (TextView) findViewById(R.id.textFilesSize);
        downloadFilesSize = (TextView) findViewById(R.id.downloadFilesSize);
        apkFilesSize = (TextView) findViewById(R.id.apkFilesSize);
        sdPhoneIc = (ImageView) findViewById(R.id.sdPhoneIc);
        sdPhoneText = (TextView) findViewById(R.id.sdPhoneText);
        sdPhoneSpaceCount = (TextView) findViewById(R.id.sdPhoneSpaceCount);
        sdPhoneAnalysButton = (ImageView) findViewById(R.id.sdPhoneAnalysImageButton);
    }

    public void showInterstitialAd()
    {
        // When the ad is missing or not yet loaded, nothing is shown.
        if(interstitialAd != null && interstitialAd.isLoaded())
        {
            interstitialAd.show();
        }
    }

    /**
     * Goes through the overridden finish, so the loading animation is also stopped.
     */
    public void backButton(View view)
    {
        finish();
    }

    /**
     * Stopping the animation here covers every exit through finish: the back button, the storage
     * toggles and the default back-press handling.
     */
    @Override
    public void finish() {
        super.finish();
        fillingCircle.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Activity's default back handling finishes the screen first, and only then is the loaded
        // ad shown.
        super.onBackPressed();
        showInterstitialAd();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.file_m_activity_storage_analyzer_screen);

        initAds();

        bindViews();

        // initial data loading
        showAnalysisForAction();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // onCreate runs before onResume, so the first analysis uses the storage paths as they
        // stood before this refresh.
        FileUtils.refreshStoragePaths(this);
    }

    /**
     * Reruns the chosen setup, which resets the labels and starts a new background scan.
     */
    public void refreshScreen(View view)
    {
        showAnalysisForAction();
    }

    public void sdPhoneNextArrowButton(View view)
    {
        // Passes the same action on, so the next screen shows the same storage as this one.
        Intent intent = new Intent(this, StorageDisplayScreenActivity.class);
        intent.setAction(getIntent().getAction());
        startActivity(intent);
    }
}
