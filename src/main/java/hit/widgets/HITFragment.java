/*
 * Keeps the host activity from attachment and the inflated root from view creation. findView
 * searches that root, so it only works from onGetView onward, once onCreateView has stored it.
 */
package hit.widgets;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base fragment: inflates getLayout(), then calls onGetView() and onSetUpView(savedInstanceState).
 */
public abstract class HITFragment extends Fragment {
    protected Activity activity;
    private View view;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Set on attach, so subclasses can already use it in the view hooks, which run later.
        activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Stored before the hooks run, because findView reads this field.
        view = inflater.inflate(getLayout(), container, false);
        onGetView();
        onSetUpView(savedInstanceState);
        return view;
    }

    public abstract int getLayout();

    public void onGetView() {
    }

    public void onSetUpView(Bundle savedInstanceState) {
    }

    public View findView(int id) {
        return view.findViewById(id);
    }
}
