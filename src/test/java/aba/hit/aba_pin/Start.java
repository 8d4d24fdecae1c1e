package aba.hit.aba_pin;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

import hit.widgets.HITApp;

/**
 * The start: runs the app as a phone does, with Robolectric standing in for Android. The app is
 * created from the manifest, then the device's battery comes from the command line (see README),
 * after the start-up as a sticky broadcast reaches a receiver on Android; when plugged, the system's
 * ACTION_POWER_CONNECTED goes to the manifest receiver. Then the launcher activity runs for a few
 * seconds, its texts are printed and a screenshot is saved to target/home.png. Surefire runs it
 * only when asked: mvn -B test -Dtest=Start -Dlevel=40 -Dplugged=ac
 */
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends DeviceTest {

    @Test
    public void start() throws Exception {
        int level = Integer.getInteger("level", 50);
        String plugged = System.getProperty("plugged", "none");
        int plug = "ac".equals(plugged) ? AC : "usb".equals(plugged) ? USB : 0;
        boolean charging = Boolean.parseBoolean(System.getProperty("charging", String.valueOf(plug != 0)));
        HITApp app = app();
        battery(level, !charging ? DISCHARGING : level >= 100 ? FULL : CHARGING, plug);
        if (plug != 0) {
            app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
            idle();
        }
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class);
        Activity home = Robolectric.buildActivity(launcher, launch).setup().get();
        idleFor(1000L * Integer.getInteger("seconds", 10));

        View root = home.getWindow().getDecorView();
        print(root);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog:");
            print(dialog.getWindow().getDecorView());
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/home.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/home.png");
    }

    private static void print(View view) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
