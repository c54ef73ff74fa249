// Stand-in replacement for the Android Support Library (support-v4) ContextCompat:
// only the members the app calls, handed on to the platform.
package android.support.v4.content;

import android.content.Context;

public class ContextCompat {

    public static int checkSelfPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }
}
