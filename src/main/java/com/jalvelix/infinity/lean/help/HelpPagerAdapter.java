/*
 * Supplies three fixed help pages, all inflated up front, with titles read from string resources
 * at the same index. The page views are kept for the adapter's whole lifetime. instantiateItem
 * adds the stored view to the pager and destroyItem removes it, so the same view is attached again
 * when its page comes back into range.
 */
package com.jalvelix.infinity.lean.help;

import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalvelix.infinity.free.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public final class HelpPagerAdapter extends PagerAdapter {

    List<View> pages;
    List<String> titles;

    private WeakReference<HelpActivity> activityRef;

    public HelpPagerAdapter(HelpActivity activity) {

        activityRef = new WeakReference<HelpActivity>(activity);
        pages = new ArrayList<View>();

        LayoutInflater inflater = activity.getLayoutInflater();

        // Inflated without a parent so the pager can add them later. The order here must match the
        // order of the titles below.
        pages.add(inflater.inflate(R.layout.help_page_personalise, null));
        pages.add(inflater.inflate(R.layout.help_page_calendar, null));
        pages.add(inflater.inflate(R.layout.help_page_apps, null));

        titles = new ArrayList<String>();
        titles.add(activity.getResources().getString(R.string.tab_title_personalise));
        titles.add(activity.getResources().getString(R.string.tab_title_calendar));
        titles.add(activity.getResources().getString(R.string.tab_title_apps));
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // Each page's key object is the view itself, because instantiateItem returns the view it
        // added.
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        View page = pages.get(position);
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object view) {
        container.removeView((View) view);
    }

    @Override
    public CharSequence getPageTitle(int position) {

        return titles.get(position);
    }
}
