package hit.util;

import android.content.Context;

import hit.lib.R;
import hit.widgets.HITAppLib;

/**
 * The "more apps" address and the feedback e-mail address of the exit dialog, loaded from the
 * library's resources by loadData at start-up.
 */
public class ABARate {
    private static ABARate instance;
    private String url;
    private String email;

    public static ABARate getInstance() {
        return instance == null ? instance = new ABARate() : instance;
    }

    public void loadData() {
        url = HITAppLib.context.getString(R.string.hit_more_apps_url);
        email = HITAppLib.context.getString(R.string.hit_feedback_email);
    }

    public String getUrl(Context context) {
        return url;
    }

    public String getEmail() {
        return email;
    }
}
