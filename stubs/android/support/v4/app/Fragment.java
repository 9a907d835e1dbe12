// Stand-in della support library (non servita): Fragment sul Fragment del framework.
package android.support.v4.app;

public class Fragment extends android.app.Fragment {
}
