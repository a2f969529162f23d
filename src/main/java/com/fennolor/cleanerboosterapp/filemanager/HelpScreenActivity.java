/*
 * onCreate binds the pager, dots, bottom bar and skip button, records screen size and SDK level,
 * and only then calls setupPager. setupPager builds one page per image and gives only page 0 its
 * image up front. It then installs a listener that, on each selection, moves the dots and hides
 * the bottom bar and skip button on the last page. The same listener gives the selected page a
 * freshly decoded image and strips images from its attached neighbours.
 */
package com.fennolor.cleanerboosterapp.filemanager;

import android.animation.LayoutTransition;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.fennolor.cleanerboosterapp.R;
import com.fennolor.cleanerboosterapp.filemanager.util.ClipboardActions;
import com.fennolor.cleanerboosterapp.filemanager.util.FileUtils;
import com.fennolor.cleanerboosterapp.filemanager.views.CustomHelpDotsView;

import java.util.Vector;

/**
 * Full-screen help pager with one page per entry of HELP_PAGE_IMAGES; only the selected page
 * keeps a decoded image.
 */
public class HelpScreenActivity extends Activity implements ClipboardActions {
    /**
     * screenWidth and screenHeight stay 0 until onCreate sets them, so this is only meant to run
     * after that.
     */
    public Bitmap loadPageBitmap(int resId) {
        return FileUtils.decodeSampledBitmap(getResources(), resId, screenWidth, screenHeight);
    }

    /**
     * Public with one View argument, the form a layout's onClick attribute calls; on the first
     * page it does nothing.
     */
    public void helpBack(View v)
    {
        if(viewPager.getCurrentItem() == 0)
            return;

        viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
    }

    public void helpNext(View v)
    {
        // ViewPager keeps setCurrentItem within the adapter's page range, so next on the last page
        // leaves it there.
        viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
    }

    public void helpSkip(View v)
    {
        finish();
    }
    @SuppressLint("NewApi")
    private void setupPager()
    {
        Vector<LinearLayout> pages = new Vector<LinearLayout>();
        LinearLayout tmp = null;
        LinearLayout root = null;
        BitmapDrawable bitmap = null;

        // Keeps one page on each side of the current one attached, so the pager holds at most
        // three children, the set onPageSelected walks through.
        viewPager.setOffscreenPageLimit(1);

        for(int i = 0; i < ClipboardActions.HELP_PAGE_IMAGES.length; i++)
        {
            root = new LinearLayout(this);
            root.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            // Lets the swap of the image child in onPageSelected animate.
            root.setLayoutTransition(new LayoutTransition());

            // Page 0 gets its image here because the change listener is attached after setAdapter,
            // so it never runs for the starting page. With only one image, this branch also takes
            // the last index, and that page gets no tap-to-close listener.
            if(i == 0) {
                tmp = new LinearLayout(this);
                tmp.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

                bitmap = new BitmapDrawable(getResources(), loadPageBitmap(ClipboardActions.HELP_PAGE_IMAGES[i]));

                // setBackground exists from JELLY_BEAN on; older levels take
                // setBackgroundDrawable, and the NewApi suppression covers the newer call.
                if(sdkVersion < Build.VERSION_CODES.JELLY_BEAN)
                    tmp.setBackgroundDrawable(bitmap);
                else
                    tmp.setBackground(bitmap);

                root.addView(tmp);
            }
            else if(i == ClipboardActions.HELP_PAGE_IMAGES.length - 1) {
                // Tapping anywhere on the final page closes help, since the bottom bar and skip
                // button are hidden there.
                root.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        finish();
                    }
                });
            }

            pages.add(root);
        }

        HelpPagerAdapter adapter = new HelpPagerAdapter(this, pages, screenWidth, screenHeight);

        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @SuppressLint ("NewApi")
            @Override
            public void onPageSelected(int position) {
                LinearLayout tmp = null;
                BitmapDrawable bitmap = null;

                dotsView.setCurrentPage(position);

                // Any page other than the last brings the bar and button back, so moving back from
                // the end restores them.
                if(position == HELP_PAGE_IMAGES.length - 1) {
                    bottomLayout.setVisibility(RelativeLayout.GONE);
                    skipButton.setVisibility(View.GONE);
                }
                else {
                    bottomLayout.setVisibility(RelativeLayout.VISIBLE);
                    skipButton.setVisibility(View.VISIBLE);
                }

                for(int i = 0; i < viewPager.getChildCount(); i++)
                {
                    tmp = (LinearLayout) viewPager.getChildAt(i);

                    if(tmp == null)
                        continue;

                    // The Integer tag is the page index set in instantiateItem, which ties each
                    // attached child to its position.
                    if((Integer) tmp.getTag() == position) {
                        // Selecting page 2, for example, gives page 2 a fresh child holding its
                        // image, while pages 1 and 3 drop their children and show
                        // HELP_PAGE_COLORS[1] and [3].
                        tmp.removeAllViews();

                        LinearLayout currentPage = new LinearLayout(HelpScreenActivity.this);
                        currentPage.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

                        bitmap = new BitmapDrawable(getResources(), loadPageBitmap(ClipboardActions.HELP_PAGE_IMAGES[position]));

                        if(sdkVersion < Build.VERSION_CODES.JELLY_BEAN)
                            currentPage.setBackgroundDrawable(bitmap);
                        else
                            currentPage.setBackground(bitmap);

                        tmp.addView(currentPage);
                    }
                    else {
                        // A page that held an image child gets its own HELP_PAGE_COLORS entry back
                        // as background before the child goes; a page without a child is only
                        // cleared.
                        if (tmp.getChildAt(0) != null) {
                            if (sdkVersion < Build.VERSION_CODES.JELLY_BEAN)
                                tmp.setBackgroundDrawable(null);
                            else
                                tmp.setBackground(null);

                            tmp.setBackgroundColor(HELP_PAGE_COLORS[(Integer) tmp.getTag()]);
                        }
                        tmp.removeAllViews();
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
        });
    }

    private ViewPager viewPager = null;
    private RelativeLayout bottomLayout = null;
    private CustomHelpDotsView dotsView = null;
    private int screenWidth = 0;
    private int screenHeight = 0;
    private ImageView skipButton = null;
    /**
     * Compared with JELLY_BEAN to choose the background setter.
     */
    private int sdkVersion = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.file_m_activity_help_screen);

        viewPager = (ViewPager) findViewById(R.id.helpViewPager);
        dotsView = (CustomHelpDotsView) findViewById(R.id.customHelpDotsView1);
        bottomLayout = (RelativeLayout) findViewById(R.id.helpBottomLayout);
        skipButton = (ImageView) findViewById(R.id.helpSkipButton);

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);

        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        sdkVersion = Build.VERSION.SDK_INT;

        // Runs last because setupPager reads viewPager, dotsView, the screen size and sdkVersion,
        // all set above.
        setupPager();
    }
}
