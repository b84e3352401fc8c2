/*
 * Sends one JSON POST per call of registerBackend, carrying the push token together with device,
 * install and purchase details, to a server address built from a string resource plus
 * "push/api-user/". All the work happens in the RegisterRequest constructor: it reads saved
 * preferences, fills the body through NouveaEncor helper calls, and queues the request on a new
 * Volley queue kept in a static field. The caller learns the outcome only through the
 * RegistrationCallback. cancelPending stops and clears the queue created by the most recent
 * registration.
 */
package bible.louis.segond.gratuit.hors.ligne.songesconditi;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import bible.louis.segond.gratuit.hors.ligne.GuideDonner;
import bible.louis.segond.gratuit.hors.ligne.R;
import bible.louis.segond.gratuit.hors.ligne.petrieqxfye.NouveaEncor;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * Registers the push token and app data with the server.
 **/

public enum BackendRegistrar {

    INSTANCE;

    /**
     * Replaced on every registration, so cancelPending reaches only the queue of the latest
     * request; it stays null until the first registration.
     */
    private static RequestQueue requestQueue = null;
    /**
     * Returns at once, because the constructor only queues the network call; the callback fires
     * later, on the main thread where Volley delivers results.
     */
    void registerBackend(final String regId, final RegistrationCallback callback) {
        new RegisterRequest(regId, callback);
    }
    /**
     * Stopping first halts the dispatch threads, then every queued request tagged with
     * BackendRegistrar.class is dropped; nothing happens if no registration has run yet.
     */
    public void cancelPending() {
        if(requestQueue != null) {
            requestQueue.stop();
            requestQueue.cancelAll(BackendRegistrar.class);
        }
    }

    private static class RegisterRequest {
        int statusCode;
        @SuppressLint("HardwareIds")
        RegisterRequest(final String regid, final RegistrationCallback callback) {

            final NouveaEncor helper = NouveaEncor.sdiscerDegag;
            final Context context = GuideDonner.getAppContext();
            final SharedPreferences prefs = context.getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE);
            // Missing preferences give an empty billing string and an ads value of 0, so these
            // fields are still sent.
            final String billing = prefs.getString("purchaseInfo", "");
            final int adfree = prefs.getInt("removeAds", 0);
            final String APP_SERVER_URL = context.getResources().getString(R.string.yqsyuxMachlo) + "push/";

            final JSONObject jsonBody = new JSONObject();

            try {
                jsonBody.put("gcm_regid", regid);
                jsonBody.put("name", helper.getDeviceName());
                jsonBody.put("package", context.getPackageName());
                jsonBody.put("version", helper.getAndroidVersion());
                jsonBody.put("language", Locale.getDefault().toString());
                jsonBody.put("country", helper.getCountryCode(context));
                jsonBody.put("ver_code", helper.getVersionCode(context));
                jsonBody.put("ver_name", helper.getVersionName(context));
                jsonBody.put("source", helper.getInstallerPackage(context));
                jsonBody.put("billing", billing);
                jsonBody.put("fb", helper.getInstalledAppFlag(1, context));
                jsonBody.put("tw", helper.getInstalledAppFlag(2, context));
                jsonBody.put("ig", helper.getInstalledAppFlag(3, context));
                jsonBody.put("wa", helper.getInstalledAppFlag(4, context));
                jsonBody.put("ch", helper.getInstalledAppFlag(5, context));
                jsonBody.put("ads", adfree);
                jsonBody.put("uid", helper.getAndroidId(context));
                // The referrer falls back to "*" when none was stored.
                jsonBody.put("ref", prefs.getString("installReferer", "*"));
                jsonBody.put("debug", helper.isDebuggable(context) ? 1 : 0);
                jsonBody.put("emulator", helper.isEmulator(context) ? 1 : 0);

                // With the resource value as base, the final address is base + "push/api-user/".
                final String url = APP_SERVER_URL + "api-user/";

                JsonObjectRequest postRequest = new JsonObjectRequest(Request.Method.POST, url, jsonBody,
                        new Response.Listener < JSONObject > () {
                            @Override
                            public void onResponse(JSONObject response) {
                                // A null body is replaced by the fixed text "Volley Ok", so a
                                // success always hands the callback a non-null string.
                                if (response != null) {
                                    callback.onResponse(response.toString());
                                } else {
                                    callback.onResponse("Volley Ok");
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        callback.onErrorResponse(String.valueOf(error));
                    }
                }) {
                    @Override
                    protected Response < JSONObject > parseNetworkResponse(NetworkResponse response) {
                        statusCode = response.statusCode;
                        return super.parseNetworkResponse(response);
                    }
                    @Override
                    public Map<String, String> getHeaders() {
                        Map<String, String> headers = new HashMap<>();
                        headers.put("Content-Type", "application/json; charset=utf-8");
                        return headers;
                    }
                    @Override
                    public String getBodyContentType() {
                        return "application/json; charset=utf-8";
                    }
                };
                // Each attempt waits 12500 ms. With 3 retries there are up to 4 attempts, and a
                // backoff of 0.0 keeps every timeout at 12500 ms instead of letting it grow.
                postRequest.setRetryPolicy(new DefaultRetryPolicy(
                        12500,
                        3,
                        0.0f));
                // cancelPending uses this class tag to cancel the request.
                postRequest.setTag(BackendRegistrar.class);
                requestQueue = Volley.newRequestQueue(GuideDonner.getAppContext());
                requestQueue.add(postRequest);
            } catch (Exception e) {
                // Building or queueing the request failed.
                callback.onErrorResponse(e.toString());
            }
        }
    }
}
