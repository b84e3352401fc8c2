package bible.louis.segond.gratuit.hors.ligne.aupargouve;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import bible.louis.segond.gratuit.hors.ligne.EnvironRecure;
import bible.louis.segond.gratuit.hors.ligne.HomeActivity;
import bible.louis.segond.gratuit.hors.ligne.R;
import bible.louis.segond.gratuit.hors.ligne.petrieqxfye.TransgrGemiro;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Launcher and target of every notification and shortcut. It starts the background-image download,
 * stores the screen the launch asks for, which the home screen opens, then opens the intro or home
 * and closes itself.
 */
public class DouleTemerit extends EnvironRecure {

    // Makers whose devices get the intro page 4; Xiaomi devices get page 5 instead.
    private static final List<String> CHINESE_MAKERS = Arrays.asList("huawei", "honor", "oppo", "vivo", "realme", "oneplus", "meizu");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (losNuditDzkvo != null) {
            losNuditDzkvo.zstupeFonde(this, "Splash");
        }

        new TransgrGemiro(this).execute();

        // The daily-verse and reading-reminder notifications and the launcher shortcuts carry
        // "Action", stored as "ExtraData" for the home screen to open the screen it names. A push
        // without a link carries only "extranptificationmsg" and opens the app like a launch.
        String action = getIntent().getStringExtra("Action");
        if (action != null) {
            rmanifSouill.edit().putString("ExtraData", action).apply();
        }
        startActivity(launchIntent());
        finish();
    }

    /**
     * The intro while it still has a permission page to show, the home screen otherwise. The
     * conditions are those the intro uses to pick its pages.
     */
    private Intent launchIntent() {
        boolean permLocation = EasyPermissions.hasPermissions(yceuxcOreil, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        boolean permState = EasyPermissions.hasPermissions(yceuxcOreil, android.Manifest.permission.READ_PHONE_STATE);
        // Before API 23 drawing over other apps is granted at install.
        boolean permOverlay = Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(yceuxcOreil);
        String maker = Build.MANUFACTURER.toLowerCase(Locale.ROOT);
        boolean isXiaomi = maker.equals("xiaomi");
        boolean isChinese = CHINESE_MAKERS.contains(maker);
        // The maker pages record here that their settings were opened, since no permission check
        // exists for them.
        boolean permChinese = rmanifSouill.getBoolean("Perm_Chinese", false);
        boolean permXiaomi = rmanifSouill.getBoolean("Perm_Xiaomi", false);
        int find = rmanifSouill.getInt("find", Integer.parseInt(getString(R.string.uvaudraLexpi)));
        int state = rmanifSouill.getInt("state", Integer.parseInt(getString(R.string.yexterieRappo)));

        boolean missing = (!permLocation && find == 1)
                || ((!permState || !permOverlay) && state == 1)
                || (isChinese && !permChinese)
                || (isXiaomi && !permXiaomi);

        Intent intent;
        if (missing) {
            intent = new Intent(this, QuaraComman.class);
            intent.putExtra("Perm_Location", permLocation);
            intent.putExtra("Perm_State", permState);
            intent.putExtra("Perm_Overlay", permOverlay);
            intent.putExtra("Perm_Chinese", permChinese);
            intent.putExtra("Perm_Xiaomi", permXiaomi);
            intent.putExtra("Is_Chinese", isChinese);
            intent.putExtra("Is_Xiaomi", isXiaomi);
        } else {
            intent = new Intent(this, HomeActivity.class);
            intent.putExtra("iqmoayJourne", "Splash");
        }
        return intent;
    }
}
