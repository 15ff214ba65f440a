// Stand-in for Capacitor's Plugin (not served by any registry here): a plugin sees the activity that created it.
package com.getcapacitor;

import android.app.Activity;
import android.content.Context;

public class Plugin {
    Activity activity;

    public Context getContext() {
        return activity;
    }

    public Activity getActivity() {
        return activity;
    }
}
