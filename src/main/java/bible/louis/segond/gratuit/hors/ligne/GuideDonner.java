/*
 * Application object that initialises the ad SDKs in the main process and reads the splash
 * setting. When that setting is on, it shows an app-open ad each time the whole app returns to the
 * foreground. Activity-start callbacks record which activity is in front, and the
 * process-lifecycle ON_START event hands that activity to the inner AppOpenAdManager. The manager
 * holds at most one loaded ad, reloads after each show or failure, and mirrors its state into the
 * public static flags adAvailable, adShown and adManagerReady, which other classes read alongside
 * renewed and splashEnabled.
 */
package bible.louis.segond.gratuit.hors.ligne;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.ViewConfiguration;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.multidex.MultiDexApplication;

import bible.louis.segond.gratuit.hors.ligne.petrieqxfye.NouveaEncor;
import bible.louis.segond.gratuit.hors.ligne.petrieqxfye.NuditDzkvo;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

import java.lang.reflect.Field;
import java.util.Date;

public class GuideDonner extends MultiDexApplication implements Application.ActivityLifecycleCallbacks, LifecycleObserver {
    public static String vlamourQuell;
    public static boolean soienEnabled = false;
    public static boolean mangiEnabled = false;
    public static boolean renewed = false;
    public static boolean disaiEnabled = false;
    public static boolean adAvailable = false;
    public static boolean adManagerReady = false;
    public static boolean adShown = false;
    public static boolean ognupEnabled = false;
    public static int versaiCount;
    public static int offriraCount;
    public static int epauleCount;
    public static int verseRetryCount;
    public static int backPressCount;
    public static boolean admobEnabled = false;
    public static boolean savaisEnabled = false;
    public static boolean splashEnabled = false;
    public static int ouvrirCount;
    public static int lastOrientation;
    public static int meurtriCount;
    public static boolean facebookEnabled = false;
    public static boolean conteEnabled = false;
    public static int readerOpenCount;
    public static boolean jeunaiEnabled = false;
    public static boolean readerInForeground = false;
    public static boolean openedFromNotification = false;
    /**
     * Set in onCreate and read both by the ad manager's field initializer and by getAppContext, so
     * it must be assigned before the manager is built.
     */
    private static Context appContext = null;
    public AppOpenAdManager appOpenAdManager;
    private int counter;
    private Activity currentActivity;

    private final NuditDzkvo logger = NuditDzkvo.sdiscerDegag;
    private final NouveaEncor helper = NouveaEncor.sdiscerDegag;


    private class AppOpenAdManager {

        /**
         * Evaluated when the manager is constructed, which is why onCreate assigns appContext
         * first; the ad unit id comes from a string resource.
         */
        private final String adUnitId = appContext.getResources().getString(R.string.hlesqueBesoi);

        private AppOpenAd appOpenAd = null;
        private boolean isLoading = false;
        /**
         * True from the moment show is called until the ad is dismissed or fails to show. While it
         * is set, a second foreground event cannot show the ad again and onActivityStarted stops
         * replacing the target activity.
         */
        private boolean shownAd = false;

        /**
         * Wall-clock milliseconds of the last successful load; it stays zero until then.
         */
        private long loadTime = 0;

        public AppOpenAdManager() {
            GuideDonner.adManagerReady = true;
        }


        /**
         * Skips the request while one is in flight or a fresh ad is already held. The result
         * arrives asynchronously, so callers only see it through appOpenAd and adAvailable.
         */
        private void loadAd(Context context) {

            if (isLoading || isAdAvailable()) {
                return;
            }
            isLoading = true;
            AdRequest.Builder builder = new AdRequest.Builder();
            // 10000 ms gives a ten-second network timeout for the request.
            builder.setHttpTimeoutMillis(10000);
            AdRequest request = builder.build();
            AppOpenAd.load(
                    context, adUnitId, request,
                    AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT,
                    new AppOpenAd.AppOpenAdLoadCallback() {
                        @Override
                        public void onAdLoaded(@NonNull AppOpenAd ad) {
                            appOpenAd = ad;
                            isLoading = false;
                            adAvailable = true;
                            loadTime = (new Date()).getTime();
                        }

                        @Override
                        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                            String msg = "Error: " + loadAdError.getMessage();
                            logger.gannonMachoir(context,"Admob","Splash", msg);
                            isLoading = false;
                            adAvailable = false;
                        }
                    });
        }

        /**
         * Compares the age of the last load against the limit. For 4 hours the limit is 3,600,000
         * × 4 = 14,400,000 ms, so an ad loaded 3 h 59 min ago passes and one loaded 4 h ago fails.
         */
        private boolean wasLoadedWithin(long numHours) {
            long dateDifference = (new Date()).getTime() - loadTime;
            long numMilliSecondsPerHour = 3600000;
            return (dateDifference < (numMilliSecondsPerHour * numHours));
        }

        // An app open ad is considered stale after four hours
        private boolean isAdAvailable() {
            return appOpenAd != null && wasLoadedWithin(4);
        }

        /**
         * Overload used for foreground events; its listener does nothing.
         */
        private void showAdIfAvailable(@NonNull final Activity activity) {
            showAdIfAvailable(
                    activity,
                    new OnShowAdCompleteListener() {
                        public void onShowAdComplete() {
                        }
                    });
        }

