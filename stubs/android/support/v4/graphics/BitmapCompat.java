// Stand-in della support library (non servita): BitmapCompat sulla chiamata del framework.
package android.support.v4.graphics;

import android.graphics.Bitmap;

public class BitmapCompat {

    public static int getAllocationByteCount(Bitmap bitmap) {
        return bitmap.getAllocationByteCount();
    }
}
