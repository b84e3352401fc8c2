/*
 * Shows one verse on a background image, either a random verse or one passed in the launching
 * intent's extras, and fills a separate ad area. onCreate picks the verse, posts a runnable that
 * sizes the verse text and chooses native ad layouts from the ad area's height in dp, and starts
 * an ad chain. On each failure the chain moves from a Facebook native ad to a Google native ad to
 * a Google banner and back to Facebook. The three ad methods share the adAttempt counter, and once
 * it passes maxAdAttempts any of them loads a web banner page instead. The share buttons send a
 * rendered image of the verse layout, and the pause and destroy callbacks release the ad views,
 * the WebView and the pending runnable.
 */
package bible.louis.segond.gratuit.hors.ligne.aupargouve;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import bible.louis.segond.gratuit.hors.ligne.EnvironRecure;
import bible.louis.segond.gratuit.hors.ligne.HomeActivity;
import bible.louis.segond.gratuit.hors.ligne.GuideDonner;
import bible.louis.segond.gratuit.hors.ligne.R;
import bible.louis.segond.gratuit.hors.ligne.petrieqxfye.JugemenNzoqs;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.nativead.NativeAdView;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import pub.devrel.easypermissions.EasyPermissions;

public class IsaacLamert extends EnvironRecure
        implements EasyPermissions.PermissionCallbacks{


    /**
     * Root view whose background is the verse image; it is also the view rendered to a bitmap when
     * sharing.
     */
    private RelativeLayout contentLayout;
    /**
     * Area that receives the ad views; its measured height drives both the verse text size and the
     * choice of native ad layout.
     */
    private LinearLayout adLayout;
    private JugemenNzoqs verseView;
    private TextView referenceView;

    /**
     * bgImage holds an image id, either from pickRandomImageId or from the "imgBg" extra or saved
     * state, and is what onSaveInstanceState stores.
     */
    private int bgImage, bookId, verseNumber, chapterNumber;
    /**
     * textSize is the base size chosen by the sizing runnable from the ad area height, 15 until
     * that runnable runs. fontSize is the stored preference that onResume turns into a font scale.
     */
    private int textSize, fontSize, chapterCount;
    private String verseText, bookName, reference, launchSource;
    private String imageName;

    private AdView adView;
    private ArrayList<String> verseList;

    /**
     * True when the verse came from getRandomBlessing rather than from the caller's extras; only
     * then does the background switch also load a new verse.
     */
    private boolean randomMode;
    /**
     * Set on devices below Lollipop, which get the other layout and a different switch icon.
     */
    private boolean legacyDevice;
    /**
     * Holds the runnable most recently posted to adLayout, either the text-sizing one from
     * onCreate or the banner one from tryAdmobBanner, so onPause and onDestroy can cancel it if it
     * has not run yet.
     */
    private Runnable layoutRunnable;

    private AppCompatActivity activity;
    private com.google.android.gms.ads.nativead.NativeAd admobNativeAd;
    private NativeAdView admobNativeView;
    /**
     * The native ad layout ids start with the values set in onCreate and are replaced by the
     * sizing runnable. Each ad callback reads them when it inflates, so the layout used depends on
     * whether the ad arrives before or after that runnable.
     */
    private int admobLayoutId;

    /**
     * Shared by tryFacebookAd, tryAdmobNative and tryAdmobBanner. It starts at 1, and each counted
     * failure adds one through nextAdAttempt. Once it exceeds maxAdAttempts (6), the next try
     * method loads the web banner instead.
     */
    private int adAttempt = 1;
    private final int maxAdAttempts = 6;

    private NativeAd fbNativeAd;
    private MediaView fbIconMediaView, fbMediaView;
    private NativeAdLayout fbAdLayout;
    private LinearLayout fbAdContainer;
    private NativeAdListener fbAdListener;
    private int fbAdLayoutId;

    private WebView bannerWebView;
    /**
     * Set by onReceivedError and cleared by onPageStarted, so onPageFinished hides the banner only
     * when the load that just ended reported an error.
     */
    private boolean webError;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requested before setContentView because window features must be set before content is
        // added.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        activity = this;
        int layout;
        // Lollipop and later get resolu_existen; older devices get repond_senflam and set
        // legacyDevice.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            layout = R.layout.resolu_existen;
        else {
            legacyDevice = true;
            layout = R.layout.repond_senflam;
        }
        setContentView(layout);
        ActionBar actionBar = getSupportActionBar();
        bdyfsrPrefera.colorStatusBar(yceuxcOreil, getWindow());
        contentLayout = findViewById(R.id.hvingtseMiser);
        adLayout = findViewById(R.id.cbwqfGardes);
        verseView = findViewById(R.id.ulouvragBenaja);
        referenceView = findViewById(R.id.hdependeGalile);
        TextView pkgName = findViewById(R.id.phyuxrMouru);
        verseView.setText("");
        referenceView.setText("");
        pkgName.setText("");
        pkgName.setText(yceuxcOreil.getPackageName());
        admobLayoutId = R.layout.changes_savoi;
        fbAdLayoutId = R.layout.derri_secre;

        if (actionBar != null)
            actionBar.hide();

        if (losNuditDzkvo != null)
            losNuditDzkvo.zstupeFonde(this, "After");

        // Both flags default to false when absent, so ads are requested unless one of them has
        // been stored as true.
        boolean Purchased = rmanifSouill.getBoolean("isPurchased", false),
                noBanner = rmanifSouill.getBoolean("noBanner", false);
        String fSize = yceuxcOreil.getString(R.string.jtempoDixhuit);
        // The default is the jtempoDixhuit string parsed as an int, so that resource must hold a
        // plain integer or parseInt throws.
        fontSize= rmanifSouill.getInt("fontSize", Integer.parseInt(fSize));

        GuideDonner.backPressCount = 0;
        if (bdyfsrPrefera.waschtarLaban(yceuxcOreil)){
            if (!noBanner && !Purchased) {
                // Start the ad chain with the configured network
                int type = bdyfsrPrefera.getFirstAdNetwork(yceuxcOreil);
                // Values 1 to 4 each enter the chain at a different link, and 0 clears the ad area
                // first and starts at Facebook. Any other value starts no ad at all.
                switch (type) {
                    case 1:
                        tryFacebookAd();
                        break;
                    case 2:
                        tryAdmobNative();
                        break;
                    case 3:
                        loadWebBanner();
                        break;
                    case 4:
                        tryAdmobBanner();
                        break;
                    case 0:
                        if (adLayout != null)
                            adLayout.removeAllViews();
                        tryFacebookAd();
                        break;
                }
            }
        }
        // The list holds, by index, 0 verse number, 1 book id, 2 chapter number, 3 book name and 4
        // verse text, which is the order every reader below follows.
        verseList = psapproArmee.getRandomBlessing();
        Bundle extras = getIntent().getExtras();
        if (extras!= null){

            launchSource = extras.getString("iqmoayJourne");
            // A "Daily" launch sets GuideDonner.openedFromNotification here and also makes
            // onBackPressed call openHomeScreen.
            if (launchSource != null && launchSource.equals("Daily"))
                GuideDonner.openedFromNotification = true;

            if (launchSource != null && launchSource.equals("Random")){
                randomMode = true;
                // With an empty list the verse fields keep their defaults, null text and zero
                // numbers, and no random background id is picked.
                if (verseList.size() > 0) {
                    verseText = verseList.get(4);
                    bookName = verseList.get(3);
                    verseNumber = Integer.parseInt(verseList.get(0));
                    chapterNumber = Integer.parseInt(verseList.get(2));
                    bookId = Integer.parseInt(verseList.get(1));
                    chapterCount = psapproArmee.getChapterCount(bookId);
                    bgImage = bdyfsrPrefera.pickRandomImageId(yceuxcOreil);
                }
            } else {
                // Any extras without the "Random" source are read as a verse passed by the caller,
                // under the same keys that onSaveInstanceState writes. The switch button gets the
                // icon and text for changing only the background.
                ImageView backgroundSwitchIcon = findViewById(R.id.hbrasieDispo);
                TextView switchText = findViewById(R.id.kminonEgypte);
                if (!legacyDevice)
                    backgroundSwitchIcon.setImageResource(R.drawable.encore_royaume);
                else backgroundSwitchIcon.setImageResource(R.drawable.ic_low_image);
                switchText.setText(R.string.poublieeDobscu);
                verseText = extras.getString("v_text");
                bookName = extras.getString("b_name");
                verseNumber = extras.getInt("v_number");
                chapterNumber = extras.getInt("c_number");
                bookId = extras.getInt("b_id");
                chapterCount = extras.getInt("ChapQuant");
                bgImage = extras.getInt("imgBg");
            }
        } else if (savedInstanceState != null) {
            // Only a screen opened without extras, which shows a random verse, gets here.
            randomMode = true;
            verseText = savedInstanceState.getString("v_text");
            bookName = savedInstanceState.getString("b_name");
            verseNumber = savedInstanceState.getInt("v_number");
            chapterNumber = savedInstanceState.getInt("c_number");
            bookId = savedInstanceState.getInt("b_id");
            chapterCount = savedInstanceState.getInt("ChapQuant");
            bgImage = savedInstanceState.getInt("imgBg");
            launchSource = savedInstanceState.getString("iqmoayJourne");
        } else {
            // Opened with neither extras nor saved state, the screen shows a random verse, and an
            // empty list is fetched once more before indices 0 to 4 are read.
            randomMode = true;
            if (verseList.size() == 0)
                verseList = psapproArmee.getRandomBlessing();
            verseText = verseList.get(4);
            bookName = verseList.get(3);
            verseNumber = Integer.parseInt(verseList.get(0));
            chapterNumber = Integer.parseInt(verseList.get(2));
            bookId = Integer.parseInt(verseList.get(1));
            bgImage = bdyfsrPrefera.pickRandomImageId(yceuxcOreil);
            chapterCount = psapproArmee.getChapterCount(bookId);
        }

        // The ids are joined as decimal text with no separator, so book 1, chapter 12, verse 3
        // gives the package name followed by "_1123".
        imageName = getPackageName() + "_" + bookId + chapterNumber + verseNumber;

        Drawable image = bdyfsrPrefera.getBackgroundImage(yceuxcOreil, bgImage);
        contentLayout.setBackground(image);
        Animation animation = AnimationUtils.loadAnimation(yceuxcOreil, R.anim.craign_etendir);
        contentLayout.startAnimation(animation);
        // vText is the verse in double quotes, and the reference reads "Psaumes 23:1" for book
        // name "Psaumes", chapter 23, verse 1.
        String vText = "\"" + verseText + "\"";
        reference = bookName + " " + chapterNumber + ":" + verseNumber;
        // Base size used until the sizing runnable runs, including by yexistJoie if a new verse is
        // shown before then.
        textSize = 15;
        // Pick the ad layouts and the verse text size from the ad area height in dp
        layoutRunnable = new Runnable() {
            public void run() {
                // Height is in dp and each upper bound is inclusive. A 320 dp area falls in the
                // 301 to 350 branch, giving textSize 13 with the ordonne_lagneau and trenten_dalim
                // layouts, and anything over 800 dp gives 70.
                int hauteur = bdyfsrPrefera.pxToDp(yceuxcOreil, adLayout.getHeight());
                if (hauteur <= 100){
                    admobLayoutId = R.layout.verita_commenc;
                    fbAdLayoutId = R.layout.sedeci_habita;
                    textSize= 7;
                } else if (hauteur <= 150) {
                    admobLayoutId = R.layout.changes_savoi;
                    fbAdLayoutId = R.layout.derri_secre;
                    textSize= 8;
                } else if (hauteur <= 200) {
                    admobLayoutId = R.layout.changes_savoi;
                    fbAdLayoutId = R.layout.derri_secre;
                    textSize= 9;
                } else if (hauteur <= 250) {
                    admobLayoutId = R.layout.apollo_peupl;
                    fbAdLayoutId = R.layout.puisque_presenc;
                    textSize= 10;
                } else if (hauteur <= 300) {
                    admobLayoutId = R.layout.aneanti_lhypoc;
                    fbAdLayoutId = R.layout.dehors_eterne;
                    textSize= 11;
                } else if (hauteur <= 350) {
                    admobLayoutId = R.layout.ordonne_lagneau;
                    fbAdLayoutId = R.layout.trenten_dalim;
                    textSize= 13;
                } else if (hauteur <= 400) {
                    admobLayoutId = R.layout.ordonne_lagneau;
                    fbAdLayoutId = R.layout.trenten_dalim;
                    textSize= 16;
                } else if (hauteur <= 450) {
                    admobLayoutId = R.layout.ordonne_lagneau;
                    fbAdLayoutId = R.layout.trenten_dalim;
                    textSize= 19;
                } else if (hauteur <= 500) {
                    admobLayoutId = R.layout.ordonne_lagneau;
                    fbAdLayoutId = R.layout.trenten_dalim;
                    textSize= 23;
                } else if (hauteur <= 550) {
                    admobLayoutId = R.layout.ordonne_lagneau;
                    fbAdLayoutId = R.layout.trenten_dalim;
                    textSize= 27;
                } else if (hauteur <= 600) {
                    admobLayoutId = R.layout.ordonne_lagneau;
                    fbAdLayoutId = R.layout.trenten_dalim;
                    textSize= 32;
                } else if (hauteur <= 650) {
                    admobLayoutId = R.layout.ordonne_lagneau;
                    fbAdLayoutId = R.layout.trenten_dalim;
                    textSize= 38;
                } else if (hauteur <= 700){
                    admobLayoutId = R.layout.acheve_vivrez;
                    fbAdLayoutId = R.layout.reven_seign;
                    textSize= 42;
                } else if (hauteur <= 750) {
                    admobLayoutId = R.layout.acheve_vivrez;
                    fbAdLayoutId = R.layout.reven_seign;
                    textSize = 50;
                } else if (hauteur <= 800) {
                    admobLayoutId = R.layout.acheve_vivrez;
                    fbAdLayoutId = R.layout.reven_seign;
                    textSize = 62;
                } else {
                    textSize = 70;
                    admobLayoutId = R.layout.acheve_vivrez;
                    fbAdLayoutId = R.layout.reven_seign;
                }
                // The verse size in sp comes from getVerseTextSize, given the base size and the
                // quoted text. The verse and reference are set only here, so they stay empty until
                // this runnable runs.
                verseView.setTextSize(TypedValue.COMPLEX_UNIT_SP, bdyfsrPrefera.getVerseTextSize(textSize, vText));
                Animation animation = AnimationUtils.loadAnimation(yceuxcOreil, R.anim.craign_etendir);
                verseView.startAnimation(animation);
                verseView.setText(vText);
                referenceView.setText(reference);
            }
        };
        // Posted rather than run at once, so adLayout.getHeight() is read after the layout pass.
        // Before layout it returns 0, which would always select the smallest branch.
        adLayout.post(layoutRunnable);

        // The verse and the reference both open the reader at this verse with identical arguments,
        // including launchSource.
        verseView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bdyfsrPrefera.openReader(activity, bookName, chapterNumber, bookId, verseNumber, chapterCount, 1, launchSource);
                }
        });

        referenceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bdyfsrPrefera.openReader(activity, bookName, chapterNumber, bookId, verseNumber, chapterCount, 1, launchSource);
            }
        });
    }

    /**
     * Click handler that takes the tapped view, where each case groups two view ids that trigger
     * the same action. The four share cases pass true for other with the target key "all", "fb",
     * "wp" or "ig". The home case starts HomeActivity without finishing this screen.
     */
    public void yexistJoie(View view){
		switch (view.getId()) {
			case R.id.wpuissPerse:
			case R.id.rmacedGeneral:
				shareContent(contentLayout, true, "all");
				break;
			case R.id.zlespritExplica:
			case R.id.zsommesCtrw:
				shareContent(contentLayout, true, "fb");
				break;
			case R.id.ipetitsIsrae:
			case R.id.fjezabeChambr:
				shareContent(contentLayout, true, "wp");
				break;
			case R.id.kjusquGuilga:
			case R.id.emaonitRouille:
				shareContent(contentLayout, true, "ig");
				break;
			case R.id.peclatCornes:
			case R.id.jveninFeuill:
				Intent goBack = new Intent(this, HomeActivity.class);
				startActivity(goBack);
				break;
			case R.id.kminonEgypte:
			case R.id.hbrasieDispo:
				// The background always changes. The verse changes only in randomMode, and then
				// only when getRandomBlessing returns a non-empty list, resized with the textSize
				// the sizing runnable last chose.
				Drawable image = bdyfsrPrefera.getBackgroundImage(yceuxcOreil, bdyfsrPrefera.pickRandomImageId(yceuxcOreil));
				contentLayout.setBackground(image);
				Animation animation = AnimationUtils.loadAnimation(yceuxcOreil, R.anim.craign_etendir);
				contentLayout.startAnimation(animation);
				if (randomMode){
					verseList = psapproArmee.getRandomBlessing();
					if (verseList.size() > 0) {
						verseText = verseList.get(4);
						bookName = verseList.get(3);
						verseNumber = Integer.parseInt(verseList.get(0));
						chapterNumber = Integer.parseInt(verseList.get(2));
						bookId = Integer.parseInt(verseList.get(1));
						chapterCount = psapproArmee.getChapterCount(bookId);
						reference = bookName + " " + chapterNumber + ":" + verseNumber;
						referenceView.setText(reference);
						String vText = "\"" + verseText + "\"";
						verseView.setTextSize(TypedValue.COMPLEX_UNIT_SP, bdyfsrPrefera.getVerseTextSize(textSize, vText));
						verseView.setText(vText);
					}
				}
				break;
		}
	}

    /**
     * Renders the view to a bitmap with viewToBitmap and passes it, with the reference, text
     * and imageName, to saveShareImage. The caller checks for a null result.
     */
    private Uri createImageUri(View view, boolean other){

        Bitmap shareBitmap = bdyfsrPrefera.viewToBitmap(view);
		return bdyfsrPrefera.saveShareImage(yceuxcOreil, shareBitmap, other, reference, verseText, imageName, "", true);
    }

    /**
     * Builds one ACTION_SEND intent for every target. The key "fb", "wp" or "ig" may restrict it
     * to one package, while "all" or any other key leaves it open to every share target.
     */
    private void shareContent(View view, boolean other, String whereTo){

        String shareThis = bdyfsrPrefera.buildShareText(yceuxcOreil, "Other", bookName, String.valueOf(chapterNumber),
                String.valueOf(verseNumber), verseText);
        // Type starts as image/jpeg so that queryIntentActivities below looks for activities that
        // accept an image.
        Intent shareVerse = new Intent(Intent.ACTION_SEND);
        shareVerse.putExtra(Intent.EXTRA_SUBJECT, yceuxcOreil.getResources().getString(R.string.app_name));
        shareVerse.putExtra(Intent.EXTRA_TEXT, shareThis);
        shareVerse.setType("image/jpeg");
        String chooser = yceuxcOreil.getResources().getString(R.string.dydqntBaptise);

        // A named target is only set when its install check passes; otherwise the intent stays
        // open and the chooser lists all targets. Each losNuditDzkvo call runs only when that
        // field is non-null.
        switch (whereTo) {
            case "fb":
                if(bdyfsrPrefera.isFacebookInstalled(yceuxcOreil)) {
                    if (losNuditDzkvo != null)
                        losNuditDzkvo.gannonMachoir(yceuxcOreil, "After", "Share image", "Facebook");
                    // The Facebook packages are checked in this order, and the first one for which
                    // isPackageInstalled returns true becomes the target. If none does, no package is
                    // set and the chooser lists every share target.
                    if (bdyfsrPrefera.isPackageInstalled(yceuxcOreil, "com.facebook.katana") )
                        shareVerse.setPackage("com.facebook.katana");
                    else if (bdyfsrPrefera.isPackageInstalled(yceuxcOreil, "com.facebook.orca") )
                        shareVerse.setPackage("com.facebook.orca");
                    else if (bdyfsrPrefera.isPackageInstalled(yceuxcOreil, "com.facebook.android") )
                        shareVerse.setPackage("com.facebook.android");
                    else if (bdyfsrPrefera.isPackageInstalled(yceuxcOreil, "com.facebook.lite"))
                       shareVerse.setPackage("com.facebook.lite");
                }
                break;
            case "ig":
                if (bdyfsrPrefera.isInstagramInstalled(yceuxcOreil)) {
                    try {
                        if (losNuditDzkvo != null)
                            losNuditDzkvo.gannonMachoir(yceuxcOreil, "After", "Share image", "Instagram");
                    	shareVerse.setPackage("com.instagram.android");
                    } catch (ActivityNotFoundException ignored) {}
                }
                break;
            case "wp":
                if (bdyfsrPrefera.isWhatsAppInstalled(yceuxcOreil)) {
                    try {
                        if (losNuditDzkvo != null)
                            losNuditDzkvo.gannonMachoir(yceuxcOreil, "After", "Share image", "Whatsapp");
                        shareVerse.setPackage("com.whatsapp");
                    } catch (ActivityNotFoundException ignored) {}
                }
                break;
        }
        // If any activity handles the image intent, the rendered layout is attached as
        // EXTRA_STREAM, and if createImageUri returns null the intent still goes out as image/jpeg
        // carrying only the text. With no match the type becomes text/plain.
        List<ResolveInfo> matches = getPackageManager().queryIntentActivities(shareVerse, PackageManager.MATCH_DEFAULT_ONLY);
        if (matches.size() > 0) {
            Uri finalLocation = createImageUri(view, other);
            if (finalLocation != null) {
                shareVerse.setType("image/jpeg");
                shareVerse.putExtra(Intent.EXTRA_STREAM, finalLocation);
            }
        } else {
            shareVerse.setType("text/plain");
        }
        // The chooser title comes from the dydqntBaptise string, and an ActivityNotFoundException
        // from startActivity is caught, so the call simply ends.
        try {
            startActivity(Intent.createChooser(shareVerse, chooser));
        } catch (android.content.ActivityNotFoundException ignored) {

        }

    }

	/**
	 * EasyPermissions calls this method and onPermissionsDenied from onRequestPermissionsResult.
	 * Codes 12 to 15 map to "all", "fb", "wp" and "ig", and both callbacks share with other set to
	 * false, so for these codes the share goes ahead whatever the answer.
	 */
	@Override
	public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        losNuditDzkvo.gannonMachoir(yceuxcOreil, "Permission", "Write external", "Granted");
        switch (requestCode){
            case 12:
                shareContent(contentLayout, false, "all");
                break;
            case 13:
                shareContent(contentLayout, false, "fb");
                break;
            case 14:
                shareContent(contentLayout, false, "wp");
                break;
            case 15:
                shareContent(contentLayout, false, "ig");
                break;
        }
	}

	/**
	 * Same code-to-target mapping as onPermissionsGranted; only the last string passed to
	 * gannonMachoir differs.
	 */
	@Override
	public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        losNuditDzkvo.gannonMachoir(yceuxcOreil, "Permission", "Write external", "Denied");
        switch (requestCode){
            case 12:
                shareContent(contentLayout, false, "all");
                break;
            case 13:
                shareContent(contentLayout, false, "fb");
                break;
            case 14:
                shareContent(contentLayout, false, "wp");
                break;
            case 15:
                shareContent(contentLayout, false, "ig");
                break;
        }
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NotNull String[] permissions, @NotNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
	}

    /**
     * First link of the rotation. A missing install, a false facebookEnabled or a null adLayout
     * counts an attempt and moves to the Google native ad, as does a load error. If every source
     * fails, the counter reaches 7 after two rounds of Facebook, native and banner, and the third
     * Facebook call loads the web banner.
     */
    private void tryFacebookAd(){
        if (adAttempt <= maxAdAttempts) {
            if (bdyfsrPrefera.isFacebookInstalled(yceuxcOreil) && GuideDonner.facebookEnabled && adLayout != null) {
                // The placement id comes from the pseteindConjura string.
                fbNativeAd = new NativeAd(yceuxcOreil, getString(R.string.pseteindConjura));
                fbAdListener = new NativeAdListener() {
                    @Override
                    public void onError(Ad ad, AdError error) {
                        losNuditDzkvo.gannonMachoir(yceuxcOreil, "Facebook", "Native", "Error: " + error.getErrorMessage());
                        adLayout.removeView(fbAdContainer);
                        nextAdAttempt();
                        tryAdmobNative();
                    }

                    public void onAdLoaded(Ad ad) {
                        // The ad is read from the field, so a null here means the field was
                        // cleared, as onDestroy does. That path moves to the Google native ad
                        // without counting an attempt.
                        if (fbNativeAd != null) {
                            // Clears any earlier registration before the container is rebuilt and
                            // registered again at the end.
                            fbNativeAd.unregisterView();
                            fbAdLayout = findViewById(R.id.hpendaBaescha);
                            if (fbAdLayout != null) {
                                fbAdLayout.setVisibility(View.VISIBLE);
                                LayoutInflater inflater = LayoutInflater.from(IsaacLamert.this);
                                // Inflated with attachToRoot false so the LinearLayout itself is
                                // returned and cast, then added to fbAdLayout explicitly.
                                fbAdContainer = (LinearLayout) inflater.inflate(fbAdLayoutId, fbAdLayout, false);
                            }
                            if (fbAdContainer != null && fbAdLayout != null) {
                                fbAdLayout.addView(fbAdContainer);
                                fbIconMediaView = fbAdContainer.findViewById(R.id.mprescDaniel);
                                TextView nativeAdTitle = fbAdContainer.findViewById(R.id.ilinjuriRejeto);
                                TextView nativeAdBody = fbAdContainer.findViewById(R.id.rassassCeign);
                                fbMediaView  = fbAdContainer.findViewById(R.id.native_ad_media);
                                Button nativeAdCallToAction = fbAdContainer.findViewById(R.id.zappelePharisi);
                                nativeAdTitle.setText(fbNativeAd.getAdvertiserName());
                                nativeAdBody.setText(fbNativeAd.getAdBodyText());
                                nativeAdCallToAction.setText(fbNativeAd.getAdCallToAction());
                                LinearLayout adChoicesContainer = findViewById(R.id.wentendaEcarla);
                                // The options icon goes into wentendaEcarla after removeAllViews,
                                // so repeated loads never stack icons there.
                                AdOptionsView adOptionsView = new AdOptionsView(IsaacLamert.this, fbNativeAd, fbAdLayout);
                                adOptionsView.setIconColor(ContextCompat.getColor(yceuxcOreil, R.color.flasperEthiop));
                                adOptionsView.setSingleIcon(true);
                                adOptionsView.setIconSizeDp(15);
                                adChoicesContainer.removeAllViews();
                                adChoicesContainer.addView(adOptionsView, 0);
                                // The icon, title, body and call-to-action views are registered as
                                // clickable, and the media view is passed to
                                // registerViewForInteraction separately.
                                List<View> clickableViews = new ArrayList<>();
                                clickableViews.add(fbIconMediaView);
                                clickableViews.add(nativeAdTitle);
                                clickableViews.add(nativeAdBody);
                                clickableViews.add(nativeAdCallToAction);
                                fbNativeAd.registerViewForInteraction(fbAdContainer, fbMediaView, fbIconMediaView, clickableViews);
                            }
                        } else {
                            losNuditDzkvo.gannonMachoir(yceuxcOreil, "Facebook", "Native", "Error: null onAdLoaded");
                            adLayout.removeView(fbAdContainer);
                            tryAdmobNative();
                        }
                    }

                    public void onAdClicked(Ad ad) {
                        losNuditDzkvo.gannonMachoir(yceuxcOreil, "Facebook", "Native", "Click");
                    }

                    public void onMediaDownloaded(Ad ad) {
                    }

                    public void onLoggingImpression(Ad ad) {
                    }

                };
                // The listener is attached through the load config, so the callbacks above answer
                // this load.
                fbNativeAd.loadAd(
                        fbNativeAd.buildLoadAdConfig()
                                .withAdListener(fbAdListener)
                                .build());
            } else {
                nextAdAttempt();
                tryAdmobNative();
            }
        } else {
            loadWebBanner();
        }
    }

    /**
     * Second link of the rotation. A load failure counts and moves to the Google banner, while a
     * false admobEnabled or a null adLayout counts and goes back to Facebook. A getAdmobNativeFlag
     * other than 1 goes to the banner without counting.
     */
    @SuppressLint("InflateParams")
    private void tryAdmobNative() {
        if (adAttempt <= maxAdAttempts) {
            if (GuideDonner.admobEnabled && adLayout != null) {
                if (bdyfsrPrefera.getAdmobNativeFlag(yceuxcOreil) == 1) {
                    // The ad unit id comes from the cchampTrouve string.
                    AdLoader.Builder builder = new AdLoader.Builder(yceuxcOreil, getString(R.string.cchampTrouve));
                    builder.forNativeAd(new com.google.android.gms.ads.nativead.NativeAd.OnNativeAdLoadedListener() {
                        @Override
                        public void onNativeAdLoaded(@NotNull com.google.android.gms.ads.nativead.NativeAd nativeAd) {
                            // An ad that arrives while the screen is finishing, destroyed or being
                            // recreated is destroyed at once instead of being attached to a view
                            // that will not be shown.
                            if (isDestroyed() || isFinishing() || isChangingConfigurations()) {
                                nativeAd.destroy();
                            } else {
                                // Destroys the previously held native ad before keeping the new
                                // one, so only one is held at a time.
                                if (admobNativeAd != null)
                                    admobNativeAd.destroy();
                                admobNativeAd = nativeAd;
                                // Inflated from the layout id current at load time, with no
                                // parent, then shown as the only child of adLayout.
                                admobNativeView = (NativeAdView) getLayoutInflater().inflate(admobLayoutId, null);
                                bdyfsrPrefera.showAdmobNativeAd(nativeAd, admobNativeView, true);
                                adLayout.removeAllViews();
                                adLayout.addView(admobNativeView);
                            }
                        }
                    });
                    // Video in the native ad starts muted.
                    VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();
                    com.google.android.gms.ads.nativead.NativeAdOptions adOptions = new com.google.android.gms.ads.nativead.NativeAdOptions.Builder().setVideoOptions(videoOptions).build();
                    builder.withNativeAdOptions(adOptions);
                    AdRequest.Builder requestBuilder = new AdRequest.Builder();
                    builder.withAdListener(new AdListener() {
                        @Override
                        public void onAdFailedToLoad(@NotNull LoadAdError adError) {
                            // Removes any earlier native view, counts the failure and moves to the
                            // banner.
                            adLayout.removeView(admobNativeView);
                            losNuditDzkvo.gannonMachoir(yceuxcOreil, "Admob", "Native", "Error: " + adError);
                            nextAdAttempt();
                            tryAdmobBanner();
                        }

                        @Override
                        public void onAdClosed() {
                            losNuditDzkvo.gannonMachoir(yceuxcOreil, "Admob", "Native", "Closed");
                        }

                        @Override
                        public void onAdClicked() {
                            losNuditDzkvo.gannonMachoir(yceuxcOreil, "Admob", "Native", "Click");
                        }
                    }).build().loadAd(requestBuilder.build());
                } else
                    tryAdmobBanner();
            } else {
                nextAdAttempt();
                tryFacebookAd();
            }
        } else {
            loadWebBanner();
        }
    }

    /**
     * Third link of the rotation. Only a load failure counts an attempt before going back to
     * Facebook. A false admobEnabled or a missing adLayout goes to Facebook uncounted, and
     * Facebook then does the counting.
     */
    private void tryAdmobBanner() {
        if (adAttempt <= maxAdAttempts) {
            if (GuideDonner.admobEnabled) {
                if (adLayout != null) {
                    // Stored in the same field as the sizing runnable, so from now on onPause and
                    // onDestroy cancel this one. It is posted so that the size is read from the
                    // laid-out ad area.
                    layoutRunnable = new Runnable() {
                        public void run() {
                            int orientation = getResources().getConfiguration().orientation;
                            int height = bdyfsrPrefera.pxToDp(yceuxcOreil, adLayout.getHeight());
                            int width = bdyfsrPrefera.pxToDp(yceuxcOreil, adLayout.getWidth());
                            int statusBarHeight = bdyfsrPrefera.pxToDp(yceuxcOreil, bdyfsrPrefera.getStatusBarHeight(yceuxcOreil));
                            // Sizes are in dp. In portrait, a 300 dp high, 360 dp wide area with a
                            // 24 dp status bar gives 300 − 24 − 10 = 266 high and 360 − 70 = 290
                            // wide. In landscape the height is height − 70, and the width loses
                            // the status bar plus 30.
                            int adHeight = height - statusBarHeight;
                            if (orientation == Configuration.ORIENTATION_LANDSCAPE){
                                adHeight = height - 70;
                                width -= statusBarHeight + 30;
                            } else if (orientation == Configuration.ORIENTATION_PORTRAIT){
                                adHeight -= 10;
                                width -= 70;
                            }
                            // AdSize(-1, -2) is the library's full-width, auto-height size, kept
                            // when either computed dimension is zero or negative.
                            AdSize adSize = new AdSize(-1, -2);
                            if (width > 0 && adHeight > 0)
                                adSize = new AdSize(width, adHeight);
                            adView = new AdView(yceuxcOreil);
                            adView.setAdSize(adSize);
                            // The ad unit id comes from ulibnaSchob. The view is added to adLayout
                            // before loading, and it is removed and destroyed if the load fails.
                            adView.setAdUnitId(yceuxcOreil.getString(R.string.ulibnaSchob));
                            adLayout.setGravity(Gravity.CENTER);
                            AdRequest.Builder builder = new AdRequest.Builder();
                            adLayout.addView(adView);
                            adView.loadAd(builder.build());
                            adView.setAdListener(new AdListener() {
                                @Override
                                public void onAdFailedToLoad(@NotNull LoadAdError adError) {
                                    // Counts the failure and returns to Facebook, closing the
                                    // three-link loop.
                                    adLayout.removeView(adView);
                                    adView.destroy();
                                    losNuditDzkvo.gannonMachoir(yceuxcOreil, "Admob", "Banner", "Error: " + adError);
                                    nextAdAttempt();
                                    tryFacebookAd();
                                }

                                @Override
                                public void onAdClosed() {
                                    losNuditDzkvo.gannonMachoir(yceuxcOreil, "Admob", "Banner", "Closed");
                                }

                                @Override
                                public void onAdClicked() {
                                    losNuditDzkvo.gannonMachoir(yceuxcOreil, "Admob", "Banner", "Click");
                                }

                                @Override
                                public void onAdLoaded() {
                                }

                                @Override
                                public void onAdOpened() {
                                }
                            });
                        }
                    };
                    adLayout.post(layoutRunnable);
                } else {
                    tryFacebookAd();
                }
            } else {
                tryFacebookAd();
            }
        } else {
            loadWebBanner();
        }
    }

    /**
     * Used as the last resort after the counter passes maxAdAttempts, and as the first link when
     * type 3 is configured. It does nothing unless waschtarLaban returns true and the
     * kcouronnContrib WebView exists.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void loadWebBanner() {
        if (bdyfsrPrefera.waschtarLaban(yceuxcOreil)) {
            bannerWebView = findViewById(R.id.kcouronnContrib);
            if (bannerWebView != null) {
                bannerWebView.setVisibility(View.VISIBLE);
                bannerWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                WebSettings webSettings = bannerWebView.getSettings();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // The per-WebView third-party cookie call exists from Lollipop on, so older
                    // devices skip it.
                    CookieManager.getInstance().setAcceptThirdPartyCookies(bannerWebView, true);
                }
                webSettings.setJavaScriptEnabled(true);
                webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
                webSettings.setLoadWithOverviewMode(true);
                webSettings.setPluginState(WebSettings.PluginState.ON);
                webSettings.setDomStorageEnabled(true);
                webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
                // With multiple windows supported, page requests for a new window reach
                // onCreateWindow, which is only overridden when handlesBannerPopups returns true.
                webSettings.setSupportMultipleWindows(true);
                if (bdyfsrPrefera.handlesBannerPopups(yceuxcOreil)) {
                    bannerWebView.setWebChromeClient(new WebChromeClient() {
                        @Override
                        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                            // The child WebView is handed back through the WebViewTransport in
                            // resultMsg, and sendToTarget completes the request. Returning true
                            // tells the WebView that a window was created.
                            WebView childView = new WebView(view.getContext());
                            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                            transport.setWebView(childView);
                            resultMsg.sendToTarget();
                            childView.setWebViewClient(new WebViewClient() {
                                @RequiresApi(Build.VERSION_CODES.N)
                                @Override
                                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                                    // The request-based overload, used from API 24, delegates to
                                    // the String overload so both paths behave the same.
                                    return shouldOverrideUrlLoading(view, request.getUrl().toString());
                                }

                                @SuppressWarnings("deprecation")
                                @Override
                                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                    // Every non-empty URL the popup tries to load is passed to
                                    // openExternalUrl, and returning false still lets the child
                                    // WebView load it.
                                    if (url != null && !url.isEmpty() ){
                                        bdyfsrPrefera.openExternalUrl(yceuxcOreil, url);
                                    }
                                    return false;
                                }
                            });
                            return true;
                        }
                    });
                }
                bannerWebView.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageStarted(WebView webView, String url, Bitmap favicon) {
                        webError = false;
                    }

                    @Override
                    public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                        webError = true;
                    }

                    @Override
                    public void onPageFinished(WebView webView, String url) {
                        if (webError)
                            bannerWebView.setVisibility(View.INVISIBLE);
                    }

                    public void onLoadResource(WebView view, String url) {
                    }

                    @Override
                    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                        super.doUpdateVisitedHistory(view, url, isReload);
                    }

                    // External http, https and market links are passed to openExternalUrl while the
                    // WebView stays on the banner. A URL ending in .banner.html, or any other
                    // scheme, loads inside the WebView.
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        if (url != null && (url.startsWith("http://")
                                || url.startsWith("https://") || url.startsWith("market://"))
							&& !url.endsWith(".banner.html")) {
								bdyfsrPrefera.openExternalUrl(yceuxcOreil, url);
							return true;
						} else {
							return false;
						}
                    }
                });
                // The page URL is the yqsyuxMachlo string followed by "a/", the package name and
                // ".banner.html". That suffix is what shouldOverrideUrlLoading keeps inside the
                // WebView.
                bannerWebView.loadUrl(getResources().getString(R.string.yqsyuxMachlo) + "a/" + getPackageName() + ".banner.html");
            }
        }
    }

    /**
     * Only ever moves the counter up and nothing in this class resets it, so once it exceeds
     * maxAdAttempts every later try call goes straight to the web banner.
     */
    private void nextAdAttempt() {
        adAttempt++;
    }

    /**
     * Launches from "Daily" also call openHomeScreen after the normal back handling.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (launchSource != null && launchSource.equals("Daily"))
            bdyfsrPrefera.openHomeScreen(yceuxcOreil, "After");
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    protected void onSaveInstanceState(@NotNull Bundle outState) {
        // The keys mirror the extras keys, so the restore branch in onCreate reads them back one
        // for one.
        super.onSaveInstanceState(outState);
        outState.putInt("ChapQuant", chapterCount);
        outState.putString("v_text", verseText);
        outState.putString("b_name", bookName);
        outState.putInt("v_number", verseNumber);
        outState.putInt("c_number", chapterNumber);
        outState.putInt("b_id", bookId);
        outState.putInt("imgBg", bgImage);
        outState.putString("iqmoayJourne", launchSource);
    }

    @Override
    public void onStart(){ super.onStart(); }

    @SuppressWarnings("deprecation")
    @Override
    public void onResume(){
        // fontSize is appended after "1." as text, so 5 gives "1.5f" = 1.5 and 12 gives "1.12f" =
        // 1.12. Float.parseFloat accepts the trailing f. The scale is applied before
        // super.onResume.
        Resources resources = getResources();
        String fontString = "1." + fontSize + "f";
		Configuration configuration = resources.getConfiguration();
        bdyfsrPrefera.applyFontScale(this, configuration, Float.parseFloat(fontString));
        // Resumes the banner and the WebView, matching the pause calls in onPause.
        if (adView != null)
            adView.resume();
        if (bdyfsrPrefera.waschtarLaban(yceuxcOreil)) {
            if (bannerWebView != null)
                bannerWebView.onResume();
        }
        super.onResume();
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onPause(){
        if (bdyfsrPrefera.waschtarLaban(yceuxcOreil)){
            if (bannerWebView != null)
                bannerWebView.onPause();
        }
        if (adView != null)
            adView.pause();
        // Cancels layoutRunnable if it has not run yet, so it does not run while the screen is
        // paused.
        if (adLayout != null && layoutRunnable != null)
            adLayout.removeCallbacks(layoutRunnable);
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
	
	@Override
	public void onDestroy() {
		// Releases everything the ad chain may have created: the Google native ad and banner, the
		// WebView, any pending runnable and the views in adLayout, then the Facebook ad, its
		// container and its media views. Each is null-checked because only the links that ran
		// created theirs.
		super.onDestroy();
        if (admobNativeAd != null)
            admobNativeAd.destroy();
        if (adView != null)
            adView.destroy();
        if (bannerWebView != null)
            bannerWebView.destroy();
        if (adLayout != null && layoutRunnable != null)
            adLayout.removeCallbacks(layoutRunnable);
        if (adLayout != null)
            adLayout.removeAllViews();
        // fbNativeAd is set to null so that a late onAdLoaded takes its null branch.
        if (fbNativeAd != null) {
            fbNativeAd.destroy();
            fbNativeAd.unregisterView();
            fbNativeAd = null;
        }
        if (fbAdLayout != null) {
            fbAdLayout.removeAllViews();
            fbAdLayout = null;
        }
        if (fbAdListener != null)
            fbAdListener = null;
        if (fbIconMediaView != null)
            fbIconMediaView.destroy();
        if (fbMediaView != null)
            fbMediaView.destroy();
	}
}
