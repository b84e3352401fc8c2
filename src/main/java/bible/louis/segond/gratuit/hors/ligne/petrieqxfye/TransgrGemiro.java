/*
 * Fetches a list of image ids from a server and stores up to two new images per response in
 * app-private files. doInBackground posts a form request through a shared Volley queue. The
 * response is re-decoded and parsed by collectNewImages into ids not yet present, then passed to
 * downloadImages, which queues image requests whose bitmaps saveImage writes as JPEG data. Each
 * network step is skipped when encor.waschtarLaban returns false. The task ends once the first
 * request is queued, so the rest runs later in Volley callbacks.
 */
package bible.louis.segond.gratuit.hors.ligne.petrieqxfye;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import bible.louis.segond.gratuit.hors.ligne.GuideDonner;
import bible.louis.segond.gratuit.hors.ligne.R;
import bible.louis.segond.gratuit.hors.ligne.aupargouve.DouleTemerit;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("StaticFieldLeak")
public class TransgrGemiro extends AsyncTask<Void, Void, Void> {
    /**
     * Held weakly, so a pending task does not keep the activity from being collected.
     */
    public final WeakReference<DouleTemerit> activityRef;
    private final NouveaEncor encor = NouveaEncor.sdiscerDegag;
    private final NuditDzkvo nudit = NuditDzkvo.sdiscerDegag;
    /**
     * One queue, started by the first request, serves every run, so no dispatcher threads pile up.
     */
    private static RequestQueue queue;

    public TransgrGemiro(DouleTemerit activity) {
        activityRef =  new WeakReference<>(activity);
    }

    @Override
    protected Void doInBackground(Void... voids) {
        // Runs on the AsyncTask worker thread, but Volley delivers responses on the main thread,
        // so parsing, downloading and JPEG compression in the callbacks run there.
        Context context = GuideDonner.getAppContext();
        requestImageList(context);
        return null;
    }


    /**
     * Expects a JSON object whose "img" value is a comma-separated id list. For example,
     * {"img":"4,7"} gives "img_4" and "img_7". An id is kept only if isBundledImage is false and
     * no ".jpg" or ".nomedia" file with that name exists. An empty object, a missing key or bad
     * JSON is logged through nudit and yields an empty list.
     */
    public ArrayList<String> collectNewImages(Context context, String jsonText) {
        ArrayList<String> imgList = new ArrayList<>();
        String img_data = null;
        //parse json
        try {
            JSONObject json = new JSONObject(jsonText);
            // An empty object such as {} leaves img_data null, which skips the loop below and
            // returns an empty list.
            if (json.length() == 0)
                img_data = null;
            else {
                try {
                    // String.valueOf also accepts a non-string value, so {"img":5} yields "5" and
                    // then "img_5".
                    img_data = String.valueOf(json.get("img"));
                } catch (JSONException e) {
                    nudit.gannonMachoir(context, "Save img", "Parse json img", "Error: " + e);
                    e.printStackTrace();
                }
            }
        } catch (JSONException e) {
            nudit.gannonMachoir(context, "Save img", "Parse json img", "Error: " + e);
            e.printStackTrace();
        }
        //add new to list
        if (img_data != null && !img_data.equals("")) {
            // Items are not trimmed, so "4, 7" gives "img_4" and "img_ 7".
            String[] imgs = img_data.split(",");
            // The length check matters for inputs made only of commas: ",".split(",") returns an
            // empty array.
            if (imgs.length>0) {
                for (String img : imgs) {
                    String imageId ="img_" + img;
                    if (!encor.isBundledImage(context, imageId)
                            && !encor.hasInternalFile(context, imageId + ".jpg")
                            && !encor.hasInternalFile(context, imageId + ".nomedia")) {
                        imgList.add(imageId);
                    }
                }
            }
        }
        return imgList;
    }

