package bible.louis.segond.gratuit.hors.ligne.petrieqxfye;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;
import androidx.preference.PreferenceManager;

import bible.louis.segond.gratuit.hors.ligne.BuildConfig;
import bible.louis.segond.gratuit.hors.ligne.GuideDonner;
import bible.louis.segond.gratuit.hors.ligne.HomeActivity;
import bible.louis.segond.gratuit.hors.ligne.R;
import bible.louis.segond.gratuit.hors.ligne.aupargouve.DouleTemerit;
import bible.louis.segond.gratuit.hors.ligne.aupargouve.GraisseLarche;
import bible.louis.segond.gratuit.hors.ligne.aupargouve.IsaacLamert;
import bible.louis.segond.gratuit.hors.ligne.dmvqphiloso.EntieInter;
import bible.louis.segond.gratuit.hors.ligne.songesconditi.MessagingService;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.io.FileOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The app's helper: preferences, alarms, screens and links, dialogs, sharing, text, colours and
 * images looked up by name, small UI helpers, ads and the device facts sent to the backend. One
 * enum instance serves every screen, receiver and service.
 */
public enum NouveaEncor {
    sdiscerDegag;

    /**
     * This is the name of the app's own preference file. The settings screen uses the default preferences
     * instead.
     */
    private static final String PREFS_NAME = "BiblePreferences";

    /**
     * This daily-verse time is used when the default preferences hold no "verTime".
     */
    private static final String DEFAULT_DAILY_TIME = "08:00";

    /**
     * Time of day of the reading reminder. It falls in the evening, after the morning daily verse
     * that arms it.
     */
    private static final int REMINDER_HOUR = 20;
    private static final int REMINDER_MINUTE = 0;

    /**
     * The request codes of the two alarms equal the EntieInter actions they send.
     */
    private static final int DAILY_REQUEST_CODE = 1;
    private static final int REMINDER_REQUEST_CODE = 3;

    /**
     * This is the authority of the FileProvider declared in the manifest for shared verse images.
     */
    private static final String FILE_AUTHORITY = "bible.louis.segond.gratuit.hors.ligne.fileprovider";

    private static final String STORE_DETAILS = "market://details?id=";
    private static final String STORE_DETAILS_WEB = "https://play.google.com/store/apps/details?id=";
    private static final String VIDEO_SEARCH = "https://www.youtube.com/results?search_query=";

    /**
     * The ten highlight colours in the order of the colour sheet. A colour's stored mark is its
     * position plus one, so gray is 1 (the value older rows use for "marked") and brown is 10.
     */
    private static final String[] HIGHLIGHT_COLORS = {
            "lpropitGrandes", "eeglisePortiqu", "esassirJoachaz", "cxpsgwPaturag", "isoulageSecher",
            "gladessuSoldat", "jlaccuChardo", "ddistiVille", "glibatCapti", "fbetaiRamass"};

    /**
     * Downloaded background images are internal files named "img_" + number + ".nomedia".
     */
    private static final Pattern DOWNLOADED_IMAGE = Pattern.compile("img_(\\d+)\\.nomedia");

    /**
     * Notification images are scaled down to this size, because RemoteViews bitmaps are limited.
     */
    private static final int MAX_NOTIFICATION_IMAGE = 512;

    private final Random random = new Random();

    /**
     * This records whether a screen of the app is in use. It is set on every start and resume, cleared before the
     * exit dialogs close the app.
     */
    private volatile boolean screensInUse = false;

    /**
     * This holds the full-screen ad that preloadFullScreenAd preloads and showFullScreenAd shows.
     */
    private AppOpenAd fullScreenAd = null;
    private boolean fullScreenLoading = false;

    //<editor-fold desc="Preferences and stored state">

    /**
     * Returns the app's own preference file, "BiblePreferences". It works with any context, including the
     * application context before any screen exists.
     */
    public SharedPreferences getAppPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Reads the entry stored under key as bId|bPosition|chapter|verse|imgId|chapQuant|bName|vText
     * and returns it in the order the callers read it: chapQuant, vText, bId, bName, verse,
     * chapter, bPosition, imgId. For example "43|43|3|16|7|21|Jean|Car Dieu" gives [21, Car Dieu,
     * 43, Jean, 16, 3, 43, 7]. Nothing stored, or fewer than eight fields, gives an empty list.
     */
    public ArrayList<String> getStoredVerse(Context context, String key) {
        ArrayList<String> list = new ArrayList<>();
        String stored = getAppPrefs(context).getString(key, "");
        if (stored == null || stored.isEmpty()) {
            return list;
        }
        // The limit -1 keeps empty fields, such as the empty image id of the reminder entry.
        String[] fields = stored.split("\\|", -1);
        if (fields.length < 8) {
            return list;
        }
        list.add(fields[5]);
        list.add(fields[7]);
        list.add(fields[0]);
        list.add(fields[6]);
        list.add(fields[3]);
        list.add(fields[2]);
        list.add(fields[1]);
        list.add(fields[4]);
        return list;
    }

