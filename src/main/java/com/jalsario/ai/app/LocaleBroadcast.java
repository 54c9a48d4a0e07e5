/*
 * Handles the system locale-changed broadcast by logging the device language next to the app's
 * language code and id. It then exits the app when the activity tracker reports it is not in the
 * foreground; other actions are ignored.
 */
package com.jalsario.ai.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ai.apicalls.ActivityTracker;

import com.SelneTix.tools.LocaleUtils;
import com.SelneTix.tools.Logger;

import java.util.Locale;

public class LocaleBroadcast extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, final Intent intent) {
        String action = intent.getAction();
        if (Intent.ACTION_LOCALE_CHANGED.equals(action)) {
            // Lowercasing uses Locale.US so the result doesn't depend on the default locale's
            // casing rules.
            Logger.logInfo("LocaleBroadcast", Locale.getDefault().getLanguage().toLowerCase(Locale.US) + ";"
                    + LocaleUtils.getLanguageCode() + ";"
                    + "langId=" + LocaleUtils.getLanguageId());
            if (!ActivityTracker.getInstance().isForeground()) {
                ActivityTracker.getInstance().exitApp(true);
            }
        }
    }


}
