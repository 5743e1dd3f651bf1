/*
 * A full-screen activity that shows one promotional image, picked from a cached ad list, and opens
 * a link when the image is tapped. onCreate reads the developer and package extras and starts
 * MyAsyncTask. The task reads the cached response from Ads_init, parses it off the main thread and
 * picks at random one entry whose package is not installed on the device. The chosen entry fills
 * the url, package_name and ad id fields, which the click handler and the analytics reports then
 * read. If there is no cached response, or no entry qualifies, the activity finishes without
 * showing an ad.
 */
package com.lanvatix.videotuto;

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
import com.lanvatix.adslibrary.Ads_init;

import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class InterstitialAd extends Activity {

	ImageView image;
	Button close;
	/**
	 * Screen size in pixels, set in onCreate; drawable() needs both values before it can size its
	 * canvas.
	 */
	int height,width;
	String dev_name = null;
	/**
	 * Starts at 0, so the first report sends Id=0. A numeric server reply then replaces it, and
	 * the tap report is sent only once it is above 0.
	 */
	int analyticsId = 0;
	String package_name = null;
	/**
	 * Taken from the "package_name" extra; onPostExecute sends its report only when this is
	 * non-null.
	 */
	String package_name_ca = null;
	/**
	 * Stays null until the task picks an ad, so a tap before then opens the developer page
	 * instead.
	 */
	String url = null;
	/**
	 * Static, so every instance shares one Volley queue; it is created on the first report.
	 */
	static RequestQueue queue;
	

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A window feature must be requested before setContentView, or Android throws.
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
			dev_name = getIntent().getStringExtra("dev_name");
			package_name_ca = getIntent().getStringExtra("package_name");
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		
		try{
			// The task runs asynchronously, so the click listeners below are already in place
			// before any ad has been chosen.
			new MyAsyncTask().execute();
		}catch(Exception e)
		{
			e.printStackTrace();
		}

		close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				InterstitialAd.this.finish();
			}
		});

		image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A null url means no ad has been picked yet, so the tap falls back to the store's
				// developer page built from dev_name.
				if(url==null)
				{
					try
					{
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse("https://play.google.com/store/apps/developer?id="+dev_name));
						startActivity(intent);
						InterstitialAd.this.finish();
					}catch(Exception e)
					{
						e.printStackTrace();
					}
				}else
				{
					try
					{	
						// Only reported after a server reply has set a positive id; the package
						// name sent is a single space.
						if(analyticsId>0)
							updateAnalytics(getApplicationContext(), analyticsId, 0, " ");
					}catch(Exception e)
					{
						e.printStackTrace();
					}
					try
					{
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(url));
						startActivity(intent);
						InterstitialAd.this.finish();
					}catch(Exception e)
					{
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * Sends one GET report on the shared request queue. The reply, with newlines removed, must be a
	 * plain integer. That integer replaces analyticsId; any other reply leaves it unchanged.
	 */
	public void updateAnalytics(Context context,int id,int Ad_id,String package_name)
	{
		if(queue == null)
			queue = Volley.newRequestQueue(context);
		
		StringRequest sr = new StringRequest(Request.Method.GET,"https://ads.example/js/VideoTuto.php?Id="+id+"&Ad_Id="+Ad_id+"&Package_Name="+ package_name, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
								
				// The server answers with the analytics id to use for later reports
				try{
					// A reply of "42\n" becomes "42", so analyticsId becomes 42. A reply such as
					// "ok", or "42\r\n" (the \r remains), throws NumberFormatException, which is
					// caught and leaves the id unchanged.
					setId(Integer.parseInt(response.replaceAll("\n", "")));
				}catch(NumberFormatException e)
				{
					e.printStackTrace();
				}
				
				Log.e("Analytics Response", response);
			}
		},new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				
				Log.e("Analytics Response","Error While getting Analytics Response: "+ error.toString());
			}
		});
		
		queue.add(sr);
	}
	
	public void setId(int id){
		
		analyticsId = id;
	}
	
	/**
	 * Reports true when PackageManager knows the package; a NameNotFoundException is read as not
	 * installed.
	 */
	public boolean isPackageInstalled(String package_name) {
	       PackageManager pm = getApplicationContext().getPackageManager();
	       try {
	          pm.getPackageInfo(package_name, PackageManager.GET_ACTIVITIES);
	          return true;
	       } catch (PackageManager.NameNotFoundException e) {
	          return false;
	       }
	    }
	
	/**
	 * Centres a drawable resource on a transparent bitmap the size of the screen. On a 1080x1920
	 * screen, a 200x100 image is drawn at (440, 910).
	 */
	public Drawable drawable(int id)
	{
		Bitmap bgbmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

		Bitmap bmp = BitmapFactory.decodeResource(getResources(), id);

		Canvas canvas = new Canvas(bgbmp);
		canvas.drawBitmap(bmp, (width /2)- (bmp.getWidth()/2), (height/2)-(bmp.getHeight()/2), null);
		
		return new BitmapDrawable(getResources(), bgbmp);
		
	}
	
	/**
	 * onPreExecute reads the cache and shows the dialog on the UI thread, doInBackground picks the
	 * ad, and onPostExecute shows it or finishes the activity.
	 */
	class MyAsyncTask extends AsyncTask<String, String, Void>
	{
		private ProgressDialog progressDialog = new ProgressDialog(InterstitialAd.this) ;
		String server_response = null;
		String data ="";
		int ad_id;
		
		String uri = 	null;
		
		@Override
		public void onPreExecute() {
			
			super.onPreExecute(); 
			
			// The cache is read here on the UI thread, before the background work starts.
			server_response = Ads_init.getInterstitial_response();
			
			this.progressDialog.setMessage(getResources().getString(R.string.loadingads));
			this.progressDialog.setCancelable(false);
			this.progressDialog.show();
			
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			    public void onCancel(DialogInterface dialog) {
			       MyAsyncTask.this.cancel(true);
			    }
			});
			
		}

		@Override
		public Void doInBackground(String... params) {
			
			if(server_response != null)
			{
		    	try{
			    		
			    		JSONObject myjson = new JSONObject(server_response);
		    		
			    		// optJSONArray gives null when "data" is missing or is not an array. The
			    		// length() call then throws, the catch below handles it, and uri stays
			    		// null, so onPostExecute finishes the activity.
			    		JSONArray the_json_array = myjson.optJSONArray("data");
			    		ArrayList<String> app_icons = new ArrayList<String>();
			    		ArrayList<String> package_names = new ArrayList<String>();
			    		ArrayList<String> urls = new ArrayList<String>();
			    		ArrayList<Integer> ids = new ArrayList<Integer>();
			    		
			    		int size = the_json_array.length();
			    		for(int i=0;i<size;i++){
			    			
			    			JSONObject another_json_object = the_json_array.getJSONObject(i);

			    			if(!isPackageInstalled(another_json_object.optString("Package_Name"))){
			    				
			    				// The four lists grow together, so one index names the same ad in
			    				// each of them.
			    				ids.add(another_json_object.optInt("Id"));
			    				app_icons.add(another_json_object.optString("Ad_Image"));
				    			package_names.add(another_json_object.optString("Package_Name"));
				    			urls.add(another_json_object.optString("URL"));
			    			}
			    			
			    		}
			    		if(app_icons.size()>0){
			    			
			    			// Pick one of the ads for apps not yet installed at random
			    			Random rand = new Random();
				    		
				    		// nextInt(size) returns 0 to size-1; with 3 candidates, n is 0, 1 or
				    		// 2.
				    		int n = rand.nextInt(app_icons.size());
				    		ad_id = ids.get(n);
				    		uri =  app_icons.get(n);
				    		// These write the activity's own fields, which the image click handler
				    		// reads later.
				    		package_name = package_names.get(n);
				    		url = urls.get(n);
				    		
				    		
				    		data = data + "From Ad "+ n + " : \n Package_Name= "+ package_name + " \n Ad_image= "+ uri;
				    		Log.e("Data", data);
			    		}
		    		
			    		
		    	}catch(Exception e)
		    		{
		    			e.printStackTrace();
		    		}
			}else
            {
            	// After cancel(true), onCancelled runs in place of onPostExecute, so the dialog is
            	// still dismissed.
            	cancel(true);
            	InterstitialAd.this.finish();
            }
			
			return null;
		}
		
		@Override
		public void onPostExecute(Void result) {

			super.onPostExecute(result);
			progressDialog.dismiss();
			Log.i("Data: ",data);
			
			// uri is non-null only when doInBackground picked an ad.
			if(uri != null){
				
				
				try{
					
					// Sends the current analyticsId, which is 0 the first time; the reply may set
					// the id that a later tap uses.
					if(package_name_ca!=null)
						updateAnalytics(getApplicationContext(), analyticsId,ad_id, package_name_ca);
				}catch(Exception e) { e.printStackTrace(); }

				try{

					// Sixteen frames at 60 ms each make a 960 ms loop; setOneShot(false) keeps it
					// repeating.
					AnimationDrawable frameAnimation = new AnimationDrawable();
					frameAnimation.addFrame(getResources().getDrawable(R.drawable.adloading1), 60);
					frameAnimation.addFrame(getResources().getDrawable(R.drawable.adloading2), 60);
					frameAnimation.addFrame(getResources().getDrawable(R.drawable.adloading3), 60);
					frameAnimation.addFrame(getResources().getDrawable(R.drawable.adloading4), 60);
					frameAnimation.addFrame(getResources().getDrawable(R.drawable.adloading5), 60);
					frameAnimation.addFrame(getResources().getDrawable(R.drawable.adloading6), 60);
					frameAnimation.addFrame(getResources().getDrawable(R.drawable.adloading7), 60);
					frameAnimation.addFrame(getResources().getDrawable(R.drawable.adloading8), 60);
					frameAnimation.addFrame(getResources().getDrawable(R.drawable.adloading9), 60);
					frameAnimation.addFrame(getResources().getDrawable(R.drawable.adloading10), 60);
					frameAnimation.addFrame(getResources().getDrawable(R.drawable.adloading11), 60);
					frameAnimation.addFrame(getResources().getDrawable(R.drawable.adloading12), 60);
					frameAnimation.addFrame(getResources().getDrawable(R.drawable.adloading13), 60);
					frameAnimation.addFrame(getResources().getDrawable(R.drawable.adloading14), 60);
					frameAnimation.addFrame(getResources().getDrawable(R.drawable.adloading15), 60);
					frameAnimation.addFrame(getResources().getDrawable(R.drawable.adloading16), 60);

					frameAnimation.start();
					frameAnimation.setOneShot(false);
					// Glide shows the looping animation in the image view until the ad image has
					// loaded.
					Glide.with(InterstitialAd.this).load(uri).placeholder(frameAnimation).into(image);
				}
				catch(Resources.NotFoundException e){e.printStackTrace();}
				catch(IndexOutOfBoundsException e){e.printStackTrace();}
				catch (NullPointerException e) {e.printStackTrace();}
		        catch(Exception e) { e.printStackTrace(); }
			}else
				InterstitialAd.this.finish();

		}

		@Override
		public void onCancelled() {
			// Needed because onPostExecute does not run after a cancel, and it is the only other
			// place the dialog is dismissed.
			progressDialog.dismiss();
		}
	}
	
}
