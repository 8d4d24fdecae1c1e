/*
 * A full-screen exit dialog whose bottom panel offers "more", "rate" and "feedback" actions, plus
 * an empty area around it. The panel slides in on show; the overridden dismiss slides it out and
 * then finishes the hosting activity, while tapping the empty area slides it out and closes only
 * the dialog. The views exist only after onCreate, which Dialog runs during the first show, so
 * show and dismiss skip the animation while the panel is still null. A SelectedEventListener, if
 * set, receives a fixed label before each button's action runs.
 */
package hit.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import hit.lib.R;
import hit.widgets.HITAppLib;

/**
 * Application exit dialog.
 */
public class HitExitDialog extends Dialog {

    /**
     * Receives "View more", "Feedback" or "View rate"; it is not called for taps on the empty
     * area.
     */
    public interface SelectedEventListener{
        void onSelectedEvent(String event);
    }

    /**
     * Used to load the animations and launch the intents, and finished when the animated dismiss
     * completes.
     */
    private Activity activity;
    /**
     * The sliding panel; null until onCreate, and dismiss does nothing while it is null.
     */
    private View parent;
    private View view;
    private View more;
    private View rate;
    private View feedback;

    private SelectedEventListener listener;

    protected HitExitDialog(Activity context) {
        super(context);
        init(context);
    }

    protected HitExitDialog(Activity context, int theme) {
        super(context, theme);
        init(context);
    }

    protected HitExitDialog(Activity context, boolean cancelable,
                            DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        init(context);
    }

    /**
     * Shared by every constructor so the activity is stored whichever one is used.
     */
    protected void init(Activity context){
        this.activity = context;
        setCanceledOnTouchOutside(true);
    }

    @Override
    public void show() {
        // The first super.show() runs onCreate, so the panel is found before the slide-in
        // animation is started on it.
        super.show();
        if(parent != null){
            parent.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.in_from_bottom));
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        // requestWindowFeature must come before setContentView below, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Inflated without a root; findView searches this view, so it must be set before any
        // findView call.
        view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_exit, null, false);
        parent = findView(R.id.parent);
        more = findView(R.id.more);
        rate = findView(R.id.rate);
        feedback = findView(R.id.feedback);

        more.setOnClickListener(clickListener);
        rate.setOnClickListener(clickListener);
        feedback.setOnClickListener(clickListener);

        // The empty area shares the listener; its branch closes the dialog without finishing the
        // activity.
        findView(R.id.empty).setOnClickListener(clickListener);
        setContentView(view);
        // Filling the screen lets the empty area cover the space around the panel.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        isRunningAnimation = false;

        //Add parent's elevation
        int eleparent = getContext().getResources().getDimensionPixelOffset(R.dimen.dialog_exit_button_parent_elevation);
        int eleicon = getContext().getResources().getDimensionPixelOffset(R.dimen.dialog_exit_button_icon_elevation);

        ViewCompat.setElevation(findView(R.id.parent_rate), eleparent);
        ViewCompat.setElevation(findView(R.id.parent_feedback), eleparent);
        ViewCompat.setElevation(findView(R.id.parent_more), eleparent);

        ViewCompat.setElevation(findView(R.id.icon_rate), eleicon);
        ViewCompat.setElevation(findView(R.id.icon_feedback), eleicon);
        ViewCompat.setElevation(findView(R.id.icon_more), eleicon);
    }

    //implement find view function
    private View findView(int id){
        return ViewUtil.findView(view, id);
    }

    /**
     * Set while the slide-out runs so repeated dismiss calls do not start a second animation;
     * cleared when it ends.
     */
    private boolean isRunningAnimation = false;
    @Override
    public void dismiss() {
        if(isShowing()){
            if(parent != null){
                if(!isRunningAnimation){
                    Animation animation = AnimationUtils.loadAnimation(activity, R.anim.out_to_bottom);
                    animation.setAnimationListener(new SimpleAnimationListener(){
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // Passing true closes the dialog and also finishes the activity, so a
                            // dismiss from anywhere ends the screen.
                            iDismiss(true);
                            isRunningAnimation = false;
                        }
                    });
                    parent.startAnimation(animation);
                    isRunningAnimation = true;
                }
            }
        }
    }

    /**
     * Calls Dialog.dismiss directly, skipping the animated override above, so it closes at once
     * after the slide-out.
     */
    private void iDismiss(boolean isDismissActivity){
        super.dismiss();
        if(isDismissActivity)
            activity.finish();
    }

    final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int i = v.getId();
            if (i == R.id.more) {
                if(listener != null){
                    listener.onSelectedEvent("View more");
                }
                doMore();
            } else if (i == R.id.feedback) {
                if(listener != null){
                    listener.onSelectedEvent("Feedback");
                }
                doFeedback();
            } else if (i == R.id.rate) {
                if(listener != null){
                    listener.onSelectedEvent("View rate");
                }
                doRate();
            } else if (i == R.id.empty) {
                // This slide-out does not set isRunningAnimation, and its end passes false so the
                // activity stays open.
                if(parent != null){
                    Animation animation = AnimationUtils.loadAnimation(activity, R.anim.out_to_bottom);
                    animation.setAnimationListener(new SimpleAnimationListener() {
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            iDismiss(false);
                        }
                    });
                    parent.startAnimation(animation);
                }
            }
        }
    };

    // Runs 'more' link
    private void doMore() {
        try {
            // The link comes from ABARate; if no app can open it, ActivityNotFoundException ends
            // in a toast.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ABARate.getInstance().getUrl(activity))));

        } catch (android.content.ActivityNotFoundException anfe) {
            Toast.makeText(activity, "Couldn't launch the market", Toast.LENGTH_LONG).show();
        }
    }

    private void doRate(){
        try {
            Context context = activity.getApplicationContext();
            String packageName = context.getPackageName();
            // An application of type HITAppLib can supply its own ID, so the store link may name a
            // package other than the running one.
            if (context instanceof HITAppLib)
                packageName = ((HITAppLib) context).getApplicationID();
            DebugLog.i("package name: %s", packageName);
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("https://play.google.com/store/apps/details?id=%s", packageName))));

        } catch (ActivityNotFoundException anfe) {
            Toast.makeText(activity, "Couldn't launch the market", Toast.LENGTH_LONG).show();
        }
    }

    private void doFeedback() {
        try {
            String appName = activity.getApplicationInfo().loadLabel(activity.getPackageManager()).toString();
            String email = ABARate.getInstance().getEmail();

            Intent i = new Intent(Intent.ACTION_SEND);
            // The message/rfc822 type limits the chooser to apps that handle mail; the body starts
            // empty.
            i.setType("message/rfc822");
            i.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
            i.putExtra(Intent.EXTRA_SUBJECT, "Feedback for " + appName);
            i.putExtra(Intent.EXTRA_TEXT, "");

            activity.startActivity(Intent.createChooser(i, "Send mail..."));
            // This toast shows right after the chooser opens, whether or not a mail is sent.
            Toast.makeText(activity, "Thanks for your feedback ^^", Toast.LENGTH_SHORT).show();
        } catch (android.content.ActivityNotFoundException anfe) {
            Toast.makeText(activity, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
        }
    }

    public void setListener(SelectedEventListener listener) {
        this.listener = listener;
    }

    /**
     * The constructors are protected, so code outside the package and its subclasses gets the
     * default-theme dialog through this method.
     */
    public static HitExitDialog newInstance(Activity context){
        return new HitExitDialog(context);
    }
}