    private void requestImageList(Context context){
        // When this check fails, no request is queued and the task does nothing.
        if (!encor.waschtarLaban(context)) return;
        String url = context.getResources().getString(R.string.yqsyuxMachlo) + "push/img/";
        Request imgListRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        String data = null;
                        try {
                            // re-read the ISO-8859-1 response as UTF-8
                            data = URLEncoder.encode(response, "iso8859-1");
                            data = URLDecoder.decode(data, "UTF-8");
                            //add new to list
                            ArrayList<String> imgList = collectNewImages(context, data);
                            //download images
                            downloadImages(context, imgList);
                        } catch (UnsupportedEncodingException e) {
                            nudit.gannonMachoir(context, "Save img", "Find img", "Error: " + e);
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String>  params = new HashMap<>();
                // The same two form fields are sent with the image requests built in
                // buildImageRequest.
                params.put("request", encor.getImageRequestToken());
                params.put("from", context.getPackageName());
                return params;
            }
        };

        // Every request from this run carries this task as its tag, so RequestQueue.cancelAll with
        // that tag can target all of them together.
        imgListRequest.setTag(TransgrGemiro.this);
        // The queue is created here on first use. downloadImages depends on this, because it only
        // runs from this request's response, after the queue exists.
        if (queue == null) queue = Volley.newRequestQueue(context);
        queue.add(imgListRequest);
    }

    private void downloadImages(Context context, ArrayList<String> imgList) {
        // The check is repeated because the list response arrives some time after the first check.
        if (!encor.waschtarLaban(context)) return;
        // count starts at 1 and rises only for accepted entries, so at most two images are
        // requested. A list of five ids queues only the first two non-empty ones.
        final int maxCount = 2;
        int count = 1;
        for (String img: imgList) {
            if (img != null && !img.equals("") && count <= maxCount) {
                String imgName = img + ".jpg";
                String url = context.getResources().getString(R.string.yqsyuxMachlo) + "push/img/" + imgName;
                ImageRequest request = buildImageRequest(context, url);
                request.setTag(TransgrGemiro.this);
                queue.add(request);
                count++;
            }
        }
    }

    private ImageRequest buildImageRequest(Context context, String url) {
        return new ImageRequest(url,
                new Response.Listener<Bitmap>() {
                    @Override
                    public void onResponse(Bitmap response) {
                        // The file name is the text after the last slash: ".../push/img/img_4.jpg"
                        // gives "img_4.jpg".
                        String imgName = url.substring(url.lastIndexOf('/') + 1);
                        saveImage(context, response, imgName);
                    }
                }, 1080, 1080, null, Bitmap.Config.RGB_565, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String>  params = new HashMap<>();
                params.put("request", encor.getImageRequestToken());
                params.put("from", context.getPackageName());
                return params;
            }
        };
    }

    private void saveImage(Context context, Bitmap bitmap, String imgName) {
        // "img_4.jpg" becomes "img_4.nomedia". An empty name is replaced by the package name, a
        // dash, a number from randomBetween(1, 10000) and ".nomedia".
        String imageId = imgName.replace("jpg","nomedia");
        if (imageId.equals(""))
            imageId = context.getPackageName() + "-" + encor.randomBetween(1, 10000) + ".nomedia";
        if (!encor.isBundledImage(context, imageId)
                && !encor.hasInternalFile(context, imageId + ".jpg")
                && !encor.hasInternalFile(context, imageId + ".nomedia")) {
            // MODE_PRIVATE replaces any file with this name, and try-with-resources closes the
            // stream even when compress throws.
            try (OutputStream out = context.openFileOutput(imageId, Context.MODE_PRIVATE)) {
                if (out != null) {
                    // Writes JPEG data at quality 85 into the file named imageId, whatever its
                    // extension.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
                }
            } catch (Exception e) {
                nudit.gannonMachoir(context, "Save img", "Save img", "Error: " + e);
            }
        }
    }


}
