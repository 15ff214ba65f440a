/*
 * Application subclass whose onCreate adds nothing beyond the default startup.
 */
package com.valtaren.game;

import android.app.Application;

public class ValtaRenApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
    }

}
