// Stand-in for support-v4's Fragment, which no registry here serves: the platform Fragment does the work.
package android.support.v4.app;

import android.content.Context;

public class Fragment extends android.app.Fragment {
    public final Context requireContext() {
        Context context = getContext();
        if (context == null) {
            throw new IllegalStateException("Fragment " + this + " not attached to a context.");
        }
        return context;
    }
}
