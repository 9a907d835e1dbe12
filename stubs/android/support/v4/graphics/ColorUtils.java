// Stand-in della support library (non servita): ColorUtils.setAlphaComponent (nel codice offuscato android.support.v4.a.d.b).
package android.support.v4.graphics;

public class ColorUtils {

    public static int setAlphaComponent(int color, int alpha) {
        return (color & 0x00ffffff) | (alpha << 24);
    }
}
