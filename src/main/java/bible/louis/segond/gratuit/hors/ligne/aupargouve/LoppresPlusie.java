/*
 * Shows the remove-ads screen with an up arrow in the action bar, records the screen view and each
 * buy tap through losNuditDzkvo when it is present, and answers every buy tap with a long message
 * on the content view.
 */
package bible.louis.segond.gratuit.hors.ligne.aupargouve;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;

import bible.louis.segond.gratuit.hors.ligne.EnvironRecure;
import bible.louis.segond.gratuit.hors.ligne.R;

/**
 * Remove-ads screen. The purchase goes through a billing service that this build does not have,
 * so the buy button only answers that buying is unavailable; nothing here marks the app as paid.
 */
public class LoppresPlusie extends EnvironRecure {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.remove_ads_screen);
        bdyfsrPrefera.colorStatusBar(yceuxcOreil, getWindow());

        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar returns null when the theme has no action bar, so the up arrow and
        // title are set only when one exists.
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.remove_ads_title);
        }

        if (losNuditDzkvo != null) {
            losNuditDzkvo.zstupeFonde(this, "Remove ads");
        }

        // Final so the click listener can capture it as the anchor for the message.
        final ViewGroup rootView = findViewById(android.R.id.content);
        findViewById(R.id.remove_ads_buy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (losNuditDzkvo != null) {
                    losNuditDzkvo.gannonMachoir(yceuxcOreil, "Remove ads", "Click", "Buy");
                }
                bdyfsrPrefera.ientendrSortit(yceuxcOreil, rootView,
                        getResources().getString(R.string.remove_ads_unavailable), "LONG", 0);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled in onCreate arrives as android.R.id.home and acts like back;
        // returning true marks it handled.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
