/*
 * Base Application that stores the application context and real screen size in static fields at
 * start, then loads ABARate data.
 */
package hit.widgets;

import android.app.Application;
import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.WindowManager;

import hit.util.ABARate;
import hit.util.DebugLog;

public abstract class HITAppLib extends Application {
	public static Context context;
	public static int SCREEN_DEFAULT_WIDTH, SCREEN_DEFAULT_HEIGTH, STATUS_BAR_HEIGHT;
	@Override
	public void onCreate() {
		DebugLog.e("########## Application run ##########");
		try {
			// Loads the AsyncTask class up front; any failure is ignored.
			Class.forName("android.os.AsyncTask");
		} catch (Throwable ignored) {
		}
		super.onCreate();
		// Must be set before getScreenSize, which uses it to reach the window manager.
		context = getApplicationContext();
		getScreenSize();
		ABARate.getInstance().loadData();
	}

	public abstract String getApplicationID();

	private void getScreenSize() {
		try {
			DisplayMetrics displaymetrics = new DisplayMetrics();
			WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			Display display = windowManager.getDefaultDisplay();
			Point outSize = new Point();
			display.getRealSize(outSize);
			display.getMetrics(displaymetrics);
			// A fixed 25 dp turned into pixels, e.g. 50 px at density 2.0, not the measured bar.
			STATUS_BAR_HEIGHT = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25,
					displaymetrics);

			SCREEN_DEFAULT_HEIGTH = outSize.y;
			SCREEN_DEFAULT_WIDTH = outSize.x;

		} catch (Exception e) {
			// Fallback size if any step throws.
			SCREEN_DEFAULT_WIDTH = 480;
			SCREEN_DEFAULT_HEIGTH = 800;
		}
	}

}
