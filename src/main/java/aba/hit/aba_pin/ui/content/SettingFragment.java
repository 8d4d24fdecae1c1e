/*
 * Settings page with three switches, one for the full-charge sound, one for auto refresh and one
 * for the plug-in screen, plus an interval picker and a button that opens EnhanceActivity. Each
 * switch change is saved to SettingHelper by one shared checked-change listener. Tapping a
 * switch's row toggles the switch, which fires that same listener, so row taps and direct switch
 * taps save through one path. onSetUpView sets the stored states before it attaches the listeners,
 * so loading the page writes nothing back.
 */
package aba.hit.aba_pin.ui.content;

import aba.hit.aba_pin.AdHelper;
import aba.hit.aba_pin.R;
import aba.hit.aba_pin.SettingHelper;
import aba.hit.aba_pin.ui.EnhanceActivity;
import aba.hit.aba_pin.ui.HomeActivity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import hit.util.ViewUtil;
import hit.widgets.HITFragment;

public class SettingFragment extends HITFragment {
    private SwitchCompat autoRefresh;
    private SwitchCompat plugInScreen;
    private TextView autoRefreshTime;
    private View alertFullParent;
    private View autoRefreshParent;
    private View plugInScreenParent;
    private SwitchCompat alertFull;
    private View enhance;
    private AdView adView;

    /**
     * Built lazily on the first interval request and then kept for the life of the fragment.
     */
    private Dialog dialog;

    /**
     * One listener serves all three switches and branches on the view id; any other id is ignored.
     */
    private final CompoundButton.OnCheckedChangeListener onCheckedChangeListener
            = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            int id = buttonView.getId();
            if (id == R.id.alertFull) {
                SettingHelper.getInstance().setIsPlaySoundWhenFull(isChecked);
            } else if (id == R.id.autoRefresh) {
                SettingHelper.getInstance().setAutoRefresh(isChecked);
                // The interval label is enabled only while auto refresh is on, in step with the
                // picker, which opens only in that state.
                ViewUtil.setEnabled(autoRefreshTime, isChecked);
                // The host is told to recheck auto refresh only when it is a HomeActivity; other
                // hosts just save the flag.
                if(activity != null && activity instanceof HomeActivity) {
                    ((HomeActivity) activity).checkAutoRefresh();
                }
            } else if (id == R.id.pluginScreen) {
                SettingHelper.getInstance().setShowPlugScreen(isChecked);
            } 
        }
    };
    /**
     * One click listener serves the enhance button and the three setting rows, and branches on the
     * view id.
     */
    private final View.OnClickListener onClickListener
            = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int idView = v.getId();
            if(idView == R.id.enhance) {
                Intent intent = new Intent(activity, EnhanceActivity.class);
                // Passes this fragment's arguments bundle, which may be null, to EnhanceActivity
                // under the key data.
                intent.putExtra("data", getArguments());
                startActivity(intent);
            }
            else if (idView == R.id.alertFullParent) {
                // Toggling fires onCheckedChangeListener, which saves the new value.
                alertFull.toggle();
            } else if (idView == R.id.autoRefreshParent) {
                // When auto refresh is off, tapping its row does nothing.
                if (autoRefresh.isChecked())
                    showTimePicker();
            } else if (idView == R.id.pluginScreenParent) {
                plugInScreen.toggle();
            } 
        }
    };


    @Override
    public void onGetView() {
        alertFull = (SwitchCompat) findView(R.id.alertFull);
        autoRefreshParent = findView(R.id.autoRefreshParent);
        enhance = findView(R.id.enhance);
        alertFullParent = findView(R.id.alertFullParent);
        autoRefresh = (SwitchCompat) findView(R.id.autoRefresh);
        autoRefreshTime = (TextView) findView(R.id.autoRefreshTime);
        plugInScreenParent = findView(R.id.pluginScreenParent);
        plugInScreen = (SwitchCompat) findView(R.id.pluginScreen);
        adView = (AdView) findView(R.id.adview);

        AdHelper.loadAdBanner(adView);
    }

    @Override
    public void onSetUpView(Bundle bundleSavedInstance) {
        boolean isAutoRefresh = SettingHelper.getInstance().isAutoRefresh();
        boolean showPlugInScreen = SettingHelper.getInstance().isShowPlugScreen();
        // This text is the label for the current refresh interval.
        String refreshTime = SettingHelper.getInstance().getTimeRefreshFormat(activity);

        autoRefreshTime.setText(refreshTime);

        // Setting the checked states happens before the listeners are attached, so these calls
        // neither save nor call checkAutoRefresh.
        autoRefresh.setChecked(isAutoRefresh);

        plugInScreen.setChecked(showPlugInScreen);
        alertFull.setChecked(SettingHelper.getInstance().isPlaySoundWhenFull());

        // Matches the label's enabled state to the stored flag, as the listener does on later
        // changes.
        ViewUtil.setEnabled(autoRefreshTime, isAutoRefresh);

        // The rows, not only the switches, are tappable targets.
        enhance.setOnClickListener(onClickListener);
        autoRefreshParent.setOnClickListener(onClickListener);
        alertFullParent.setOnClickListener(onClickListener);
        plugInScreenParent.setOnClickListener(onClickListener);

        alertFull.setOnCheckedChangeListener(onCheckedChangeListener);
        autoRefresh.setOnCheckedChangeListener(onCheckedChangeListener);
        plugInScreen.setOnCheckedChangeListener(onCheckedChangeListener);
    }

    public void showTimePicker() {
        // The dialog is built once, with the picker at the stored interval, and reused; later calls
        // only show it again, so the picker keeps its last value.
        if (dialog == null) {
            dialog = new Dialog(activity);
            dialog.setTitle(R.string.lbl_dialog_time_refresh);
            dialog.setContentView(R.layout.dialog_time_refresh);
            Button cancel = (Button) dialog.findViewById(R.id.cancel);
            Button okay = (Button) dialog.findViewById(R.id.okay);
            final NumberPicker np = (NumberPicker) dialog.findViewById(R.id.numberPicker);
            // The picker offers 1 to 120. Its starting value is the stored interval divided by
            // SettingHelper.MIN, so a stored interval of 15 MIN units starts it at 15.
            np.setMaxValue(120);
            np.setMinValue(1);
            np.setValue((int) (SettingHelper.getInstance().getTimeRefresh() / SettingHelper.MIN));
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getId() == R.id.okay) {
                        SettingHelper sh = SettingHelper.getInstance();
                        // Saves the raw picker number, then redraws the label from the saved
                        // setting.
                        sh.setTimeRefresh(np.getValue());
                        autoRefreshTime.setText(sh.getTimeRefreshFormat(activity));
                        dialog.dismiss();
                    } else {
                        // Cancel closes the dialog without saving.
                        dialog.dismiss();
                    }
                }
            };
            cancel.setOnClickListener(onClickListener);
            okay.setOnClickListener(onClickListener);
            dialog.show();
        } else {
            dialog.show();
        }
    }

    @Override
    public int getLayout() {
        return R.layout.fragment_setting;
    }
}
