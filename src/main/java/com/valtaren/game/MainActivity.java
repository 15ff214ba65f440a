/*
 * Starts the Capacitor web app with the save, ad, analytics and TapTap REP plugins registered. It
 * then asks for privacy consent if consent has not been given.
 */
package com.valtaren.game;

import android.os.Bundle;

import com.getcapacitor.BridgeActivity;

public class MainActivity extends BridgeActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        registerPlugin(DirichletAdPlugin.class);
        registerPlugin(TapTapRepPlugin.class);
        registerPlugin(TapTapAnalyticsPlugin.class);
        registerPlugin(DeliverySavePlugin.class);
        super.onCreate(savedInstanceState);
        PrivacyConsentManager.showIfNeeded(this);
    }
}
