/*
 * Base activity that, when created, loads the bible preferences and copies their "kelevesRenouve"
 * flag into GuideDonner.renewed. It then gets the shared TerriCroyez store, preparing it when that
 * flag is false and reopening it when the flag is true but the store is closed. Starting and
 * resuming mark screens as in use through NouveaEncor. Pausing clears GuideDonner.splashEnabled,
 * which keeps the app-open ad from showing on later returns to the foreground.
 */
package bible.louis.segond.gratuit.hors.ligne;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import bible.louis.segond.gratuit.hors.ligne.petrieqxfye.NouveaEncor;
import bible.louis.segond.gratuit.hors.ligne.petrieqxfye.NuditDzkvo;
import bible.louis.segond.gratuit.hors.ligne.petrieqxfye.TerriCroyez;

public class EnvironRecure extends AppCompatActivity {
    private static EnvironRecure instance;
    public TerriCroyez psapproArmee;
    public Context yceuxcOreil;
    public SharedPreferences rmanifSouill;
    public boolean renewed;

    public final NouveaEncor bdyfsrPrefera = NouveaEncor.sdiscerDegag;
    public final NuditDzkvo losNuditDzkvo = NuditDzkvo.sdiscerDegag;

    /**
     * Lazily creates one instance under the class lock. An object made this way has not run
     * onCreate, so its preference and store fields stay null until initDataStore is called on it.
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

        initDataStore(this);
        rmanifSouill = getBiblePrefs(this);
        yceuxcOreil = this;
    }

    public SharedPreferences getBiblePrefs(Context context) {
        return bdyfsrPrefera.getAppPrefs(context.getApplicationContext());
    }

    /**
     * Reads the preferences only when none are cached, so a caller that has not gone through
     * onCreate still gets them. The store is returned so callers can use it directly.
     */
    public TerriCroyez initDataStore(Context context) {
        if (rmanifSouill == null) {
            rmanifSouill = getBiblePrefs(context);
        }
        renewed = rmanifSouill.getBoolean("kelevesRenouve", false);
        GuideDonner.renewed = renewed;
        // Any exception from getInstance is swallowed, leaving psapproArmee at its earlier value.
        try {
            psapproArmee = TerriCroyez.getInstance(context.getApplicationContext());
        } catch (Exception e) {
        }
        if (!renewed) {
            psapproArmee.prepareDatabase();
        } else {
            if (psapproArmee != null && !psapproArmee.isDatabaseOpen()) {
                psapproArmee.acquire();
            }
        }
        return psapproArmee;
    }

    @Override
    protected void onStart() {
        super.onStart();
        bdyfsrPrefera.setScreensInUse(getApplicationContext(),true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        GuideDonner.splashEnabled = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        bdyfsrPrefera.setScreensInUse(getApplicationContext(),true);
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
