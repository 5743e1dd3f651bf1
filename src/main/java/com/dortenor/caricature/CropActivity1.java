/*
 * Lets the user crop a photo whose file path arrives in the "uri" extra. The photo is decoded,
 * scaled to fit the screen and shown in a cropper with a free aspect ratio; it can be mirrored
 * before cropping. Each flip replaces workBitmap with a mirrored copy and reloads the view, so
 * flips add up. Tapping done puts the crop in the static bitmap field and returns RESULT_OK with
 * an empty intent, so the caller reads the image from that field, not from the result.
 */
package com.dortenor.caricature;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.edmodo.cropper.CropImageView;

public class CropActivity1 extends Activity{
	CropImageView cropimage;
	Button horizontalflip,verticalflip,done;
	 
	/**
	 * The bitmap the cropper currently shows, after screen scaling and any flips.
	 */
	Bitmap workBitmap;
	/**
	 * Static hand-off slot for the cropped image, filled only when done is tapped.
	 */
	public static Bitmap bitmap;
	
    @SuppressWarnings("deprecation")
	@Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				                      WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_crop2);
        
        Intent intent =this.getIntent();
        
        String filePath=intent.getStringExtra("uri");
        
        // decodeFile gives null when the path cannot be decoded, and resizeBitmap reads that
        // bitmap's size next.
        workBitmap = BitmapFactory.decodeFile(filePath);
        workBitmap =resizeBitmap(workBitmap);
        cropimage =(CropImageView)findViewById(R.id.cropimage);
        // false lets the crop box take any width-to-height ratio.
        cropimage.setFixedAspectRatio(false);
        cropimage.setImageBitmap(workBitmap);
        
        verticalflip =(Button)findViewById(R.id.verticalflip);
        horizontalflip =(Button)findViewById(R.id.horizontalflip);
        done=(Button)findViewById(R.id.done);
        
        // preScale(1, -1) mirrors top to bottom. Two taps give back the first orientation.
        verticalflip.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
                    	 Matrix mirrorY = new Matrix();  
                  	     mirrorY.preScale(1, -1); 			  
               	         // The filter flag is true here, so the mirrored copy is smoothed. The old
               	         // workBitmap is only replaced, not recycled.
               	         workBitmap = Bitmap.createBitmap(workBitmap, 0, 0, workBitmap.getWidth(), workBitmap.getHeight(), mirrorY, true);
        	             cropimage.setImageBitmap(workBitmap);
		        		 }
	 				});
        
               
        // Same as the vertical flip, but preScale(-1, 1) mirrors left to right.
        horizontalflip.setOnClickListener(new View.OnClickListener() {
  					@Override
  					public void onClick(View v) {
                    	 Matrix mirrorX = new Matrix();  
                  	     mirrorX.preScale(-1, 1); 			  
               	         workBitmap = Bitmap.createBitmap(workBitmap, 0, 0, workBitmap.getWidth(), workBitmap.getHeight(), mirrorX, true);
        	             cropimage.setImageBitmap(workBitmap);
  		        	 }
  	 				}); 
               
        done.setOnClickListener(new View.OnClickListener() {
		        		@Override
		        		public void onClick(View v) {
		        			// getCroppedImage cuts the box out of the displayed (scaled, flipped)
		        			// bitmap, not out of the file on disk.
		        			bitmap =cropimage.getCroppedImage();
		        			Intent returnIntent = new Intent();
		        			// When this activity runs inside a parent activity, the result has to
		        			// be set on the parent for it to reach the caller.
		        			if (getParent() == null)
		        			    setResult(RESULT_OK, returnIntent);
		        			else
		        			    getParent().setResult(RESULT_OK, returnIntent); 
		        			finish();
		        		}
	 	   });
        
                    
}
    
	/**
	 * Scales the bitmap to the screen width or height and keeps its aspect ratio. For example, on
	 * a 1080x1920 screen a 2000x1500 image is wider than the screen, so it becomes 1080 by
	 * 0.75*1080 = 810.
	 */
	public Bitmap resizeBitmap(Bitmap targetbitmap) {
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);

			int windowwidth = dm.widthPixels;
			int windowheight = dm.heightPixels;
			
			float imageWidth = targetbitmap.getWidth();
			float imageHeight = targetbitmap.getHeight();
			float reqWidth=0;
			float reqHeight=0;
			
			// ar is width over height and arinv is its inverse, so the side that is not fixed
			// follows the original ratio.
			float ar = imageWidth/imageHeight;
			float arinv= imageHeight/imageWidth;
			
			// Images within the screen width that are taller than the screen or narrower
			// than 2:3 are fitted to the screen height, all others to the screen width.
	    	if((imageWidth>windowwidth) || (!(imageHeight>windowheight)
	    			&& (ar>0.75F || !(arinv>1.5F)))){
    			 reqWidth = (windowwidth);
    			 reqHeight= arinv * reqWidth;
	    	}else{
    			 reqHeight = (windowheight);
    			 reqWidth= ar * reqHeight;
	    	}
	    			
	    	
			// The float sizes are truncated to int. A false filter gives unsmoothed scaling.
			Bitmap resizedBitmap = Bitmap.createScaledBitmap(targetbitmap, (int)(reqWidth),
					(int) (reqHeight), false);
			
			return resizedBitmap;
		}
    
    /**
     * Returns true only when an active network exists and reports itself connected. A null active
     * network gives false.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager 
              = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
    
}
