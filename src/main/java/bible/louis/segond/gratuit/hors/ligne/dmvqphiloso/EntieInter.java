/*
 * Handles broadcasts whose action string picks one of three jobs. "1" posts a daily-verse
 * notification with a random image and custom layouts when the isUpgraded preference is set, then
 * re-schedules the reminder. "2" re-arms alarms and re-schedules both jobs. "3" posts a reading
 * reminder for the last stored book and chapter, then re-schedules the daily verse. Before
 * branching it loads preferences, acquires the TerriCroyez verse store, and picks an image, layout
 * and small icon for the running API level. Channel and notification ids are digit slices of one
 * string resource, with a different slice for each job.
 */
package bible.louis.segond.gratuit.hors.ligne.dmvqphiloso;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import bible.louis.segond.gratuit.hors.ligne.GuideDonner;
import bible.louis.segond.gratuit.hors.ligne.R;
import bible.louis.segond.gratuit.hors.ligne.aupargouve.DouleTemerit;
import bible.louis.segond.gratuit.hors.ligne.petrieqxfye.LuimemeComme;
import bible.louis.segond.gratuit.hors.ligne.petrieqxfye.NouveaEncor;
import bible.louis.segond.gratuit.hors.ligne.petrieqxfye.TerriCroyez;

import java.util.ArrayList;

public class EntieInter extends BroadcastReceiver {

    //<editor-fold desc="Attributes">

    public String notificationId;
    /**
     * Resource string that the channel id and notification id are sliced from; the action "3"
     * slices need at least seven characters, and each slice must be digits for the notify call's
     * parseInt.
     */
    public String notificationIdDigits;
    /**
     * Set inside each notifying branch before the builder is created, because the builder
     * constructor takes it.
     */
    public String notificationChannelId;
    /**
     * Expanded layout built only on Lollipop and later; it is attached through the builder on N
     * and later, or directly on the notification on API 22 and 23.
     */
    private RemoteViews bigRemoteViews;
    //</editor-fold>

    //<editor-fold desc="Implemented methods">

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();

        // A missing or empty action exits before any preferences, store or notification work.
        if (action == null || action.equals("")) {
            return;
        }

        notificationIdDigits = context.getResources().getString(R.string.lmettraArriv);
        NouveaEncor appHelper = NouveaEncor.sdiscerDegag;

        //<editor-fold desc="Get isRemember from SharedPreferences">
        SharedPreferences preferences = appHelper.getAppPrefs(context);
        // Read up front so every path that calls setReminderAlarm can pass it; nonzero means
        // enabled, and a missing key means disabled.
        boolean isRemember = (preferences.getInt("isRemember", 0) != 0);
        //</editor-fold>

        TerriCroyez verseStore = TerriCroyez.getInstance(context);
        // The store is acquired once here, before any branch runs its verse, chapter-count,
        // book-number or book-name queries.
        verseStore.acquire();

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Default notification sound, shared by both notification kinds.
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder builder;

        //<editor-fold desc="Image and Layout for Summary Daily Verse">
        int imgId = appHelper.pickRandomImageId(context);

        // The drawable name comes from the random id, e.g. id 7 gives "img_7"; the same id is
        // saved in the daily record and passed as the imgBg extra.
        String imageName = "img_" + imgId;
        Bitmap bitmap = appHelper.loadNotificationImage(imageName);

        int layoutId;
        int smallIcon;

