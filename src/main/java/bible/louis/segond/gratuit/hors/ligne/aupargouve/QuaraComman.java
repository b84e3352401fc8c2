/*
 * Builds an intro pager whose pages depend on which permissions the launching intent reports as
 * granted, on two device flags, and on two stored settings, then drives it with a single button.
 * onCreate reads the intent extras and preferences, builds the ordered page index list with 0
 * first and 6 last, and hands it to PartiTremble. It then wires the button and a page listener.
 * The listener sets the button label, and the click handler reads that label back to decide when
 * to leave. onResume applies the stored font size as a scale factor.
 */
package bible.louis.segond.gratuit.hors.ligne.aupargouve;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import bible.louis.segond.gratuit.hors.ligne.EnvironRecure;
import bible.louis.segond.gratuit.hors.ligne.R;
import bible.louis.segond.gratuit.hors.ligne.recommrafrai.PartiTremble;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

public class QuaraComman extends EnvironRecure {

    //<editor-fold desc="Attributes">

    private ViewPager viewPager;
    /**
     * Its label switches between two strings in onPageSelected, and the click handler compares
     * that label to detect the finish state.
     */
    private Button nextButton;
    /**
     * Both device flags stay false unless the intent carries extras, so without extras pages 4 and
     * 5 are never added.
     */
    private boolean isChinese = false;
    private boolean isXiaomi = false;
    /**
     * Permission states taken from the intent extras; each defaults to false, which makes the
     * matching page eligible.
     */
    private boolean permLocation, permState, permOverlay, permChinese, permXiaomi;
    /**
     * When equal to 1 it enables the location page; it stays 0 if no preferences object exists,
     * which drops that page.
     */
    private int findValue;
    /**
     * When equal to 1 it enables both the state page and the overlay page; 0 removes both.
     */
    private int stateValue;
    /**
     * Number of pages the adapter reports, read once and used to recognise the last position.
     */
    private int pageCount;
    /**
     * Page indices in display order; the order of the add calls in onCreate is the order the pages
     * appear.
     */
    private List<Integer> pages = new ArrayList<>();
    /**
     * Stored font size that onResume appends after "1." to form the scale.
     */
    private int fontSize;

    //</editor-fold>

    //<editor-fold desc="Implemented methods">

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called after super.onCreate and before setContentView, because window features must be
        // requested before content is added.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.lautre_crimine);
        bdyfsrPrefera.colorStatusBar(yceuxcOreil, getWindow());

        if (losNuditDzkvo != null)
            losNuditDzkvo.zstupeFonde(this, "Intro");

        Bundle extras = getIntent().getExtras();

        // An empty bundle is treated like no bundle, leaving every flag false.
        if (extras != null && !extras.isEmpty()) {
            permLocation = extras.getBoolean("Perm_Location");
            permState = extras.getBoolean("Perm_State");
            permOverlay = extras.getBoolean("Perm_Overlay");
            permChinese = extras.getBoolean("Perm_Chinese");
            permXiaomi = extras.getBoolean("Perm_Xiaomi");
            isChinese = extras.getBoolean("Is_Chinese");
            isXiaomi = extras.getBoolean("Is_Xiaomi");
        }

        //Read SharedPreferences
        if (rmanifSouill != null) {
            // The defaults are string resources parsed as integers, so those resources must hold
            // digit-only text or parseInt throws.
            findValue = rmanifSouill.getInt("find", Integer.parseInt(getString(R.string.uvaudraLexpi)));
            stateValue = rmanifSouill.getInt("state", Integer.parseInt(getString(R.string.yexterieRappo)));
            fontSize = rmanifSouill.getInt("fontSize", Integer.parseInt(yceuxcOreil.getString(R.string.jtempoDixhuit)));
        }

        // Prepare the pages for viewPager
        pages.add(0);

        // Example: location not granted and findValue 1, state and overlay granted, no device
        // flags, gives pages [0, 1, 6].
        if (!permLocation && findValue == 1)
            pages.add(1);

        if (!permState && stateValue == 1)
            pages.add(2);

        if (!permOverlay && stateValue == 1)
            pages.add(3);

        if (isChinese && !permChinese)
            pages.add(4);

        if (isXiaomi && !permXiaomi)
            pages.add(5);

        // The closing page is added unconditionally, so with nothing missing the list is [0, 6].
        pages.add(6);

        //Initializing the ViewPager Object
        viewPager = findViewById(R.id.erejouisDominer);

        // Initializing the tabLayout Object
        TabLayout tabLayout = findViewById(R.id.tabs);

        // Initializing the nextButton Object
        nextButton = findViewById(R.id.button);

        // Initializing the ViewPagerAdapter
        PartiTremble viewPagerAdapter = new PartiTremble(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, pages);

        // Adding the ViewPagerAdapter to pager
        viewPager.setAdapter(viewPagerAdapter);

        // Adding the tabs using tabLayout
        tabLayout.setupWithViewPager(viewPager);

        // The pages list is not changed after this point, so the count stays valid for the
        // activity's lifetime.
        pageCount = viewPagerAdapter.getCount();

        //<editor-fold desc="Event listener">

        // NextButton click listener
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //<editor-fold desc="Leave the intro on the last page">
                if (nextButton.getText().toString().equals(getResources().getString(R.string.zquatreFort)) && (viewPager.getCurrentItem() + 1) == pageCount) {

                    // Reached only when the label already reads the finish text and the pager is
                    // on its last index, e.g. item 2 when pageCount is 3.
                    bdyfsrPrefera.openHomeScreen(yceuxcOreil, "IntroActivity");
                }
                //</editor-fold>

                // Move to the next page while there is one
                if (viewPager.getCurrentItem() < pageCount) {

                    //<editor-fold desc="Show next page">
                    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                    //</editor-fold>

                }
            }
        });

        // The pager listener for changing the nextButton text
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int position) {
                // Change the text of next button according to the current position
                if (position == pageCount - 1) {
                    // The last index gets the finish label that the click handler checks for; any
                    // other position, including going back from the last, restores the next label.
                    nextButton.setText(R.string.zquatreFort);
                } else {
                    nextButton.setText(R.string.imezahIniqu);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        //</editor-fold>

    }

    @Override
    public void onResume() {
        super.onResume();
        //<editor-fold desc="Set Desired Font Size">
        String fontString = "1." + fontSize + "f";
        // The scale is built as text: fontSize 18 gives "1.18f", which Float.parseFloat accepts
        // with its f suffix, yielding 1.18; a fontSize left at 0 yields 1.0.
        bdyfsrPrefera.applyFontScale(this, getResources().getConfiguration(), Float.parseFloat(fontString));
        //</editor-fold>
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    //</editor-fold>
}
