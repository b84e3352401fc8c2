package bible.louis.segond.gratuit.hors.ligne;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import bible.louis.segond.gratuit.hors.ligne.petrieqxfye.NouveaEncor;
import bible.louis.segond.gratuit.hors.ligne.petrieqxfye.NuditDzkvo;
import bible.louis.segond.gratuit.hors.ligne.petrieqxfye.TerriCroyez;

/**
 * Base activity: on creation it loads preferences and the data store, and on start and resume it
 * calls the helper with true.
 */
public class EnvironRecure extends AppCompatActivity {
    private static EnvironRecure instance;
    public TerriCroyez dataStore;
    public Context appContext;
    public SharedPreferences prefs;
    public boolean renewed;

    public final NouveaEncor helper = NouveaEncor.sdiscerDegag;
    public final NuditDzkvo logger = NuditDzkvo.sdiscerDegag;

    /**
     * Synchronized, so concurrent callers all receive the same lazily created instance.
     */
    public static synchronized EnvironRecure getInstance() {
        if (instance == null) {
            instance = new EnvironRecure();
        }
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initDataManager(this);
        prefs = getSharedPrefs(this);
        appContext = this;
    }

    public SharedPreferences getSharedPrefs(Context context) {
        return helper.rbabyloTimothe(context.getApplicationContext());
    }

    public TerriCroyez initDataManager(Context context) {
        if (prefs == null) {
            prefs = getSharedPrefs(context);
        }
        // The renewal flag defaults to false when unset and is mirrored into the static
        // GuideDonner.renewed.
        renewed = prefs.getBoolean("kelevesRenouve", false);
        GuideDonner.renewed = renewed;
        // Any exception from getInstance is swallowed, leaving dataStore at its earlier value.
        try {
            dataStore = TerriCroyez.getInstance(context.getApplicationContext());
        } catch (Exception e) {
        }
        if (!renewed) {
            dataStore.egardaYabmk();
        } else {
            if (dataStore != null && !dataStore.asuivrezConvie()) {
                dataStore.davaieVengeur();
            }
        }
        return dataStore;
    }

    @Override
    protected void onStart() {
        super.onStart();
        helper.hquestioSilenc(getApplicationContext(),true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clears the global splash flag, so GuideDonner skips the app open ad on later foreground
        // events.
        GuideDonner.splashEnabled = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        helper.hquestioSilenc(getApplicationContext(),true);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


}