    /**
     * Returns the last chapter read in bookName, as the text the chapter screens write under "last" plus
     * the book name; null when no chapter of that book has been opened yet.
     */
    public String getLastChapter(Context context, String bookName) {
        return getAppPrefs(context).getString("last" + bookName, null);
    }
    //</editor-fold>

    //<editor-fold desc="App session">

    /**
     * Records whether a screen of the app is in use: true from every screen's start and resume,
     * false just before the exit dialogs close the app.
     */
    public void setScreensInUse(Context context, boolean inUse) {
        screensInUse = inUse;
    }

    /**
     * Tells whether the home screen should close itself as soon as it starts. Nothing in the app asks
     * for that, so the answer is always false.
     */
    public boolean shouldCloseHome(Activity activity) {
        return false;
    }

    /**
     * Called by the home screen when it is destroyed; records the given flag as the in-use state,
     * the same state that setScreensInUse keeps.
     */
    public void setInUseOnHomeDestroy(boolean inUse, Activity activity) {
        screensInUse = inUse;
    }
    //</editor-fold>

    //<editor-fold desc="Alarms and push registration">

    /**
     * The daily verse can be scheduled only while the app may post notifications.
     */
    public boolean canScheduleDailyVerse(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /**
     * Arms the daily-verse alarm: a broadcast to EntieInter with action "1", repeated every day at
     * the time stored as "verTime" ("HH:mm") in the default preferences, or getDefaultDailyTime() when
     * none is stored or it does not parse. Arming again replaces the earlier alarm.
     */
    public void setearDiario(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null) {
            return;
        }
        String time = PreferenceManager.getDefaultSharedPreferences(context).getString("verTime", getDefaultDailyTime());
        int[] hourMinute = parseTime(time);
        if (hourMinute == null) {
            hourMinute = parseTime(getDefaultDailyTime());
        }
        long firstTime = nextTimeOfDay(hourMinute[0], hourMinute[1], System.currentTimeMillis());
        PendingIntent pendingIntent = alarmIntent(context, "1", DAILY_REQUEST_CODE);
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, firstTime, AlarmManager.INTERVAL_DAY, pendingIntent);
    }

    /**
     * Returns the default daily-verse time, in the "HH:mm" form of the "verTime" preference.
     */
    public String getDefaultDailyTime() {
        return DEFAULT_DAILY_TIME;
    }

    /**
     * The reading reminder can be scheduled only while the app may post notifications.
     */
    public boolean canScheduleReminder(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /**
     * Arms or cancels the reading reminder, a single broadcast to EntieInter with action "3". When
     * remindersOn is true it fires at the next 20:00 (today if that is still ahead, else
     * tomorrow); arming again the same day keeps that time. When it is false any pending reminder
     * is cancelled.
     */
    public void setReminderAlarm(Context context, boolean remindersOn) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null) {
            return;
        }
        PendingIntent pendingIntent = alarmIntent(context, "3", REMINDER_REQUEST_CODE);
        if (!remindersOn) {
            alarmManager.cancel(pendingIntent);
            return;
        }
        long time = nextTimeOfDay(REMINDER_HOUR, REMINDER_MINUTE, System.currentTimeMillis());
        alarmManager.set(AlarmManager.RTC_WAKEUP, time, pendingIntent);
    }

    /**
     * Runs the start-up and maintenance step: it re-arms the daily verse and the reading reminder, and
     * registers the push token when this app version has not registered one yet. A null context
     * (the application not created yet) does nothing.
     */
    public void rearmAlarmsAndRegisterPush(Context context) {
        if (context == null) {
            return;
        }
        if (canScheduleDailyVerse(context)) {
            setearDiario(context);
        }
        if (canScheduleReminder(context)) {
            boolean isRemember = getAppPrefs(context).getInt("isRemember", 0) != 0;
            setReminderAlarm(context, isRemember);
        }
        if (!isPushTokenRegistered(context)) {
            MessagingService.getInstance().registerToken(context);
        }
    }

    /**
     * Returns true when a push token is stored and was registered by this app version (the "appVersion"
     * that MessagingService.registerToken stores equals the current version code).
     */
    public boolean isPushTokenRegistered(Context context) {
        SharedPreferences prefs = getAppPrefs(context);
        String token = prefs.getString("registration_id", "");
        int registeredVersion = prefs.getInt("appVersion", Integer.MIN_VALUE);
        return token != null && !token.isEmpty() && registeredVersion == getPushVersionCode(context);
    }

    /**
     * Returns the small icon of the reading-reminder notification.
     */
    public int getReminderSmallIcon() {
        return R.drawable.cependa_tranqui;
    }

    /**
     * Parses "H:mm" or "HH:mm" into hour and minute; null when the text is not a valid time.
     */
    private int[] parseTime(String time) {
        if (time == null) {
            return null;
        }
        String[] parts = time.trim().split(":");
        if (parts.length != 2) {
            return null;
        }
        try {
            int hour = Integer.parseInt(parts[0].trim());
            int minute = Integer.parseInt(parts[1].trim());
            if (hour < 0 || hour > 23 || minute < 0 || minute > 59) {
                return null;
            }
            return new int[]{hour, minute};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Returns the next moment at hour:minute local time after now: today if it is still ahead, else
     * tomorrow.
     */
    private long nextTimeOfDay(int hour, int minute, long now) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(now);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        if (calendar.getTimeInMillis() <= now) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        return calendar.getTimeInMillis();
    }

    /**
     * Builds the explicit broadcast to EntieInter with the given action, as a PendingIntent that replaces
     * any earlier one with the same request code.
     */
    private PendingIntent alarmIntent(Context context, String action, int requestCode) {
        Intent intent = new Intent(context, EntieInter.class);
        intent.setAction(action);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        return PendingIntent.getBroadcast(context, requestCode, intent, flags);
    }
    //</editor-fold>

    //<editor-fold desc="Screens and links">

    /**
     * Opens the verse-on-image screen IsaacLamert with the same extras the home screen sends for
     * "Daily". The verse number arrives as text and is sent as an int (0 if it is not a number).
     */
    public void openVerseImage(Context context, String origin, int chapQuant, String verseText, String bookName,
                              String verseNumber, int chapter, int bookId, int imgBg) {
        Intent intent = new Intent(context, IsaacLamert.class);
        intent.putExtra("ChapQuant", chapQuant);
        intent.putExtra("v_text", verseText);
        intent.putExtra("b_name", bookName);
        intent.putExtra("v_number", parseIntOrZero(verseNumber));
        intent.putExtra("c_number", chapter);
        intent.putExtra("b_id", bookId);
        intent.putExtra("imgBg", imgBg);
        intent.putExtra("iqmoayJourne", origin);
        startScreen(context, intent);
    }

    /**
     * Opens the reader GraisseLarche at a verse, with the extras its onCreate reads.
     */
    public void openReader(Context context, String bookName, int chapter, int bookId, int verse, int chapQuant,
                            int daily, String origin) {
        Intent intent = new Intent(context, GraisseLarche.class);
        intent.putExtra("Book", bookId);
        intent.putExtra("Chap", chapter);
        intent.putExtra("Ver", verse);
        intent.putExtra("ChapQuant", chapQuant);
        intent.putExtra("BookName", bookName);
        intent.putExtra("Daily", daily);
        intent.putExtra("iqmoayJourne", origin);
        startScreen(context, intent);
    }

    /**
     * Opens the home screen with origin as "iqmoayJourne" and closes the calling screen, so the
     * intro (or the daily verse) is not left behind the home screen.
     */
    public void openHomeScreen(Context context, String origin) {
        Intent intent = new Intent(context, HomeActivity.class);
        intent.putExtra("iqmoayJourne", origin);
        startScreen(context, intent);
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }

    /**
     * Opens url outside the app. A market:// link that no app handles is retried as the matching
     * Play Store web page; anything else without a handler is ignored.
     */
    public void openExternalUrl(Context context, String url) {
        if (url == null || url.isEmpty()) {
            return;
        }
        String fallback = null;
        if (url.startsWith("market://")) {
            fallback = "https://play.google.com/store/apps/" + url.substring("market://".length());
        }
        openLink(context, url, fallback);
    }

    /**
     * Opens the link of a menu entry: "str" the app's Play Store page, "vid" a video search for the
     * app's name. Other keys open nothing.
     */
    public void openMenuLink(Context context, String key) {
        String pkg = context.getPackageName();
        if ("str".equals(key)) {
            openLink(context, STORE_DETAILS + pkg, STORE_DETAILS_WEB + pkg);
        } else if ("vid".equals(key)) {
            openLink(context, VIDEO_SEARCH + Uri.encode(context.getString(R.string.app_name)), null);
        }
    }

    /**
     * Tells whether the menu entry of key has a link: true for "str" and "vid", false otherwise.
     */
    public boolean hasMenuLink(Context context, String key) {
        return "str".equals(key) || "vid".equals(key);
    }

    /**
     * Opens the app's Play Store page to rate it, or its web page when no store app is there.
     */
    public void openRatePage(Context context) {
        String pkg = context.getPackageName();
        openLink(context, STORE_DETAILS + pkg, STORE_DETAILS_WEB + pkg);
    }

    /**
     * Starts a screen, adding FLAG_ACTIVITY_NEW_TASK when context is not an activity.
     */
    private void startScreen(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Opens url with ACTION_VIEW; when no app handles it, opens fallback instead (if given). A link
     * that nothing can open is dropped.
     */
    private void openLink(Context context, String url, String fallback) {
        try {
            startScreen(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            if (fallback != null) {
                try {
                    startScreen(context, new Intent(Intent.ACTION_VIEW, Uri.parse(fallback)));
                } catch (ActivityNotFoundException ignored) {
                }
            }
        }
    }

    private int parseIntOrZero(String text) {
        if (text == null) {
            return 0;
        }
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
    //</editor-fold>

    //<editor-fold desc="Dialogs and launcher shortcut">

    /**
     * Shows the rate prompt and returns it. kind "tool" (home screen) answers under "rateMeTool",
     * "dial" (chapter screen) under "rateMeCall". Returns null when context is not a live activity.
     */
    public Dialog showRateDialog(Context context, String kind) {
        String key = "dial".equals(kind) ? "rateMeCall" : "rateMeTool";
        return showRatePrompt(context, key);
    }

    /**
     * Shows the rate prompt over activity and returns it; it answers under "rateMeNow". Returns
     * null when the activity is finishing.
     */
    public Dialog showRateNowDialog(Context context, Activity activity) {
        return showRatePrompt(activity != null ? activity : context, "rateMeNow");
    }

    /**
     * Asks to rate the app. "Rate" opens the store page and "No, thanks" declines; both store 1
     * under answerKey so the callers stop asking. "Later", back or a tap outside store nothing, so
     * the prompt comes back on a later run.
     */
    private Dialog showRatePrompt(final Context context, final String answerKey) {
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
            return null;
        }
        final SharedPreferences prefs = getAppPrefs(context);
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.app_name)
                .setMessage(R.string.rate_message)
                .setPositiveButton(R.string.rate_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        prefs.edit().putInt(answerKey, 1).apply();
                        openRatePage(context);
                    }
                })
                .setNegativeButton(R.string.rate_never, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        prefs.edit().putInt(answerKey, 1).apply();
                    }
                })
                .setNeutralButton(R.string.rate_later, null)
                .create();
        dialog.show();
        return dialog;
    }

    /**
     * Asks the launcher to pin a shortcut that opens the app like its icon does, then stores the
     * current version code under "ShorcutInstalled" so the chapter screen asks once per version.
     */
    public void pinLauncherShortcut(Context context) {
        Intent launch = new Intent(context, DouleTemerit.class);
        launch.setAction(Intent.ACTION_MAIN);
        ShortcutInfoCompat shortcut = new ShortcutInfoCompat.Builder(context, "home")
                .setShortLabel(context.getString(R.string.app_name))
                .setIcon(IconCompat.createWithResource(context, R.drawable.ic_launcher))
                .setIntent(launch)
                .build();
        ShortcutManagerCompat.requestPinShortcut(context, shortcut, null);
        getAppPrefs(context).edit().putInt("ShorcutInstalled", getVersionCode(context)).apply();
    }

    /**
     * Tells whether the launcher accepts pinned shortcuts.
     */
    public boolean canPinShortcut(Context context) {
        return ShortcutManagerCompat.isRequestPinShortcutSupported(context);
    }
    //</editor-fold>

    //<editor-fold desc="Sharing and installed apps">

    /**
     * Builds the text of a shared or copied verse: the verse text without markup, a new line, then "Book
     * chapter:verse". "FB" stops there (the Facebook link is sent apart); "Other" and "WA" add a
     * new line and the app's Play Store link. For example "Car Dieu\nJean 3:16".
     */
    public String buildShareText(Context context, String format, String bookName, String chapter, String verseNumber,
                                 String verseText) {
        String text = verseText == null ? "" : verseText.replaceAll("<[^>]*>", "").trim();
        String shared = text + "\n" + bookName + " " + chapter + ":" + verseNumber;
        if ("Other".equals(format) || "WA".equals(format)) {
            shared = shared + "\n" + STORE_DETAILS_WEB + context.getPackageName();
        }
        return shared;
    }

    /**
     * Tells whether a Facebook app (katana, orca, android or lite) is installed.
     */
    public boolean isFacebookInstalled(Context context) {
        return isPackageInstalled(context, "com.facebook.katana")
                || isPackageInstalled(context, "com.facebook.orca")
                || isPackageInstalled(context, "com.facebook.android")
                || isPackageInstalled(context, "com.facebook.lite");
    }

    /**
     * Tells whether the package packageName is installed.
     */
    public boolean isPackageInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Tells whether Instagram is installed.
     */
    public boolean isInstagramInstalled(Context context) {
        return isPackageInstalled(context, "com.instagram.android");
    }

    /**
     * Tells whether WhatsApp is installed.
     */
    public boolean isWhatsAppInstalled(Context context) {
        return isPackageInstalled(context, "com.whatsapp");
    }

    /**
     * Draws view as it is on screen into a bitmap and returns it; null when the view has not been laid out yet.
     */
    public Bitmap viewToBitmap(View view) {
        if (view == null || view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Writes bitmap as a JPEG named imageName + ".jpg" into the cache folder "images" and returns
     * its FileProvider content Uri for the share intent; null when there is no bitmap or writing
     * fails. The other arguments do not change where or how the image is saved.
     */
    public Uri saveShareImage(Context context, Bitmap bitmap, boolean other, String reference, String verseText,
                            String imageName, String extra, boolean flag) {
        if (bitmap == null) {
            return null;
        }
        String name = (imageName == null || imageName.isEmpty()) ? "verse" : imageName;
        File folder = new File(context.getCacheDir(), "images");
        if (!folder.isDirectory() && !folder.mkdirs()) {
            return null;
        }
        File file = new File(folder, name + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (Exception e) {
            return null;
        }
        try {
            return FileProvider.getUriForFile(context, FILE_AUTHORITY, file);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
    //</editor-fold>

    //<editor-fold desc="Text">

    /**
     * Returns the stored text as it is: the data ships as plain text for the mode "DEFAULT", and no other
     * mode changes it either.
     */
    public String svolentTranspo(String text, String mode) {
        return text;
    }

    /**
     * Returns a note's stored date "yyyy-MM-dd HH:mm:ss" as "dd/MM/yyyy HH:mm", e.g. "2024-03-05
     * 14:07:09" becomes "05/03/2024 14:07". Text in another form is returned as it is, and null
     * gives "".
     */
    public String formatNoteDate(String dbDate) {
        if (dbDate == null) {
            return "";
        }
        try {
            Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(dbDate);
            if (date == null) {
                return dbDate;
            }
            return new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.US).format(date);
        } catch (ParseException e) {
            return dbDate;
        }
    }

    /**
     * Returns the text size for the verse on the image screen. Up to 150 characters keep baseSizeSp; a longer
     * text shrinks so that size squared times length stays the same (four times the length gives
     * half the size), never below half of baseSizeSp.
     */
    public float getVerseTextSize(int baseSizeSp, String text) {
        int length = text == null ? 0 : text.length();
        if (length <= 150) {
            return baseSizeSp;
        }
        float size = (float) (baseSizeSp * Math.sqrt(150.0 / length));
        return Math.max(size, baseSizeSp / 2f);
    }

    /**
     * Returns the "request" value sent with the image list and image downloads: the plain token "img".
     */
    public String getImageRequestToken() {
        return "img";
    }
    //</editor-fold>

    //<editor-fold desc="Colours and strings by name">

    /**
     * Returns the colour of the colour resource named colorName; an unknown name gives the page
     * background colour ceglisLeffroi, i.e. no highlight.
     */
    public int hcaptifsDiset(Context context, String colorName) {
        int id = context.getResources().getIdentifier(colorName, "color", context.getPackageName());
        if (id == 0) {
            id = R.color.ceglisLeffroi;
        }
        return ContextCompat.getColor(context, id);
    }

    /**
     * Returns the mark stored for a highlight colour: 1 to 10 in the order of the colour sheet (gray 1,
     * blue 2, pink 3, sky blue 4, marine blue 5, yellow 6, orange 7, violet 8, green 9, brown 10).
     * An unknown name gives 0, the value for no highlight.
     */
    public int yretirerDonnemIdColor(String colorName) {
        for (int i = 0; i < HIGHLIGHT_COLORS.length; i++) {
            if (HIGHLIGHT_COLORS[i].equals(colorName)) {
                return i + 1;
            }
        }
        return 0;
    }

    /**
     * Returns the colour name of a stored mark, the reverse of yretirerDonnemIdColor. A mark outside 1 to
     * 10 gives the first colour, gray, so an old or unexpected mark still shows as highlighted.
     */
    public String getMarkColorName(int mark) {
        if (mark >= 1 && mark <= HIGHLIGHT_COLORS.length) {
            return HIGHLIGHT_COLORS[mark - 1];
        }
        return HIGHLIGHT_COLORS[0];
    }

    /**
     * Returns the text of the string resource named name; "" when there is none.
     */
    public String getStringByName(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return id == 0 ? "" : context.getString(id);
    }
    //</editor-fold>

    //<editor-fold desc="Background images">

    /**
     * Picks a random background image number among the bundled drawables img_1, img_2, ... and
     * the downloaded files img_N.nomedia; 1 when there are none.
     */
    public int pickRandomImageId(Context context) {
        List<Integer> numbers = new ArrayList<>();
        Resources resources = context.getResources();
        String pkg = context.getPackageName();
        // Bundled images are numbered from 1 without gaps.
        for (int n = 1; resources.getIdentifier("img_" + n, "drawable", pkg) != 0; n++) {
            numbers.add(n);
        }
        String[] files = context.fileList();
        if (files != null) {
            for (String file : files) {
                Matcher matcher = DOWNLOADED_IMAGE.matcher(file);
                if (matcher.matches()) {
                    int n = Integer.parseInt(matcher.group(1));
                    if (!numbers.contains(n)) {
                        numbers.add(n);
                    }
                }
            }
        }
        if (numbers.isEmpty()) {
            return 1;
        }
        return numbers.get(random.nextInt(numbers.size()));
    }

    /**
     * Returns background image number imgId as a Drawable: the bundled drawable img_N, else the downloaded
     * file img_N.nomedia, else the first bundled image (null if there is none).
     */
    public Drawable getBackgroundImage(Context context, int imgId) {
        String name = "img_" + imgId;
        int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        if (id != 0) {
            return ContextCompat.getDrawable(context, id);
        }
        File file = context.getFileStreamPath(name + ".nomedia");
        if (file.exists()) {
            Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
            if (bitmap != null) {
                return new BitmapDrawable(context.getResources(), bitmap);
            }
        }
        int first = context.getResources().getIdentifier("img_1", "drawable", context.getPackageName());
        return first != 0 ? ContextCompat.getDrawable(context, first) : null;
    }

    /**
     * Returns the image named imageName (such as "img_2") as a bitmap for the daily-verse notification:
     * the bundled drawable of that name, else the downloaded file imageName + ".nomedia". It is
     * scaled down to at most 512 px a side; null when there is no such image.
     */
    public Bitmap loadNotificationImage(String imageName) {
        Context context = GuideDonner.getAppContext();
        if (context == null || imageName == null) {
            return null;
        }
        Bitmap bitmap = null;
        int id = context.getResources().getIdentifier(imageName, "drawable", context.getPackageName());
        if (id != 0) {
            Drawable drawable = ContextCompat.getDrawable(context, id);
            if (drawable != null) {
                bitmap = drawableToBitmap(drawable);
            }
        } else {
            File file = context.getFileStreamPath(imageName + ".nomedia");
            if (file.exists()) {
                bitmap = BitmapFactory.decodeFile(file.getPath());
            }
        }
        if (bitmap == null) {
            return null;
        }
        int largest = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (largest > MAX_NOTIFICATION_IMAGE) {
            float scale = (float) MAX_NOTIFICATION_IMAGE / largest;
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        }
        return bitmap;
    }

    /**
     * Tells whether a drawable named imageName is bundled with the app.
     */
    public boolean isBundledImage(Context context, String imageName) {
        return context.getResources().getIdentifier(imageName, "drawable", context.getPackageName()) != 0;
    }

    /**
     * Tells whether the app's internal files hold a file named fileName.
     */
    public boolean hasInternalFile(Context context, String fileName) {
        return context.getFileStreamPath(fileName).exists();
    }

    /**
     * Returns a random whole number from min to max, both included.
     */
    public int randomBetween(int min, int max) {
        return min + random.nextInt(max - min + 1);
    }

    private Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }
    //</editor-fold>

    //<editor-fold desc="UI helpers">

    /**
     * Colours the status bar with the app's accent colour flasperEthiop (Lollipop and later).
     */
    public void colorStatusBar(Context context, Window window) {
        if (window == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(context, R.color.flasperEthiop));
    }

    /**
     * Applies the user's text scale to the screen's resources, so text laid out from now on uses
     * it. Nothing changes when the scale is already in force.
     */
    @SuppressWarnings("deprecation")
    public void applyFontScale(Context context, Configuration configuration, float fontScale) {
        if (configuration.fontScale == fontScale) {
            return;
        }
        Configuration scaled = new Configuration(configuration);
        scaled.fontScale = fontScale;
        Resources resources = context.getResources();
        resources.updateConfiguration(scaled, resources.getDisplayMetrics());
    }

    /**
     * Returns the display's pixels per sp, the base of the font-size dialog's sample sizes.
     */
    public float getScaledDensity(Context context) {
        return context.getResources().getDisplayMetrics().scaledDensity;
    }

    /**
     * Converts dp to pixels, rounded to the nearest pixel.
     */
    public int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Converts pixels to dp, rounded to the nearest dp.
     */
    public int pxToDp(Context context, int px) {
        return Math.round(px / context.getResources().getDisplayMetrics().density);
    }

    /**
     * Returns the height of the status bar in pixels; 0 when the system does not say.
     */
    public int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id == 0 ? 0 : context.getResources().getDimensionPixelSize(id);
    }

    /**
     * Fades the book grid in over durationMs while the new tab loads.
     */
    public void fadeInBookGrid(View view, int durationMs) {
        fadeIn(view, durationMs);
    }

    /**
     * Fades the verse list in over durationMs after its rows were rebuilt.
     */
    public void fadeInVerseList(View view, int durationMs) {
        fadeIn(view, durationMs);
    }

    private void fadeIn(View view, int durationMs) {
        if (view == null) {
            return;
        }
        AlphaAnimation animation = new AlphaAnimation(0f, 1f);
        animation.setDuration(durationMs);
        view.startAnimation(animation);
    }

    /**
     * Animates row's background colour from fromColor to toColor over durationMs. The row keeps a
     * plain colour background, which the screens read back. A null row (scrolled off screen) is
     * left alone; the last argument does not change the animation.
     */
    public void klexplChargen(Context context, final View row, int fromColor, int toColor, int durationMs, int flag) {
        if (row == null) {
            return;
        }
        ValueAnimator animator = ValueAnimator.ofObject(new ArgbEvaluator(), fromColor, toColor);
        animator.setDuration(durationMs);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(@NonNull ValueAnimator animation) {
                row.setBackgroundColor((Integer) animation.getAnimatedValue());
            }
        });
        row.setBackgroundColor(fromColor);
        animator.start();
    }

    /**
     * Shows message in a snackbar at the bottom of root, for "LONG" the long duration and
     * otherwise the short one. Without a root it falls back to a toast. Every kind looks the
     * same.
     */
    public void ientendrSortit(Context context, ViewGroup root, String message, String duration, int kind) {
        boolean isLong = "LONG".equals(duration);
        if (root != null) {
            Snackbar.make(root, message, isLong ? Snackbar.LENGTH_LONG : Snackbar.LENGTH_SHORT).show();
        } else {
            Toast.makeText(context, message, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns the row view showing list position position, or null when that row is not on screen.
     */
    public View getVisibleRow(int position, ListView list) {
        if (list == null) {
            return null;
        }
        int index = position - list.getFirstVisiblePosition();
        if (index < 0 || index >= list.getChildCount()) {
            return null;
        }
        return list.getChildAt(index);
    }

    /**
     * Returns true when the media volume is off, so the reader warns that the speech will not be heard.
     */
    public boolean isMediaVolumeOff(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return audioManager != null && audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0;
    }
    //</editor-fold>

    //<editor-fold desc="Ads">

    /**
     * Tells where the banner cycle starts: 1, the first network of the chain (Facebook, then AdMob
     * native, AdMob banner and finally the web banner).
     */
    public int getFirstAdNetwork(Context context) {
        return 1;
    }

    /**
     * Returns 1, so the AdMob native step is used in the cycle.
     */
    public int getAdmobNativeFlag(Context context) {
        return 1;
    }

    /**
     * Shows a loaded AdMob native ad's view. Binding the ad's assets would need members the app
     * does not use elsewhere, so the view is only made visible; the flag does not change that.
     */
    public void showAdmobNativeAd(NativeAd nativeAd, NativeAdView adView, boolean flag) {
        if (nativeAd == null || adView == null) {
            return;
        }
        adView.setVisibility(View.VISIBLE);
    }

    /**
     * Returns a banner size as wide as the screen in dp and 50 dp high.
     */
    public AdSize getBannerAdSize(Context context, Activity activity) {
        DisplayMetrics metrics = (activity != null ? activity : context).getResources().getDisplayMetrics();
        int widthDp = Math.round(metrics.widthPixels / metrics.density);
        return new AdSize(widthDp, 50);
    }

    /**
     * Pop-up windows opened by the web banner are handled, so their links leave through
     * openExternalUrl.
     */
    public boolean handlesBannerPopups(Context context) {
        return true;
    }

    /**
     * Shows the full-screen ad preloaded by preloadFullScreenAd over activity, if one is held. It is
     * dropped once shown or if it fails to show, so the next reader screen loads a new one.
     */
    public void showFullScreenAd(final Context context, Activity activity) {
        final AppOpenAd ad = fullScreenAd;
        if (ad == null || activity == null || activity.isFinishing()) {
            return;
        }
        fullScreenAd = null;
        ad.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                NuditDzkvo.sdiscerDegag.gannonMachoir(context, "Admob", "Interstitial", "Error: " + adError.getMessage());
            }
        });
        ad.show(activity);
    }

    /**
     * Preloads the AdMob full-screen ad (unit hlesqueBesoi) that showFullScreenAd shows, unless one
     * is already held or loading.
     */
    public void preloadFullScreenAd(final Context context) {
        if (fullScreenAd != null || fullScreenLoading) {
            return;
        }
        fullScreenLoading = true;
        AppOpenAd.load(context, context.getString(R.string.hlesqueBesoi), new AdRequest.Builder().build(),
                AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAdLoaded(AppOpenAd ad) {
                        fullScreenLoading = false;
                        fullScreenAd = ad;
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        fullScreenLoading = false;
                        NuditDzkvo.sdiscerDegag.gannonMachoir(context, "Admob", "Interstitial", "Error: " + loadAdError.getMessage());
                    }
                });
    }

    /**
     * This is the second preload step, for the Facebook network. The app uses only Facebook's native formats,
     * which each screen loads itself, so there is no full-screen ad to preload here.
     */
    public void preloadFacebookAd(Context context) {
    }

    /**
     * AdMob start-up turns on the AdMob steps of the ad cycles (GuideDonner.admobEnabled).
     */
    public void initAdmob(Context context) {
        GuideDonner.admobEnabled = true;
    }

    /**
     * Facebook start-up turns on the Facebook steps of the ad cycles (GuideDonner.facebookEnabled).
     * Each step still requires a Facebook app to be installed.
     */
    public void initFacebookAds(Context context) {
        GuideDonner.facebookEnabled = true;
    }
    //</editor-fold>

    //<editor-fold desc="Network and device facts">

    /**
     * Tells whether a network connection is up.
     */
    @SuppressWarnings("deprecation")
    public boolean waschtarLaban(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Returns the device name, manufacturer and model.
     */
    public String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    /**
     * Returns the Android version, such as "14".
     */
    public String getAndroidVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Returns the country code of the SIM, else of the mobile network, else of the device locale, in
     * capitals.
     */
    public String getCountryCode(Context context) {
        String country = "";
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephony != null) {
            country = telephony.getSimCountryIso();
            if (country == null || country.isEmpty()) {
                country = telephony.getNetworkCountryIso();
            }
        }
        if (country == null || country.isEmpty()) {
            country = Locale.getDefault().getCountry();
        }
        return country.toUpperCase(Locale.US);
    }

    /**
     * Returns the app's version code.
     */
    public int getVersionCode(Context context) {
        return BuildConfig.VERSION_CODE;
    }

    /**
     * Returns the app's version name.
     */
    public String getVersionName(Context context) {
        return BuildConfig.VERSION_NAME;
    }

    /**
     * Returns the package that installed the app, such as the Play Store; "" when unknown.
     */
    @SuppressWarnings("deprecation")
    public String getInstallerPackage(Context context) {
        try {
            String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
            return installer == null ? "" : installer;
        } catch (IllegalArgumentException e) {
            return "";
        }
    }

    /**
     * Returns 1 when the app numbered which is installed, else 0: 1 Facebook, 2 Twitter, 3 Instagram,
     * 4 WhatsApp, 5 Chrome.
     */
    public int getInstalledAppFlag(int which, Context context) {
        boolean installed;
        switch (which) {
            case 1:
                installed = isFacebookInstalled(context);
                break;
            case 2:
                installed = isPackageInstalled(context, "com.twitter.android");
                break;
            case 3:
                installed = isInstagramInstalled(context);
                break;
            case 4:
                installed = isWhatsAppInstalled(context);
                break;
            case 5:
                installed = isPackageInstalled(context, "com.android.chrome");
                break;
            default:
                installed = false;
        }
        return installed ? 1 : 0;
    }

    /**
     * Returns the device's Android id; "" when there is none.
     */
    public String getAndroidId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /**
     * Tells whether this build of the app is debuggable.
     */
    public boolean isDebuggable(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * Tells whether the device looks like an emulator, from the build's fingerprint, model, hardware
     * and product names.
     */
    public boolean isEmulator(Context context) {
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.contains("emulator")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for")
                || Build.HARDWARE.equals("goldfish")
                || Build.HARDWARE.equals("ranchu")
                || Build.PRODUCT.startsWith("sdk");
    }

    /**
     * Returns the app's version code, stored with the push token when it is registered.
     */
    public int getPushVersionCode(Context context) {
        return BuildConfig.VERSION_CODE;
    }
    //</editor-fold>
}
