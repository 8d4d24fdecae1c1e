/*
 * Static shorthands that pass straight through to the given view's own findViewById and
 * setEnabled.
 */
package hit.util;

import android.view.View;

public class ViewUtil {
    public static View findView(View parent, int id) {
        return parent.findViewById(id);
    }

    public static void setEnabled(View view, boolean enabled) {
        view.setEnabled(enabled);
    }
}
