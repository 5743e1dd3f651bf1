/*
 * Fetches ad listings from an ad server with Volley and keeps the last raw response text in static
 * fields, so other classes can read it without an instance. Callers construct it with a context,
 * package name and account name, then call a load method. The response arrives asynchronously, and
 * only then does isLoaded or isMoreAppsLoaded return true. showInterstitialAd launches the
 * InterstitialAd activity, which reads the stored interstitial response itself. Both load paths
 * share one static request queue and differ only in which static field receives the body.
 */
package com.lanvatix.adslibrary;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

public class Ads_init {

    /**
     * The context is used only to get the application context when the shared queue is first
     * built.
     */
    Context mContext;
    String dev_Name = null;
    String packagename = null;
    static RequestQueue requestQueue;

   /** for interstitial
    Usage: first Ads_init ads=new Ads_init(context, Package Name, Dev Name);
               ads.loadInterstitialAds();

   **/

    public Ads_init(Context context, String packageName, String devName){
        mContext = context;
        this.packagename = packageName;
        // Spaces in the account name become "+" so it can go into the query string, for example
        // "Acme Games" becomes "Acme+Games". A null devName throws NullPointerException here.
        this.dev_Name=devName.replaceAll(" ", "+");
    }

    public void loadInterstitialAds(){
        // The package and account name are appended without further encoding; only the spaces in
        // the account name were replaced, in the constructor.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, "https://ads-host.example/js/MoreApps2.js?Package_Name="+this.packagename+"&Account_Name="+this.dev_Name,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // A success overwrites any earlier interstitial response, while an error
                        // leaves the previous value in place.
                        setInterstitial_response(response);
                        Log.e("Interstitial Response", response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("Interstitial Response", "Error While getting Interstitial Response: " + error.toString());
                    }
                });
        // One Volley queue, built on the first call, serves every call. The listeners run on the
        // main thread, where the static response is stored.
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(mContext.getApplicationContext());
        requestQueue.add(stringRequest);
    }

    /**
     * Returns true once any successful response has been stored, even an empty body; the content
     * is not checked.
     */
    public static boolean isLoaded() {
        return interstitial_response != null;
    }

    /**
     * Static, so a caller needs no instance, but the activity reads the cached response itself. If
     * no load has succeeded yet, the activity finishes without showing an ad.
     * FLAG_ACTIVITY_NEW_TASK lets this be called from a context that is not an Activity.
     */
    public static void showInterstitialAd(Context context, String PackageName, String DevName){
        Intent i = new Intent(context, InterstitialAd.class);
        // Applies the same space-to-plus replacement as the constructor.
        i.putExtra("dev_name", DevName.replaceAll(" ", "+"));
        i.putExtra("package_name", PackageName);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }

    /**
     * Written by the Volley listener and read by InterstitialAd when its task starts; it is null
     * until the first successful load.
     */
    static String interstitial_response;

    public static String getInterstitial_response() {
        return interstitial_response;
    }

    /**
     * An instance method that writes a static field, so the latest successful load from any
     * instance wins.
     */
    public void setInterstitial_response(String interstitial_response) {
        Ads_init.interstitial_response = interstitial_response;
    }


    // start code for more apps
    // Usage: Ads_init ads=new Ads_init(context, Package Name, Dev Name);
    //        ads.loadMoreAppsAds();
    public void loadMoreAppsAds(){
        // Sends the same request as loadInterstitialAds; only the field that receives the body
        // differs.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, "https://ads-host.example/js/MoreApps2.js?Package_Name="+this.packagename+"&Account_Name="+this.dev_Name,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        setMoreapps_response(response);
                        Log.e("MoreApp Response", response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("MoreApp Response", "Error While getting MoreApp Response: " + error.toString());
                    }
                });
        // Builds the shared queue if neither load method has done so yet.
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(mContext.getApplicationContext());
        requestQueue.add(stringRequest);
    }

    public static boolean isMoreAppsLoaded() {
        return moreapps_response != null;
    }
    /**
     * Null until the first successful more-apps load.
     */
    static String moreapps_response;

    public static String getMoreapps_response() {
        return moreapps_response;
    }

    public static void setMoreapps_response(String moreapps_response) {
        Ads_init.moreapps_response = moreapps_response;
    }
}
