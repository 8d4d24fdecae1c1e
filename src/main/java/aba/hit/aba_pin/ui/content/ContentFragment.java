/*
 * Builds a three-page swipeable screen with a tab strip above it. onGetView looks up the pager and
 * tab strip, and onSetUpView then uses them, so it depends on onGetView having run first. The
 * inner adapter maps positions 0, 1 and 2 to the history, settings and info pages. The same
 * position mapping is used for both the page fragments and their tab titles.
 */
package aba.hit.aba_pin.ui.content;

import aba.hit.aba_pin.R;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;

import com.astuetz.PagerSlidingTabStrip;

import hit.widgets.HITFragment;

/*
 * Fragment containt 3 tabs
 * History, Setting, and Info
 */
public class ContentFragment extends HITFragment {

    private ViewPager pager;
    private PagerAdapter adapter;
    private PagerSlidingTabStrip tabs;


    @Override
    public void onGetView() {
        pager = (ViewPager) findView(R.id.pager);
        tabs = (PagerSlidingTabStrip) findView(R.id.tabs);
    }

    @Override
    public void onSetUpView(Bundle bundleSavedInstance) {
        // The child fragment manager nests the pages inside this fragment. The adapter is set on
        // the pager before the tab strip is bound to it, because the strip reads its titles from
        // that adapter.
        adapter = new ScreenSlidePagerAdapter(getChildFragmentManager());
        // Set adapter for pager
        pager.setAdapter(adapter);

        // Set up tabs
        tabs.setViewPager(pager);
        tabs.setTextColor(Color.WHITE);

        // Lifts the tab strip above the pages, using the small spacing dimension converted to
        // pixels as its elevation.
        ViewCompat.setElevation(tabs, getResources().getDimensionPixelOffset(R.dimen.space_small));
    }

    @Override
    public int getLayout() {
        return R.layout.fragment_content;
    }

    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Builds a new page fragment on each call. Position 0 gives history, 1 gives settings,
            // and any other position gives info.
            return position == 0 ? new HistoryFragment()
                    : position == 1 ? new SettingFragment()
                    : new InfoFragment();
        }

        @Override
        public int getCount() {
            // Must agree with the branches in getItem and getPageTitle, which cover exactly
            // positions 0, 1 and a final catch-all.
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return position == 0 ? ContentFragment.this.getString(R.string.lbl_history)
                    : position == 1 ? ContentFragment.this.getString(R.string.lbl_setting)
                    : ContentFragment.this.getString(R.string.lbl_info);
        }
    }

}
