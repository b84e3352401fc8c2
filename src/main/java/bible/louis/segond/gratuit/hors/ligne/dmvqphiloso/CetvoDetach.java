/*
 * Receives a broadcast and, for any non-null action, re-arms alarms and push registration through
 * the shared NouveaEncor helper. It then re-schedules the daily verse and the reading reminder,
 * each only when its own scheduling check allows.
 */
package bible.louis.segond.gratuit.hors.ligne.dmvqphiloso;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import bible.louis.segond.gratuit.hors.ligne.GuideDonner;
import bible.louis.segond.gratuit.hors.ligne.petrieqxfye.NouveaEncor;

public class CetvoDetach extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        // A broadcast with no action does nothing at all.
        if (intent.getAction() != null) {

            NouveaEncor appHelper = NouveaEncor.sdiscerDegag;
            appHelper.rearmAlarmsAndRegisterPush(GuideDonner.getAppContext());

            // Daily Verse Receiver
            if (appHelper.canScheduleDailyVerse(context))
                appHelper.setearDiario(context);

            // Remember Reading Receiver
            if (appHelper.canScheduleReminder(context)) {
                // Get isRemember from SharedPreferences
                SharedPreferences preferences = appHelper.getAppPrefs(context);
                // The reminder flag is stored as an int: any nonzero value means enabled, and a
                // missing key reads as 0, which means disabled.
                boolean isRemember = (preferences.getInt("isRemember", 0) != 0);
                // Prepare Notification Receiver
                appHelper.setReminderAlarm(context, isRemember);
            }
        }
    }
}
