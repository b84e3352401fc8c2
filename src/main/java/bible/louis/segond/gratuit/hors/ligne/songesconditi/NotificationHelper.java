/*
 * Turns a received push message into an action. It first refreshes scheduled alarms, then,
 * depending on the value of title, re-arms alarms and push registration, opens a link, or builds
 * and posts a system notification. For a notification, loadImageAndNotify can download a picture
 * on a shared Volley queue before calling postNotification, which builds the tap intent, the style
 * and the channel. prefs and notificationManager are set by handleNotification and read later by
 * postNotification, so handleNotification must run first.
 */
package bible.louis.segond.gratuit.hors.ligne.songesconditi;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.Spanned;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import bible.louis.segond.gratuit.hors.ligne.GuideDonner;
import bible.louis.segond.gratuit.hors.ligne.R;
import bible.louis.segond.gratuit.hors.ligne.aupargouve.DouleTemerit;
import bible.louis.segond.gratuit.hors.ligne.petrieqxfye.NouveaEncor;
import bible.louis.segond.gratuit.hors.ligne.petrieqxfye.NuditDzkvo;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;

/**
 * Notification helper for FCM messages.
 **/

public enum NotificationHelper {

    @SuppressWarnings("unused")
    INSTANCE;

    private final NouveaEncor helper = NouveaEncor.sdiscerDegag;
    private final NuditDzkvo logger = NuditDzkvo.sdiscerDegag;
    /**
     * Set on each handleNotification call and read later, possibly after an image download
     * finishes.
     */
    private SharedPreferences prefs;
    private static NotificationManager notificationManager;
    /**
     * One queue, started by the first picture, serves every later one.
     */
    private static RequestQueue imageQueue;

    /**
     * When called from MessagingService, title carries the "Title" data field and becomes the
     * notification title, and Title carries "Description" and becomes the body text. That caller
     * passes "" rather than null.
     */
    public void handleNotification(final Context context, String title, String description, String Link, String extra, String bigImageUrl) {

        prefs = PreferenceManager.getDefaultSharedPreferences(context);

        // Alarm scheduling runs before the null check, so it happens even for messages that post
        // nothing.
        if(helper.canScheduleDailyVerse(context)) helper.setearDiario(context);

        if(helper.canScheduleReminder(context)) {
           // Any non-zero stored value counts as true; a missing key reads as 0, which is false.
           boolean isRemember = helper.getAppPrefs(context).getInt("isRemember", 0) != 0;
           helper.setReminderAlarm(context, isRemember);
        }

        if (title == null || description == null) {
            return;
        }

        // Kept in the static field because postNotification, which can be reached after an
        // asynchronous download, uses it to post.
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // "ALA" does nothing more. "URI" and "WEB" act on Link only when helper.waschtarLaban
        // returns true, and post no notification. Any other title posts a notification.
        switch (title) {

            case "ALA":
                break;
            // Uses the application context rather than the service context passed in.
            case "FOR":
                helper.rearmAlarmsAndRegisterPush(GuideDonner.getAppContext());
                break;
            case "URI":
                if (helper.waschtarLaban(context)) {
                    logger.gannonMachoir(context, "Notification", "Received", title + " : " + Link);
                    helper.openExternalUrl(context, Link);
                }
                break;
            case "WEB":
                if (helper.waschtarLaban(context)) {
                    logger.gannonMachoir(context, "Notification", "Received", title + " : " + Link);
                    Uri u = Uri.parse(Link);
                    // The service is not an activity, so the browser starts in a new task.
                    context.startActivity(new Intent(Intent.ACTION_VIEW, u).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
                break;
            default:
                logger.gannonMachoir(context, "Notification", "Received", title);
                loadImageAndNotify(context, Link, title, description, extra, bigImageUrl);
                break;
        }

    }

    /**
     * bigImageUrl must not be null, because equals is called on it. An empty string skips the download.
     */
    private void loadImageAndNotify(final Context context, final String Link, final String title, final String description, final String extra, final String bigImageUrl) {

        if (!bigImageUrl.equals("")) {

            // On success the picture goes into the notification, and on a download error the
            // notification is still posted without it. A maximum width and height of 0 mean no
            // downscaling, and RGB_565 uses 2 bytes per pixel instead of 4.
            ImageRequest request = new ImageRequest(bigImageUrl, new Response.Listener < Bitmap > () {
                @Override
                public void onResponse(Bitmap response) {
                    postNotification(context, Link, title, description, extra, response);
                }
            }, 0, 0, ImageView.ScaleType.CENTER, Bitmap.Config.RGB_565, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    postNotification(context, Link, title, description, extra, null);
                }
            });

            // Tagged with the enum instance, so these requests can be cancelled as a group by that
            // tag.
            request.setTag(this);

            // The application context keeps the queue from holding on to the service.
            if (imageQueue == null) imageQueue = Volley.newRequestQueue(context.getApplicationContext());
            imageQueue.add(request);

        } else {
            postNotification(context, Link, title, description, extra, null);
        }
    }

