package bible.louis.segond.gratuit.hors.ligne.petrieqxfye;

import android.os.Bundle;

import bible.louis.segond.gratuit.hors.ligne.EnvironRecure;

/**
 * Screen that the daily-verse receiver prepares with the int extra "Daily" = 1 and no history.
 * The receiver never posts that intent, and no caller shows what the screen would display, so it
 * closes as soon as it opens.
 */
public class LuimemeComme extends EnvironRecure {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