        private void showAdIfAvailable(
                @NonNull final Activity activity,
                @NonNull final OnShowAdCompleteListener onShowAdCompleteListener) {

            if (shownAd) {
                return;
            }

            // With no usable ad the listener is told at once, so its caller is not left waiting. A
            // load also starts so that a later foreground event can show an ad.
            if (!isAdAvailable()) {
                onShowAdCompleteListener.onShowAdComplete();
                loadAd(activity);
                return;
            }

            appOpenAd.setFullScreenContentCallback(
                    new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            // Clearing the ad makes isAdAvailable false, so the next show attempt
                            // starts a fresh load.
                            appOpenAd = null;
                            shownAd = false;
                            adAvailable = false;
                            onShowAdCompleteListener.onShowAdComplete();
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                            appOpenAd = null;
                            shownAd = false;
                            onShowAdCompleteListener.onShowAdComplete();
                            adAvailable = false;
                            String msg = "Error: " + adError.getMessage();
                            logger.gannonMachoir(appContext,"Admob","FullScreen", msg);
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            // shownAd stays true here; only dismissal or failure resets it.
                            adShown = true;
                            adAvailable = false;
                        }
                    });
            // Set before show so that any call arriving while the ad is displayed returns at the
            // shownAd check.
            shownAd = true;
            appOpenAd.show(activity);
        }
    }

    public int getCounter() {
        return counter;
    }

    public void setCounter(int counter) {
        this.counter = counter;
    }

    public void onCreate() {
        super.onCreate();
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        registerActivityLifecycleCallbacks(this);
        appContext = getApplicationContext();
        // Secondary processes need their own WebView data directory
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String currentProcessName = getProcessName(this);
            if (!getPackageName().equals(currentProcessName)) {
                WebView.setDataDirectorySuffix(currentProcessName);
            }
        }
        // The ad SDKs are initialised only in the main process, whose name equals the package
        // name.
        if (getProcessName(this).equals(appContext.getPackageName())) {
            helper.initAdmob(appContext.getApplicationContext());
            helper.initFacebookAds(appContext.getApplicationContext());
        }
        final SharedPreferences prefs = appContext.getSharedPreferences("BiblePreferences", MODE_PRIVATE);
        // A stored "splash" value takes priority; without one, the default comes from an integer
        // string resource. Any non-zero value enables the feature: 1 gives true and 0 gives false.
        int splashSetting = prefs.getInt("splash", Integer.parseInt(getString(R.string.ychantezPressoi)));
        splashEnabled = splashSetting != 0;
        helper.rearmAlarmsAndRegisterPush(appContext);
        // The foreground observer and the manager are created only when splash is enabled.
        // onActivityStarted and onMoveToForeground check the same flag before touching
        // appOpenAdManager.
        if (splashEnabled) {
            ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
            appOpenAdManager = new AppOpenAdManager();
        }
        // Pretend there is no hardware menu key so the overflow menu is always shown
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.S)
        {
            try
            {
                ViewConfiguration config = ViewConfiguration.get(this);
                Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
                menuKeyField.setAccessible(true);
                menuKeyField.setBoolean(config, false);
            }
            catch (Exception exception)
            {
            }
        }

    }
    /**
     * Finds this process's name by matching its pid among the running app processes. It returns
     * null for a null context, a missing ActivityManager or no match.
     */
    private String getProcessName(Context context) {
        if (context == null) return null;
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null) {
            for (ActivityManager.RunningAppProcessInfo processInfo : manager.getRunningAppProcesses()) {
                if (processInfo.pid == android.os.Process.myPid()) {
                    return processInfo.processName;
                }
            }
        }
        return null;
    }

    public static Context getAppContext() {
        return GuideDonner.appContext;
    }

    public void onActivityStarted(@NonNull Activity activity) {
        // Records the started activity only while no ad is on screen, so the ad on the next
        // foreground event goes over the activity that brought the app forward.
        if (splashEnabled && !appOpenAdManager.shownAd) {
            currentActivity = activity;
        }
    }

    /**
     * Called on the process lifecycle's ON_START, which fires once when the app as a whole comes
     * to the foreground, not for each activity.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    protected void onMoveToForeground() {
        if (splashEnabled) {
            appOpenAdManager.showAdIfAvailable(currentActivity);
            // Cleared so that a stale activity is not reused on a later foreground event.
            currentActivity = null;
        }
    }

    public interface OnShowAdCompleteListener {
        void onShowAdComplete();
    }

    /**
     * Public entry that lets an activity ask for the ad and be told when it is done; it delegates
     * straight to the manager.
     */
    public void showAdIfAvailable(
            @NonNull final Activity activity, @NonNull OnShowAdCompleteListener onShowAdCompleteListener) {
        appOpenAdManager.showAdIfAvailable(activity, onShowAdCompleteListener);
    }

    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle bundle) {
    }

    public void onActivityResumed(@NonNull Activity activity) {
    }

    public void onActivityPaused(@NonNull Activity activity) {
    }

    public void onActivityStopped(@NonNull Activity activity) {
    }

    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle bundle) {
    }

    public void onActivityDestroyed(@NonNull Activity activity) {
    }
}
