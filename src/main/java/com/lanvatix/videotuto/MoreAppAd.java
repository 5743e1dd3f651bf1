/*
 * A custom RelativeLayout that shows a grid of other apps' icons and names from a JSON ad list and
 * opens an app's link when it is tapped. It stays hidden until MyAsyncTask finds at least one
 * listed app that is not installed on the device. load() parses the response already cached in
 * Ads_init, while requestandload() first fetches a fresh response, caches it there and then runs
 * the same task. Five parallel lists hold each candidate's id, icon, name, package and link at the
 * same index, and the adapter and click handler read them by grid position. Text style, colour and
 * the icon animation sit in static fields shared by every instance.
 */
package com.lanvatix.videotuto;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dortenor.caricature.R;
import com.lanvatix.adslibrary.Ads_init;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MoreAppAd extends RelativeLayout{
	
	Context mContext;
	
	/**
	 * Parallel lists filled by MyAsyncTask; index i in each describes the same app, and that index
	 * matches the grid position.
	 */
	ArrayList<String> app_icons;
	ArrayList<String> urls;
	ArrayList<String> app_names;
	ArrayList<String> package_names;
	ArrayList<Integer> ad_ids;
	
	String dev_name = null;
	/**
	 * Holds the link of the last tapped entry; it is null when that entry had no "URL" key.
	 */
	String url = null;
	/**
	 * Static, so all instances share one queue; it is created on first use from the application
	 * context.
	 */
	static RequestQueue queue;
	
	LinearLayout contentLayout;
    GridView gridView;
    /**
     * Static fields are reassigned by every init, so they refer to the most recently built
     * instance.
     */
    public static TextView otherapps;
    public static Animation scale_anim;
    
    /**
     * Applied by getView, so changes affect only grid items built after the change.
     */
    static int textcolor = Color.WHITE;
    static Typeface ttf = null; 
    static int textstyle = 0;
    
	/**
	 * Each constructor passes the host app's package name to init; the click listener keeps it for
	 * its analytics reports.
	 */
	public MoreAppAd(Context context) {
		
		super(context);
		mContext = context;
		init(mContext.getPackageName());
	}
	public MoreAppAd(Context context, AttributeSet attrs) {
		
		super(context, attrs);
		mContext = context;
		init(mContext.getPackageName());
		
	}
	public MoreAppAd(Context context, AttributeSet attrs, int defStyleAttr) {
		
		super(context, attrs, defStyleAttr);
		mContext = context;
		init(mContext.getPackageName());
	}
	
	private void init(final String package_name)
	{
		// Passing this as the root attaches the inflated children directly to this layout.
		inflate(getContext(), R.layout.moreapp_ad_layout, this);
		
		contentLayout = (LinearLayout) findViewById(R.id.ll);
        gridView = (GridView) findViewById(R.id.gridView);
        otherapps = (TextView) findViewById(R.id.otherapps);
	        
       	scale_anim = AnimationUtils.loadAnimation(getContext(), R.anim.scale_anim);
       	
    	ad_ids = new ArrayList<Integer>();
    	app_icons = new ArrayList<String>();
    	app_names = new ArrayList<String>();
    	package_names = new ArrayList<String>();
    	urls = new ArrayList<String>();
	    
	    // Stay hidden until the list of apps has been loaded
	    contentLayout.setVisibility(View.INVISIBLE);
		// GONE takes up no space in the parent until onPostExecute finds apps to show.
		setVisibility(View.GONE);
		
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// If urls is empty, url keeps whatever value it had before this tap.
				if(urls.size()>0)
                {
                    url = urls.get(position);
                }
				// urls holds null for entries without a "URL" key, and those entries open a
				// YouTube watch link built from dev_name instead.
				if(url==null)
				{
					try
					{
						Intent intent = new Intent(Intent.ACTION_VIEW);
						Uri data = Uri.parse("https://www.youtube.com/watch?v="+dev_name);
						intent.setData(data);
						getContext().startActivity(intent);
					}catch(Exception e)
					{
						e.printStackTrace();
					}
				}else
				{
					try
					{
						// The sequence number is one-based: tapping the third tile (position 2)
						// reports SeqNo=3.
						updateAnalytics(mContext, ad_ids.get(position),position+1, package_name);
					}catch(Exception e)
					{
						e.printStackTrace();
					}
					try
					{
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(url));
						getContext().startActivity(intent);
						
					}catch(Exception e)
					{
						e.printStackTrace();
					}
				}
						
			}
		});		
	}
	
	
	/**
	 * Static, so the setting applies to every instance, and only to items built afterwards.
	 */
	public static void settypeface(Typeface type,int style){
		
		ttf = type;
		textstyle = style;
	}
	
	public static void settextcolor(int color){
		
		textcolor = color;
	}
	
	/**
	 * scale_anim is set only in init, so at least one instance must exist before this is called.
	 */
	public static void anim_start(){
		
		scale_anim.start();
    }

	public void load(String dev_name){
		
		// Spaces become '+', so "My Studio" is stored as "My+Studio".
		this.dev_name = dev_name.replaceAll(" ", "+");
		new MyAsyncTask().execute();
	}
	public void requestandload(String package_name,String dev_name){
		
		this.dev_name = dev_name.replaceAll(" ", "+");
		if(queue == null)
			queue = Volley.newRequestQueue(mContext.getApplicationContext());
		StringRequest sr = new StringRequest(Request.Method.GET,"https://ads.example/js/VideoTuto.php?Package_Name="+package_name+"&Account_Name="+dev_name.replaceAll(" ", "+"),new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				
				// The response is cached first because the task reads it from Ads_init in
				// onPreExecute and not from this callback.
				Ads_init.setMoreapps_response(response);
				new MyAsyncTask().execute();
			}
		},new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				
				Log.e("MoreApp Response","Error While getting MoreApp Response: "+ error.toString());
			}
		});
		
		queue.add(sr);
		
	}
	
	class MyAsyncTask extends AsyncTask<String, String, Void>
	{
		
		String server_response = null;

	   
		@Override
		public void onPreExecute() {
			
			super.onPreExecute(); 
			// Read on the UI thread, before doInBackground starts.
			server_response = Ads_init.getMoreapps_response();
			
		}

		@Override
		public Void doInBackground(String... params) {
			
			if(server_response != null)
			{
				
				try{
					JSONObject obj = new JSONObject(server_response);
          	 
					// A missing "data" array makes length() throw; the catch below leaves the
					// lists as they are.
					JSONArray the_json_array = obj.optJSONArray("data");

					int size = the_json_array.length();
					for(int i=0;i<size;i++){

						JSONObject another_json_object = the_json_array.getJSONObject(i);

						if(!isPackageInstalled(another_json_object.optString("Package_Name"))){
							String uri = another_json_object.optString("App_Icon");
							// getInt runs before any add, so an entry without a numeric Id adds
							// nothing. The exception also ends the loop, so later entries are
							// skipped while earlier ones stay.
							ad_ids.add(another_json_object.getInt("Id"));
							app_icons.add(uri);
							app_names.add(another_json_object.optString("App_Name"));
							package_names.add(another_json_object.optString("Package_Name"));
							// The null default marks an entry with no link, which the click
							// handler treats as the YouTube case.
							urls.add(another_json_object.optString("URL", null));
		      		 
						}
					}
				}catch(Exception e)
				{
					e.printStackTrace();
				}
			}else
			{
				// With the task cancelled, onPostExecute does not run, so the view keeps its
				// hidden state.
				cancel(true);
			}
				
			return null;
		}
		
		@Override
		public void onPostExecute(Void result) {

			super.onPostExecute(result);
			
			// The view is shown only when at least one candidate app was found.
			if(app_icons.size()>0){
				
				// The adapter gets the same list objects, so positions line up with urls and
				// ad_ids.
				gridView.setAdapter(new ImageAdapter(getContext(),app_icons,app_names));
				contentLayout.setVisibility(View.VISIBLE);
				setVisibility(View.VISIBLE);
			}else
			{
				contentLayout.setVisibility(View.INVISIBLE);
				setVisibility(View.GONE);
			}
		}
	}
	public boolean isPackageInstalled(String package_name) {
	       PackageManager pm = getContext().getPackageManager();
	       try {
	          pm.getPackageInfo(package_name, PackageManager.GET_ACTIVITIES);
	          return true;
	       } catch (PackageManager.NameNotFoundException e) {
	          return false;
	       }
	    }
	
	public class ImageAdapter extends BaseAdapter {
		
		private Context mContext;
		
		ArrayList<String> iconUrls = new ArrayList<String>();
		ArrayList<String> names = new ArrayList<String> ();
	    
		public ImageAdapter(Context c, ArrayList<String> iconUrls, ArrayList<String> names) {
	        mContext = c;
	        this.iconUrls = iconUrls;
	        this.names = names;
	    }

	    public int getCount() {
	        // The count comes from names, so iconUrls must have at least as many entries.
	        return names.size();
	    }

	    public Object getItem(int position) {
	        return names.get(position);
	    }

	    public long getItemId(int position) {
	        return 0;
	    }

	    // Builds a grid item showing the app's name and icon
	    public View getView(int position, View convertView, ViewGroup parent) {
	      
	    	View gridViewSlider;

	        // A recycled view is reused as it is; every field below is set again, so old content
	        // does not show through.
	        if (convertView == null) {
	          
	            LayoutInflater inflater  = (LayoutInflater) mContext.
	                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	            gridViewSlider = new View(mContext);
	            gridViewSlider = inflater.inflate(R.layout.videotuto_ad_item, null);
	            

	        } else {
	            gridViewSlider = convertView;
	        }
	        try{
	        TextView nameView =  (TextView) gridViewSlider.findViewById(R.id.video_name);
	        
	        if(ttf!=null){
	        	
	        	nameView.setTypeface(ttf, textstyle);
	        }
	        nameView.setTextColor(textcolor);
	        nameView.setText(names.get(position));
	        
	        ImageView iconView = (ImageView) gridViewSlider.findViewById(R.id.video_icon);
	        // Every icon shares the one static Animation object.
	        iconView.setAnimation(scale_anim);
	        iconView.startAnimation(scale_anim);
	        
	        // Sixteen frames at 60 ms each make a looping 960 ms placeholder.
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
	        
	        // Glide shows the animation while the icon loads and error_image if the load fails.
	        Glide.with(mContext)
					.load(iconUrls.get(position))
					.placeholder(frameAnimation)
	        		.error(R.drawable.error_image)
	        		.into(iconView);
	      
	        }catch(Resources.NotFoundException e){e.printStackTrace();}
			catch(IndexOutOfBoundsException e){e.printStackTrace();}
			catch (NullPointerException e) {e.printStackTrace();}
	        catch(Exception e) { e.printStackTrace(); }
	        
	        // The view is returned even if filling it threw partway through.
	        return gridViewSlider;
	    }

	}
		
		/**
		 * Fire-and-forget report on the shared request queue; the reply is only logged.
		 */
		public void updateAnalytics(Context context,int adId,int seqNo,String package_name)
		{
			// Uses the application context, so the shared queue does not hold on to this view's
			// context.
			if(queue == null)
				queue = Volley.newRequestQueue(context.getApplicationContext());
			
			// For example, adId 17 at seqNo 3 requests ...?Ad_Id=17&SeqNo=3&Package_Name= followed
			// by the host package name.
			StringRequest sr = new StringRequest(Request.Method.GET,"https://ads.example/js/VideoTuto.php?Ad_Id="+adId+"&SeqNo="+seqNo+"&Package_Name="+ package_name, new Response.Listener<String>() {

				@Override
				public void onResponse(String response) {
					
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
}
