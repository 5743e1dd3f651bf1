/*
 * Full-screen activity that shows one randomly chosen ad from the interstitial response cached by
 * Ads_init. onCreate reads the account name and the calling app's package from the intent extras
 * and starts MyAsyncTask. The task parses the cached JSON off the main thread, drops entries whose
 * package is already installed, picks one at random and stores its image, package and click URL in
 * fields. When the task finishes, it sends an analytics request and loads the image with Glide
 * behind a looping frame animation; if nothing was picked, the activity finishes. Tapping the
 * image opens the chosen URL, or the account's Play Store developer page if none was picked, and
 * the close button just finishes.
 */
package com.lanvatix.adslibrary;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.dortenor.caricature.R;

import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class InterstitialAd extends Activity {

    Button close;
    ImageView image;
    /**
     * Screen size in pixels, used only by drawable() to size its bitmap.
     */
    int height;
    int width;
    String dev_name=null;
    /**
     * Id returned by the server for the first analytics request. It stays 0 until that reply
     * parses, and while it is 0 a click sends no second request.
     */
    int analyticsId=0;
    String package_name=null;
    /**
     * Package name of the host app, passed in by Ads_init.showInterstitialAd; the package of the
     * ad picked by the task goes into package_name instead.
     */
    String package_name_ca=null;
    /**
     * Click target of the chosen ad; it stays null if the task picked nothing, and a tap then
     * opens the developer page.
     */
    String url=null;
    /**
     * Separate from the queue in Ads_init; built on the first analytics call.
     */
    static RequestQueue requestQueue;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must be called before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_interstitial);

        close = (Button) findViewById(R.id.close);
        image = (ImageView) findViewById(R.id.image);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        height = metrics.heightPixels;
        width = metrics.widthPixels;
        try{
            // showInterstitialAd has already replaced spaces with "+" in dev_name, so it goes
            // straight into the store URL below.
            dev_name=getIntent().getStringExtra("dev_name");
            package_name_ca=getIntent().getStringExtra("package_name");
        }
        catch (Exception ex){
            ex.printStackTrace();
        }

        try {
            // execute runs onPreExecute at once on this thread, so the cached response is read and
            // the dialog is shown before onCreate returns.
            new MyAsyncTask().execute();
        }
        catch (Exception ex){
            ex.printStackTrace();
        }

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // url is null until the task picks an ad, so a tap before that, or when no ad was
                // picked, opens the developer page instead.
                if (url==null){
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("https://play.google.com/store/apps/developer?id="+dev_name));
                        startActivity(intent);
                        finish();
                    }
                    catch (Exception ex){ex.printStackTrace();}
                }
                else {
                    try{
                        // This second request reuses the id the server returned for the first one,
                        // with ad id 0 and a one-space package name.
                        if (analyticsId>0){
                            updateAnalytics(getApplicationContext(), analyticsId, 0, " ");
                        }
                    }
                    catch (Exception ex){
                        ex.printStackTrace();
                    }
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                        // Finishing after starting the viewer means pressing Back from the store
                        // or browser does not return to the ad.
                        finish();
                    }
                    catch (Exception ex){ex.printStackTrace();}
                }
            }
        });

    }

    /**
     * Runs the parse and the random pick off the main thread. The picked package and URL are
     * written straight into activity fields, while uri, ad_id and data stay in the task.
     */
    class MyAsyncTask extends AsyncTask<String, String, Void> {
        /**
         * Created with the activity as its context, so the task must be built while the activity
         * is alive.
         */
        private ProgressDialog progressDialog = new ProgressDialog(InterstitialAd.this);
        String server_response=null;
        /**
         * Text summary of the pick, logged in both doInBackground and onPostExecute.
         */
        String data = "";
        String uri=null;
        int ad_id;




        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Read on the main thread before the background step, so a load that finishes later is
            // not seen by this task.
            server_response= Ads_init.getInterstitial_response();
            progressDialog.setMessage(getResources().getString(R.string.loadingads));
            progressDialog.setCancelable(false);
            progressDialog.show();
            // Because the dialog is not cancelable, Back and outside touches do not trigger this
            // listener; it fires only when the dialog's cancel method is called.
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface arg0) {
                    MyAsyncTask.this.cancel(true);
                }
            });
        }

        @Override
        public Void doInBackground(String... params) {
            // With no cached response, the task cancels itself, so onCancelled runs instead of
            // onPostExecute and dismisses the dialog, and the activity finishes.
            if (server_response != null) {
                try {
                    JSONObject jsonObject = new JSONObject(server_response);
                    // optJSONArray returns null when "data" is missing or is not an array. The
                    // loop then throws, and the catch leaves uri null, so onPostExecute finishes
                    // the activity.
                    JSONArray jsonArray = jsonObject.optJSONArray("data");
                    ArrayList<Integer> ids=new ArrayList<>();
                    ArrayList<String> adImages = new ArrayList<>();
                    ArrayList<String> packgNames = new ArrayList<>();
                    ArrayList<String> urls = new ArrayList<>();
                    // The four parallel lists share an index for each kept entry, so one random
                    // index selects a matching id, image, package and URL.
                    for (int i = 0 ; i < jsonArray.length() ; i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        // Ads for apps already installed on the device are skipped. A missing
                        // Package_Name becomes "", which is reported as not installed, so that
                        // entry is kept.
                        if (!isPackageInstalled(object.optString("Package_Name"))) {
                            ids.add(object.optInt("Id"));
                            adImages.add(object.optString("Ad_Image"));
                            packgNames.add(object.optString("Package_Name"));
                            urls.add(object.optString("URL"));
                        }
                    }
                    if (adImages.size() > 0) {
                        // nextInt(n) returns 0 to n-1; with three eligible ads, rand is 0, 1 or 2,
                        // each equally likely.
                        int rand = new Random().nextInt(adImages.size());
                        this.ad_id = ids.get(rand);
                        uri = adImages.get(rand);
                        package_name = packgNames.get(rand);
                        url = urls.get(rand);
                        data += "From Ad " + rand + " : " + "\n Package_Name= " + package_name + " \n Ad_image= " + uri;
                        Log.e("Data", data);
                    }
                }
                catch (Exception ex) {ex.printStackTrace();}
            }
            else {
                this.cancel(true);
                finish();
            }
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            Log.i("Data: ", data);
            // uri is set only when an ad was picked; otherwise the activity finishes without
            // showing anything.
            if (uri != null){
                try{
                    if (package_name_ca!=null){
                        // Sends the first analytics request with analyticsId still 0, the chosen
                        // ad's id and the host package. Its reply sets analyticsId for the click
                        // request.
                        updateAnalytics(getApplicationContext(), analyticsId, ad_id, package_name_ca);
                    }
                }
                catch (Exception ex){
                    ex.printStackTrace();
                }

                try {
                    // Sixteen frames at 60 ms each make a loop of about 960 ms, shown as the Glide
                    // placeholder until the ad image arrives.
                    AnimationDrawable anim = new AnimationDrawable();
                    anim.addFrame(getResources().getDrawable(R.drawable.adloading1), 60);
                    anim.addFrame(getResources().getDrawable(R.drawable.adloading2), 60);
                    anim.addFrame(getResources().getDrawable(R.drawable.adloading3), 60);
                    anim.addFrame(getResources().getDrawable(R.drawable.adloading4), 60);
                    anim.addFrame(getResources().getDrawable(R.drawable.adloading5), 60);
                    anim.addFrame(getResources().getDrawable(R.drawable.adloading6), 60);
                    anim.addFrame(getResources().getDrawable(R.drawable.adloading7), 60);
                    anim.addFrame(getResources().getDrawable(R.drawable.adloading8), 60);
                    anim.addFrame(getResources().getDrawable(R.drawable.adloading9), 60);
                    anim.addFrame(getResources().getDrawable(R.drawable.adloading10), 60);
                    anim.addFrame(getResources().getDrawable(R.drawable.adloading11), 60);
                    anim.addFrame(getResources().getDrawable(R.drawable.adloading12), 60);
                    anim.addFrame(getResources().getDrawable(R.drawable.adloading13), 60);
                    anim.addFrame(getResources().getDrawable(R.drawable.adloading14), 60);
                    anim.addFrame(getResources().getDrawable(R.drawable.adloading15), 60);
                    anim.addFrame(getResources().getDrawable(R.drawable.adloading16), 60);

                    anim.start();
                    // Makes the frames repeat until Glide replaces the placeholder with the loaded
                    // image.
                    anim.setOneShot(false);
                    // uri is the Ad_Image string from the chosen JSON entry, loaded directly as
                    // the image source.
                    Glide.with(InterstitialAd.this).load(uri).placeholder(anim).into(image);
                }
                catch (Resources.NotFoundException ex1){
                    ex1.printStackTrace();
                }
                catch (IndexOutOfBoundsException ex2){
                    ex2.printStackTrace();
                }
                catch (NullPointerException ex3){
                    ex3.printStackTrace();
                }
                catch (Exception ex4){
                    ex4.printStackTrace();
                }

            }else
                finish();
        }

        @Override
        public void onCancelled() {
            progressDialog.dismiss();
        }
    }

    /**
     * Sends a GET with the three values as query parameters and returns immediately; the reply
     * arrives later on the main thread. A body that parses as an integer after newlines are
     * removed replaces analyticsId, for example "42\n" gives 42. Any other body is logged and
     * ignored.
     */
    public void updateAnalytics(Context context,int id,int adId,String ad_package_name){
        StringRequest stringRequest = new StringRequest(Request.Method.GET, "https://ads-host.example/js/MoreApps2.js?Id="+id+"&Ad_Id="+adId+"&Package_Name="+ad_package_name,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try{
                            int id=Integer.parseInt(response.replaceAll("\n",""));
                            setId(id);
                        }
                        catch (NumberFormatException ex){
                            ex.printStackTrace();
                        }

                        Log.e("Analytics Response", response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("Analytics Response", "Error While getting Analytics Response: " + error.toString());
                    }
                });
        // Both callers pass the application context, so the queue does not hold on to this
        // activity.
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(context);
        requestQueue.add(stringRequest);
    }

    public void setId(int id){
        analyticsId=id;
    }

    /**
     * getPackageInfo throws NameNotFoundException when no package with that name is installed, and
     * that is the only case reported as false.
     */
    public boolean isPackageInstalled(String packagename) {
        try {
            getApplicationContext().getPackageManager().getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Draws the resource bitmap centred on a screen-sized transparent bitmap. For example, a
     * 200x100 image on a 1080x1920 screen is drawn at (440, 910).
     */
    public Drawable drawable(int resId)
    {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Bitmap bm = BitmapFactory.decodeResource(getResources(), resId);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(bm, width/2-bm.getWidth()/2, height/2-bm.getHeight()/2, null);

        return new BitmapDrawable(getResources(), bitmap);
    }
}
