/*
 * Supplies a two-page pager: index 0 builds an InfoFragment and any other index an
 * EnhanceFragment, each new instance receiving the stored intent's extras as arguments; page
 * titles come from string resources through the app-wide context.
 */
package aba.hit.aba_pin.ui;

import aba.hit.aba_pin.R;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import hit.widgets.HITApp;
import hit.widgets.HITFragment;

public class HomeFragmentAdapter extends FragmentStatePagerAdapter {

    private Intent intent;

    public HomeFragmentAdapter(FragmentManager fm, Intent intent) {
        super(fm);
        this.intent = intent;
    }

    @Override
    public Fragment getItem(int i) {
        HITFragment hitFragment;
        if (i == 0) {
            hitFragment = new InfoFragment();
        } else {
            hitFragment = new EnhanceFragment();
        }
        // Both pages get the same extras from the intent passed to the constructor.
        hitFragment.setArguments(intent.getExtras());
        return hitFragment;
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        Context context = HITApp.context;
        return context.getString(position == 0 ? R.string.lbl_info : R.string.lbl_enhance);
    }
}