        // S and later use their own collapsed layout and icon; Lollipop up to S, and older levels,
        // each use their own layout with the launcher icon. Action "3" later replaces the icon on
        // levels above Lollipop.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            layoutId = R.layout.egaree_diacr;
            smallIcon = R.drawable.cependa_tranqui;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            layoutId = R.layout.rassem_rejoui;
            smallIcon = R.drawable.ic_launcher;
        } else {
            layoutId = R.layout.guerre_xjpyd;
            smallIcon = R.drawable.ic_launcher;
        }
        //</editor-fold>

        //<editor-fold desc="Intent to LuimemeComme">
        Intent intent2 = new Intent(context, LuimemeComme.class);
        // NO_HISTORY keeps the started activity out of the back stack once the user leaves it.
        intent2.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

        boolean isUpgraded = preferences.getBoolean("isUpgraded", false);
        // When no push token is registered, alarms are re-armed and push registration is attempted
        // on every broadcast, whatever the action.
        if (!appHelper.isPushTokenRegistered(context)) {
            appHelper.rearmAlarmsAndRegisterPush(GuideDonner.getAppContext());
        }

        // The daily-verse job needs both action "1" and the upgraded flag; action "1" without the
        // flag matches no branch, so nothing is posted or rescheduled.
        if (action.equals("1") && isUpgraded) {

            //<editor-fold desc="Set notification ids">
            notificationChannelId = notificationIdDigits.substring(0, 4);
            // Channel id is characters 0–3 and notification id characters 2–5, so they share two
            // digits: for digits d0…d6 the channel is d0d1d2d3 and the id d2d3d4d5.
            notificationId = notificationIdDigits.substring(2, 6);
            //</editor-fold>

            ArrayList<String>
                    list = verseStore.getRandomBlessing();

            // An empty list skips the notification and the saved record, but the reminder is still
            // rescheduled afterwards.
            if (list.size() > 0) {
                //<editor-fold desc="New Daily Verse">

                String vText = list.get(4);
                // Fields are positional: 0 verse number, 1 book id, 2 chapter, 3 book name, 4
                // verse text; the three numeric fields must parse as integers.
                String bName = list.get(3);
                int vNumber = Integer.parseInt(list.get(0));
                int cNumber = Integer.parseInt(list.get(2));
                int bId = Integer.parseInt(list.get(1));

                int chapQuant = verseStore.getChapterCount(bId);

                // Example: book "Book", chapter 3, verse 16 and text "x" give Book 3:16 "x" as the
                // plain content text.
                String summary = bName + " " + cNumber + ":" + vNumber + " \"" + vText + "\"";

                //<editor-fold desc="Save Data to SharePreferences">
                //bId|bPosition|cNumber|vNumber|imgId|chapQuant|bName|vText
                int bPosition = verseStore.getBookNumberFromId(bId);
                // Fields are joined with '|' in the order given in the comment above, so readers
                // of "dailyVerse" must split on that character.
                String dailyData = bId + "|" + bPosition + "|" + cNumber + "|" + vNumber + "|" + imgId + "|" + chapQuant + "|" + bName + "|" + vText;

                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("dailyVerse", dailyData);
                // apply writes asynchronously, so posting the notification does not wait for the
                // disk write.
                editor.apply();
                //</editor-fold>

                //<editor-fold desc="Intent extras">
                Intent intent1 = new Intent(context, DouleTemerit.class);
                intent1.putExtra("Action", "Daily");
                intent1.putExtra("ChapQuant", chapQuant);
                intent1.putExtra("v_text", vText);
                intent1.putExtra("b_name", bName);
                intent1.putExtra("v_number", vNumber);
                intent1.putExtra("c_number", cNumber);
                intent1.putExtra("b_id", bId);
                intent1.putExtra("imgBg", imgId);
                intent1.putExtra("iqmoayJourne", "Daily");
                //</editor-fold>

                intent1.setAction("" + System.currentTimeMillis());

                PendingIntent pendingIntent;
                //<editor-fold desc="PendingIntent Creation">
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    // Android 12 and later require an explicit mutability flag, so FLAG_IMMUTABLE
                    // is added there; FLAG_ONE_SHOT lets the intent be sent once. The request code
                    // is the current time cast to int.
                    pendingIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), intent1, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

                    intent2.putExtra("Daily", 1);

                    PendingIntent.getActivity(context, (int) System.currentTimeMillis(), intent2, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

                } else {

                    pendingIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), intent1, PendingIntent.FLAG_ONE_SHOT);

                    intent2.putExtra("Daily", 1);

                    PendingIntent.getActivity(context, (int) System.currentTimeMillis(), intent2, PendingIntent.FLAG_ONE_SHOT);
                }

                //</editor-fold>

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                    // Expanded layout holds the quoted verse, the reference line and the chosen
                    // image.
                    bigRemoteViews = new RemoteViews(context.getPackageName(), R.layout.gueri_telle);

                    bigRemoteViews.setTextViewText(R.id.bexhaleLorie, "\"" + vText + "\"");
                    bigRemoteViews.setTextViewText(R.id.hdependeGalile, bName + " " + cNumber + ":" + vNumber);
                    bigRemoteViews.setImageViewBitmap(R.id.hvingtseMiser, bitmap);
                }

                RemoteViews homeView = new RemoteViews(context.getPackageName(), layoutId);

                // The collapsed view appends " (+)" to the quoted text; the expanded view does
                // not.
                homeView.setTextViewText(R.id.bexhaleLorie, "\"" + vText + "\" (+)");
                homeView.setTextViewText(R.id.hdependeGalile, bName + " " + cNumber + ":" + vNumber);
                homeView.setImageViewBitmap(R.id.hvingtseMiser, bitmap);

                // Create a expandable notification

                builder = new NotificationCompat.Builder(context, notificationChannelId)
                        .setSmallIcon(smallIcon)
                        .setContentTitle(context.getResources().getString(R.string.udefendMalgre))
                        .setContentText(summary)
                        .setAutoCancel(true)
                        .setContent(homeView)
                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                        .setSound(soundUri);

                // From N on, the expanded layout goes through the builder; on API 22 and 23 it is
                // set after build.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    builder.setCustomBigContentView(bigRemoteViews);
                }

                builder.setContentIntent(pendingIntent);

                // From O on, a notification must belong to a channel, so the channel is created
                // with high importance before posting; creating an existing channel again does not
                // reset its importance.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                    NotificationChannel notificationChannel =
                            new NotificationChannel(notificationChannelId, context.getPackageName(), NotificationManager.IMPORTANCE_HIGH);

                    if (notificationManager != null)
                        notificationManager.createNotificationChannel(notificationChannel);

                    builder.setChannelId(notificationChannelId);
                }

                Notification notification = builder.build();

                //<editor-fold desc="Expanded view on API 22-23">
                // Below API 24 the expanded view is set on the notification itself
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N && Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP)
                {
                    // The condition admits only API 22 and 23, above Lollipop and below N.
                    notification.bigContentView = bigRemoteViews;
                }
                //</editor-fold>

                if (notificationManager != null)
                    notificationManager.notify(Integer.parseInt(notificationId), notification);

                //</editor-fold>
            }

            // New Service Receiver
            if (appHelper.canScheduleReminder(context)) {

                // Prepare Notification Receiver
                appHelper.setReminderAlarm(context, isRemember);
            }
        } else if (action.equals("2")) {

            // Action "2" posts nothing: it re-arms alarms and push, then re-schedules each job
            // whose check allows it.
            appHelper.rearmAlarmsAndRegisterPush(GuideDonner.getAppContext());

            // Daily Verse Receiver
            if (appHelper.canScheduleDailyVerse(context))
                appHelper.setearDiario(context);

            // New Service Receiver
            if (appHelper.canScheduleReminder(context)) {

                // Prepare Notification Receiver
                appHelper.setReminderAlarm(context, isRemember);
            }
        } else if (action.equals("3")) {

            // The whole reminder job, including the daily-verse reschedule at its end, runs only
            // when canScheduleReminder is true.
            if (appHelper.canScheduleReminder(context)) {

                notificationChannelId = notificationIdDigits.substring(1, 5);
                // This job uses characters 1–4 for the channel and 3–6 for the notification id, a
                // different slice from the daily-verse job.
                notificationId = notificationIdDigits.substring(3, 7);

                //<editor-fold desc="Small icon fallback/workaround">
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                    // Above Lollipop the icon defaults to this drawable and is replaced by
                    // getReminderSmallIcon when that call succeeds; any exception keeps the
                    // default, and a 0 result is replaced with the drawable before building.
                    smallIcon = R.drawable.cependa_tranqui;

                    try {
                        smallIcon = appHelper.getReminderSmallIcon();
                    } catch (Exception ignored) {
                    }
                }


                //</editor-fold>
                //<editor-fold desc="Read Data from SharedPreferences">

                int lastBook = preferences.getInt("lastBook", 0);
                // A lastBook of 0 means no book was stored, so no reminder is posted.
                if (lastBook != 0) {
                    String bookname = verseStore.getBookName(lastBook);
                    if (bookname != null && !bookname.equals("")) {
                        // The last chapter is stored as a string under "last" plus the book name;
                        // a missing or empty value also skips the notification.
                        String lastChap = preferences.getString("last" + bookname, null);
                        if (lastChap != null && !lastChap.equals("")) {

                            //<editor-fold desc="Create New Remember">
                    /*
                     * bookId|bookPosition|chapter|verse|imgId|chapQuant|bookName|verseText
                     */
                            int bookposition = verseStore.getBookNumberFromId(lastBook);

                            // Uses the same eight-field layout as the daily record, with the verse
                            // fixed at 1, an empty image id and a single space as the text.
                            String rememberString = lastBook + "|"//bId
                                    + bookposition + "|"//bposition
                                    + lastChap + "|"//Chapter
                                    + "1" + "|"//v_number
                                    + "" + "|"//imgId
                                    + verseStore.getChapterCount(lastBook) + "|"//chapQuant
                                    + bookname + "|"//b_name
                                    + " "//v_text
                                    ;

                            SharedPreferences.Editor locationEditor = preferences.edit();
                            locationEditor.putString("rememberVerse", rememberString);
                            locationEditor.apply();
                            //</editor-fold>

                            //<editor-fold desc="Intent extras">
                            Intent intent1 = new Intent(context, DouleTemerit.class);
                            intent1.putExtra("Action", "Remember");
                            intent1.putExtra("Book", lastBook);
                            // The stored chapter string must parse as an integer here.
                            intent1.putExtra("Chap", Integer.parseInt(lastChap));
                            intent1.putExtra("ChapQuant", verseStore.getChapterCount(lastBook));
                            intent1.putExtra("BookName", bookname);
                            intent1.putExtra("iqmoayJourne", "Remember");
                            //</editor-fold>

                            PendingIntent pendingIntent;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {

                                pendingIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), intent1, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
                            } else {
                                pendingIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), intent1, PendingIntent.FLAG_ONE_SHOT);

                            }

                            // The title and the first content part are string resources looked up
                            // by name through the helper.
                            String title = appHelper.getStringByName(context, "amemoireLentend") + " " + appHelper.getStringByName(context, "apythonDimin");
                            String firstPart = appHelper.getStringByName(context, "osophonZfhba");
                            String secondPart = " " + bookname + " " + lastChap;
                            String thirdPart = ", " + context.getResources().getString(R.string.udefendMalgre);
                            String content = firstPart + secondPart + thirdPart;

                            Spannable spannableContent = new SpannableString(content);
                            // Everything after firstPart is bold: with a 10-character firstPart
                            // and 30-character content, characters 10 to 29 are bold, covering the
                            // book, chapter and trailing text.
                            spannableContent.setSpan(new StyleSpan(Typeface.BOLD), firstPart.length(), content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                            //<editor-fold desc="Fallback icon if none was found">
                            if (smallIcon == 0)
                                smallIcon = R.drawable.cependa_tranqui;
                            //</editor-fold>

                            NotificationCompat.Builder mBuilder =
                                    new NotificationCompat.Builder(context, notificationChannelId)
                                            .setSmallIcon(smallIcon)
                                            .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher))
                                            .setContentTitle(title)
                                            .setContentText(
                                                    spannableContent)
                                            .setAutoCancel(true)
                                            .setContentIntent(pendingIntent)
                                            .setPriority(NotificationCompat.PRIORITY_HIGH)
                                            .setStyle(new NotificationCompat.BigTextStyle().bigText(spannableContent))
                                            .setSound(soundUri);

                            // Same channel setup as the daily job, using this job's channel id.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                NotificationChannel notificationChannel =
                                        new NotificationChannel(notificationChannelId, context.getPackageName(), NotificationManager.IMPORTANCE_HIGH);

                                if (notificationManager != null)
                                    notificationManager.createNotificationChannel(notificationChannel);

                                mBuilder.setChannelId(notificationChannelId);
                            }

                            Notification notification = mBuilder.build();
                            //</editor-fold>

                            if (notificationManager != null)
                                notificationManager.notify(Integer.parseInt(notificationId), notification);
                        }
                    }
                }
                // Daily Verse Receiver
                if (appHelper.canScheduleDailyVerse(context))
                    appHelper.setearDiario(context);
            }
        }
    }
    //</editor-fold>
}
