/*
 * Base activity that keeps a static flag set true after its onResume and false after its onPause.
 */
package hit.widgets;

import android.support.v7.widget.Toolbar;

public abstract class HITActivity extends HITActivityLib {
    public static boolean isCurrentAppShowed = false;
    protected Toolbar toolbar;

    /**
     * Cast to HITApp, so it throws if the app's Application class is not HITApp.
     */
    public HITApp getApplicationContext() {
        return (HITApp) super.getApplicationContext();
    }

    @Override
    protected void onResume() {
        super.onResume();
        isCurrentAppShowed = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isCurrentAppShowed = false;
    }
}
