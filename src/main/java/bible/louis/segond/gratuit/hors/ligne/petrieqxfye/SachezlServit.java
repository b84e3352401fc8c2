package bible.louis.segond.gratuit.hors.ligne.petrieqxfye;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import bible.louis.segond.gratuit.hors.ligne.EnvironRecure;
import bible.louis.segond.gratuit.hors.ligne.R;

/**
 * Settings screen. It shows R.xml.pref, whose values live in the default SharedPreferences, and
 * re-arms the daily verse when its time changes and the reading reminder when it is switched.
 */
public class SachezlServit extends EnvironRecure implements SharedPreferences.OnSharedPreferenceChangeListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bdyfsrPrefera.colorStatusBar(yceuxcOreil, getWindow());

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.settings_title);
        }

        if (losNuditDzkvo != null) {
            losNuditDzkvo.zstupeFonde(this, "Settings");
        }

        // A recreated screen gets its fragment back from the saved state.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new PrefFragment())
                    .commit();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
    }

    /**
     * The daily-verse alarm is set from "verTime", so a new time takes effect at once instead of at
     * the next launch. The reminder receivers read "isRemember" as an int of the app's own
     * preferences, so the switch is copied there.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
        if ("verTime".equals(key) && bdyfsrPrefera.canScheduleDailyVerse(yceuxcOreil)) {
            bdyfsrPrefera.setearDiario(yceuxcOreil);
        } else if ("isRemember".equals(key)) {
            boolean remember = preferences.getBoolean(key, false);
            rmanifSouill.edit().putInt("isRemember", remember ? 1 : 0).apply();
            if (bdyfsrPrefera.canScheduleReminder(yceuxcOreil)) {
                bdyfsrPrefera.setReminderAlarm(yceuxcOreil, remember);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow behaves like the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public static class PrefFragment extends PreferenceFragmentCompat {

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.pref, rootKey);
        }
    }
}