    @SuppressLint("UnspecifiedImmutableFlag")
    private void postNotification(@NonNull final Context context, String Link, String title, String description, String extra, Bitmap bigImg) {

        // Before Lollipop the launcher icon is the small icon; from Lollipop on, a separate
        // drawable is used.
        int icon = Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ? R.drawable.ic_launcher : R.drawable.repondr_vigueur;
        Intent intent;

        // A non-empty Link opens that URI when tapped; otherwise the tap opens the explicit
        // DouleTemerit class.
        if(Link != null && !Link.equals("")) {
            Uri u = Uri.parse(Link);
            intent = new Intent(Intent.ACTION_VIEW, u);
        } else {
            intent = new Intent().setClass(context, DouleTemerit.class);
        }

        intent.putExtra("extranptificationmsg", title);

        PendingIntent pContent;

        // Request code 0 with FLAG_UPDATE_CURRENT means each new notification's intent overwrites
        // the extras of the earlier pending intent. From Android 12 a mutability flag is required,
        // so FLAG_IMMUTABLE is added there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pContent = PendingIntent.getActivity(context,0,intent,PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            pContent = PendingIntent.getActivity(context,0,intent,PendingIntent.FLAG_UPDATE_CURRENT);
        }

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Bitmap iconBitmap = BitmapFactory.decodeResource(context.getResources(), icon);

        Spanned SummarySpannable;

        // description is parsed as HTML, so markup in the message body is rendered.
        SummarySpannable = Html.fromHtml(description);

        Notification.Builder builder = new Notification.Builder(context)
                .setContentIntent(pContent)
                .setSmallIcon(icon)
                .setLargeIcon(iconBitmap)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setPriority(Notification.PRIORITY_MAX)
                .setContentTitle(title)
                .setStyle(new Notification.BigTextStyle().bigText(SummarySpannable))
                .setContentText(SummarySpannable);

        // A downloaded picture replaces the big text style, so the expanded view shows the image
        // instead of the full text.
        if (bigImg != null) {
            builder.setStyle(new Notification.BigPictureStyle().bigPicture(bigImg));
        }

        // Channels exist from Android 8 on. The channel is created on every post, and recreating
        // an existing channel leaves its importance unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String CHANNEL_ID = context.getResources().getString(R.string.lmettraArriv);
            String CHANNEL_NAME = context.getPackageName();
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
            if (notificationManager != null) notificationManager.createNotificationChannel(notificationChannel);
            builder.setChannelId(CHANNEL_ID);
        }

        // A missing verTime reads as "9:99".
        String verTimeStored = prefs.getString("verTime", "9:99");

        // The fixed id 623519 means each post replaces the previous notification. A non-empty
        // extra always posts; otherwise posting needs verTime unset or "9:99". For example, extra
        // "" with verTime "8:30" posts nothing.
        if(extra != null && !extra.equals("")) {
            notificationManager.notify(623519, builder.build());
        } else if(verTimeStored.equals("9:99")) {
           notificationManager.notify(623519, builder.build());
        }
    }
}
