/*
 * Hosts HomeFragmentAdapter in a plain FragmentActivity's ViewPager while the battery reads 40 %
 * charging on AC. It then checks that the adapter supplies two titled pages, an info page and an
 * enhance page. It also checks that the info page's controls write through to SettingHelper and
 * start EnhanceActivity.
 */
package aba.hit.aba_pin.ui;

import aba.hit.aba_pin.DeviceTest;
import aba.hit.aba_pin.R;
import aba.hit.aba_pin.SettingHelper;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class HomeFragmentAdapterTest extends DeviceTest {

    @Test
    public void infoAndEnhancePagesWithTitlesAndWorkingSettings() {
        battery(40, CHARGING, AC);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ViewPager pager = new ViewPager(host);
        // A ViewPager must have an id before its adapter adds fragment pages, because the fragment
        // manager places each page in the container with that id.
        pager.setId(R.id.pager);
        host.setContentView(pager);
        HomeFragmentAdapter adapter = new HomeFragmentAdapter(host.getSupportFragmentManager(), new Intent());
        pager.setAdapter(adapter);
        idle();
        assertEquals(2, adapter.getCount());
        assertEquals("Info", adapter.getPageTitle(0));
        assertEquals("Enhance", adapter.getPageTitle(1));
        // Both pages are in the fragment manager after idle because a ViewPager creates the
        // current page plus its neighbour by default.
        Fragment info = host.getSupportFragmentManager().getFragments().get(0);
        assertTrue(info instanceof InfoFragment);
        assertTrue(host.getSupportFragmentManager().getFragments().get(1) instanceof EnhanceFragment);

        View page = info.getView();
        assertEquals("Charging", ((TextView) page.findViewById(R.id.status)).getText().toString());
        page.findViewById(R.id.alertFullParent).performClick();
        assertTrue(SettingHelper.getInstance().isPlaySoundWhenFull());
        page.findViewById(R.id.autoRefresh).performClick();
        assertFalse(SettingHelper.getInstance().isAutoRefresh());
        assertFalse(page.findViewById(R.id.autoRefreshTime).isEnabled());
        page.findViewById(R.id.enhance).performClick();
        assertEquals(EnhanceActivity.class.getName(),
                shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
    }
}
