/*
 * Shows HitExitDialog over LogActivity and clicks its buttons. Each result is read from the next
 * activity start the application recorded, or from the latest toast. The second test makes
 * Robolectric refuse intents that no activity resolves, so the same buttons take their failure
 * path and show a toast instead.
 */
package hit.util;

import aba.hit.aba_pin.DeviceTest;
import aba.hit.aba_pin.ui.LogActivity;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import hit.lib.R;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class HitExitDialogTest extends DeviceTest {

    private static HitExitDialog show(Activity activity) {
        HitExitDialog dialog = HitExitDialog.newInstance(activity);
        dialog.show();
        idle();
        return dialog;
    }

    private static Intent started() {
        // getNextStartedActivity removes the start it returns, so each call must follow its click
        // in order.
        return shadowOf(app()).getNextStartedActivity();
    }

    @Test
    public void buttonsOpenMoreAppsTheStoreAndFeedbackMailAndOutsideCloses() {
        battery(40, CHARGING, AC);
        Activity activity = Robolectric.buildActivity(LogActivity.class).setup().get();
        HitExitDialog dialog = show(activity);
        assertNull(dialog.findViewById(R.id.content).getClipBounds());
        dialog.findViewById(R.id.more).performClick();
        assertEquals(activity.getString(R.string.hit_more_apps_url), started().getDataString());
        dialog.findViewById(R.id.rate).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=aba.amperebattery.livecharging",
                started().getDataString());
        dialog.findViewById(R.id.feedback).performClick();
        // The feedback click starts a wrapper intent; the mail intent holding the address travels
        // in its EXTRA_INTENT extra.
        Intent mail = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[]{activity.getString(R.string.hit_feedback_email)},
                mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Thanks for your feedback ^^", ShadowToast.getTextOfLatestToast());

        dialog.findViewById(R.id.empty).performClick();
        // The one-second idle gives the dismissal time to finish; the activity underneath stays
        // open.
        idleFor(1000);
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void toastsWhenNothingCanOpenALink() {
        battery(40, CHARGING, AC);
        Activity activity = Robolectric.buildActivity(LogActivity.class).setup().get();
        // With activity checking on, starting an intent that nothing resolves throws
        // ActivityNotFoundException, which the dialog turns into these toasts.
        shadowOf(app()).checkActivities(true);
        HitExitDialog dialog = show(activity);
        dialog.findViewById(R.id.more).performClick();
        assertEquals("Couldn't launch the market", ShadowToast.getTextOfLatestToast());
        dialog.findViewById(R.id.feedback).performClick();
        assertEquals("There are no email clients installed.", ShadowToast.getTextOfLatestToast());
    }
}
