/*
 * Pager adapter over a fixed Vector of ready-made LinearLayout pages: instantiateItem colors, tags
 * and attaches the page at a position, destroyItem detaches it, and the page view itself is the
 * key ViewPager tracks.
 */
package com.fennolor.cleanerboosterapp.filemanager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.fennolor.cleanerboosterapp.filemanager.util.ClipboardActions;

import java.util.Vector;

public class HelpPagerAdapter extends PagerAdapter implements ClipboardActions {
    private Vector<LinearLayout> pages = null;

    /**
     * Only pages is kept, and these are the same layouts HelpScreenActivity built and still
     * reaches through the pager's children.
     */
    public HelpPagerAdapter(Context context, Vector<LinearLayout> pages, int screenWidth, int screenHeight)
    {
        this.pages = pages;
    }

    public int getCount() {
        return pages.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LinearLayout ll = pages.get(position);
        // HELP_PAGE_COLORS needs at least as many entries as there are pages; the tag is the
        // index HelpScreenActivity reads in onPageSelected.
        ll.setBackgroundColor(HELP_PAGE_COLORS[position]);
        ll.setTag(position);
        container.addView(ll);

        return ll;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((LinearLayout)object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself, so identity is the match.
        return view == object;
    }
}
