// Stand-in della support library (non servita): ActivityCompat sulle chiamate del framework.
package android.support.v4.app;

import android.app.Activity;
import android.support.v4.content.ContextCompat;

public class ActivityCompat extends ContextCompat {

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        // No fallback below API 23, unlike the support library.
        activity.requestPermissions(permissions, requestCode);
    }
}
