package v4;

import android.content.Context;
import android.content.res.Configuration;

/**
 * The screen's orientation and width, read from the application's current resources.
 * getOrientation answers Configuration.ORIENTATION_PORTRAIT (1) or ORIENTATION_LANDSCAPE (2);
 * an undefined orientation counts as landscape, the TV default.
 */
public class OrientationHelper {
    private static OrientationHelper instance;
    private final Context context;

    private OrientationHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized OrientationHelper getInstance(Context context) {
        if (instance == null) {
            instance = new OrientationHelper(context);
        }
        return instance;
    }

    public int getOrientation() {
        int orientation = context.getResources().getConfiguration().orientation;
        return orientation == Configuration.ORIENTATION_PORTRAIT ? 1 : 2;
    }

    public int getScreenWidth() {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
