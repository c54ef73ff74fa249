// Stand-in replacement for the Android Support Library (support-v4) ActivityCompat:
// only the members the app calls, handed on to the platform.
package android.support.v4.app;

import android.app.Activity;
import android.support.v4.content.ContextCompat;

public class ActivityCompat extends ContextCompat {

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }

    public static void finishAffinity(Activity activity) {
        activity.finishAffinity();
    }
}
