package hit.widgets;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import hit.util.DebugLog;

/**
 * Base screen: sets the content view getLayout(), then calls onGetView() and
 * onSetUpView(savedInstanceState).
 */
public abstract class HITActivityLib extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayout());
        onGetView();
        onSetUpView(savedInstanceState);
    }

    public abstract int getLayout();

    public void onGetView() {
    }

    public void onSetUpView(Bundle savedInstanceState) {
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findView(int id) {
        return (T) findViewById(id);
    }

    /**
     * Allows state loss, so it may run while the activity is stopped.
     */
    public void replaceFragment(Fragment fragment, int containerId) {
        getSupportFragmentManager().beginTransaction().replace(containerId, fragment)
                .commitAllowingStateLoss();
    }

    /**
     * Opens the store page of this app.
     */
    public void rate() {
        String id = ((HITAppLib) getApplication()).getApplicationID();
        try {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + id)));
        } catch (ActivityNotFoundException e) {
            DebugLog.e("no store to rate %s", id);
        }
    }
}
