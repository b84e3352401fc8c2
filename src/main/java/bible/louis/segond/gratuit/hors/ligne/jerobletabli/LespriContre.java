package bible.louis.segond.gratuit.hors.ligne.jerobletabli;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import bible.louis.segond.gratuit.hors.ligne.EnvironRecure;
import bible.louis.segond.gratuit.hors.ligne.R;

/**
 * One page of the intro pager. Page 0 welcomes, pages 1 to 3 ask for location, phone state and
 * drawing over other apps, pages 4 and 5 lead to the settings of Chinese makers and of Xiaomi, and
 * page 6 closes the intro.
 */
public class LespriContre extends Fragment {

    private static final String PAGE = "page";

    /**
     * The pager also passes its page count; a page's content depends on its id alone.
     */
    public static LespriContre newInstance(int page, int count) {
        LespriContre fragment = new LespriContre();
        Bundle args = new Bundle();
        args.putInt(PAGE, page);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final int page = requireArguments().getInt(PAGE);
        View view = inflater.inflate(R.layout.intro_page, container, false);
        ((TextView) view.findViewById(R.id.intro_title)).setText(getResources().getStringArray(R.array.intro_titles)[page]);
        ((TextView) view.findViewById(R.id.intro_text)).setText(getResources().getStringArray(R.array.intro_texts)[page]);

        // Only the pages between the first and the last ask for something.
        Button button = view.findViewById(R.id.intro_button);
        if (page >= 1 && page <= 5) {
            button.setText(getResources().getStringArray(R.array.intro_buttons)[page]);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    askPermission(page);
                }
            });
        } else {
            button.setVisibility(View.GONE);
        }
        return view;
    }

    private void askPermission(int page) {
        Activity activity = requireActivity();
        Uri packageUri = Uri.parse("package:" + activity.getPackageName());
        switch (page) {
            case 1:
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, page);
                break;
            case 2:
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_PHONE_STATE}, page);
                break;
            case 3:
                // Drawing over other apps is granted in the system settings, not in a dialog. The
                // launcher shows this page only from API 23, where that setting exists.
                startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, packageUri));
                break;
            default:
                // These makers keep their background and auto-start switches in the app's system
                // settings. Nothing can read those switches, so the launcher only remembers that
                // the page was used and stops asking.
                ((EnvironRecure) activity).rmanifSouill.edit()
                        .putBoolean(page == 4 ? "Perm_Chinese" : "Perm_Xiaomi", true).apply();
                startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageUri));
                break;
        }
    }
}
