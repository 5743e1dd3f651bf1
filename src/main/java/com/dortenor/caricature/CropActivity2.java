/*
 * Crops an image whose Uri comes as the intent data, then saves the crop at the source's own
 * resolution. onCreate loads a copy sized to the screen and shows it in a free-mode cropper; if
 * the load fails, an error dialog finishes the activity. Done starts saveNewBitmap. A worker
 * thread maps the crop box back onto the source (initCropData), re-decodes and cuts it
 * (saveCroppedBitmap), then writes a file and sets the result Uri (saveBitmap). Closing the
 * progress dialog finishes the activity, so the result is in place before the caller resumes.
 */
package com.dortenor.caricature;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.isseiaoki.simplecropview.CropImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CropActivity2 extends Activity{
	CropImageView cropimage;
	Button done;
	/**
	 * The screen-sized copy on display. initCropData uses its size as the base for mapping the
	 * crop box.
	 */
	Bitmap workBitmap = null;
	static Bitmap bitmap;
    ProgressDialog progressDialog;
    /**
     * Typeface for the dialog texts. It is passed to setTypeface and to getSpannableString.
     */
    Typeface ttf;
	
    @SuppressWarnings("deprecation")
	@Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				                      WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_crop3);

        Intent intent =this.getIntent();
        
        DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		int heightpix = dm.heightPixels;
		// The height available for the image is the screen height minus 50dp. For example, 1920 px
		// at density 3 gives 1920-150 = 1770.
		heightpix=heightpix-ImageUtils.dpToPx(this, 50);
		
		int widthpix = dm.widthPixels;
        
		try{
	        // The larger of width and available height caps the decoded size, so with 1080 and
	        // 1770 the cap is 1770.
	        workBitmap = ImageUtils.getResampleImageBitmap(intent.getData(), this,widthpix>heightpix?widthpix:heightpix);
	        
	        // A null bitmap means the image could not be imported. The dialog cannot be cancelled
	        // and closes only with its OK button, which also ends the activity.
	        if(workBitmap==null){
	        	  final Dialog dialog = new Dialog(CropActivity2.this, android.R.style.Theme_DeviceDefault_Dialog_NoActionBar);
	                dialog.setContentView(R.layout.no_frame_dialog);
	                dialog.setCancelable(false);
	                
	                WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
	     		    // The dialog window's current attributes are copied so only width, height and
	     		    // dim change. They are applied after show().
	     		    wmlp.copyFrom(dialog.getWindow().getAttributes());
	     		    wmlp.width = ViewGroup.LayoutParams.MATCH_PARENT;
	     		    wmlp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
	        	  
	               TextView Header = (TextView) dialog.findViewById(R.id.headertext);
	                TextView txt1 = (TextView) dialog.findViewById(R.id.txt1);

	                Header.setText(getResources().getString(R.string.title_error));
	                txt1.setText(getResources().getString(R.string.import_error));

	                
	                Header.setTypeface(ttf);
	                txt1.setTypeface(ttf);
	                
	                Button dialogButtonok = (Button) dialog.findViewById(R.id.ok_btn);
	                dialogButtonok.setTypeface(ttf);
	                
	                dialogButtonok.setOnClickListener(new View.OnClickListener() {
	                    @Override
	                    public void onClick(View view) {
	                    dialog.dismiss();
	                    finish();
	                    }
	                });

	                wmlp.dimAmount = 0.7f;
	                dialog.getWindow().getAttributes().windowAnimations =
	                        R.style.DialogAnimation_;
	                dialog.show();
	                dialog.getWindow().setAttributes(wmlp);
	                dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND); 
	        }else{
	        
		        // Resizes when the bitmap is larger than the area in either direction or smaller
		        // in both. A bitmap that matches one side exactly and fits inside the other is
		        // kept as it is.
		        if(workBitmap.getWidth()>widthpix || workBitmap.getHeight()>heightpix || (workBitmap.getWidth()<widthpix && workBitmap.getHeight()<heightpix)){
		        	workBitmap = ImageUtils.resizeBitmap(workBitmap,widthpix, heightpix);
		        }
	        
	        cropimage =(CropImageView)findViewById(R.id.cropimage);
	        cropimage.setCropMode(CropImageView.CropMode.FREE);
	        cropimage.setImageBitmap(workBitmap);
        }

            
	        findViewById(R.id.btn_done).setOnClickListener(new View.OnClickListener() {
			        		@Override
			        		public void onClick(View v) {

			        			saveNewBitmap();
	        		}
		 	   });
        }catch(Error | Exception e){
        	e.printStackTrace();
        	finish();
        }
}
    
    public void saveNewBitmap(){
        String message=getResources().getString(R.string.processing_image);
        // The dialog cannot be cancelled, so the user waits for the worker thread. Its dismissal
        // is what finishes the activity.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(ImageUtils.getSpannableString(this,ttf,message));
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(false);
        progressDialog.show();
        
        Thread thread = new Thread(new Runnable() {   
            public void run() {
            	
            try{
	        	// Starts at scale 1, the full source size. saveCroppedBitmap lowers the scale
	        	// itself when memory runs out.
	        	initCropData(1f);
            } catch(Exception e){
        		e.printStackTrace();
        	}
            // The dialog is dismissed even when the crop throws, so the activity still closes,
            // without a result in that case.
            progressDialog.dismiss();
            }
          });
          thread.start(); 
    
    progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
		
		@Override
		public void onDismiss(DialogInterface dialog) {
			finish();
		}
	});
    
        
    }
    
	/**
	 * Maps the crop rectangle from the shown bitmap's pixels to source pixels. With a 1080x810
	 * bitmap shown for a 4000x3000 source at scale 1, both ratios are about 3.70, so a left edge
	 * of 100 maps to 370.
	 */
	public void initCropData(float scale) {

		// The crop box in pixels of workBitmap, which is the base that the width and height below
		// describe.
		RectF rect = cropimage.getActualCropRect();
		
		
		float width = workBitmap.getWidth();
		float height= workBitmap.getHeight();
 	    
 	    String filePath =ImageUtils.getRealPathFromURI(getIntent().getData(), this);
 	    Uri uri = Uri.parse("file://" + filePath);
 	    
 	    BitmapFactory.Options dims = ImageUtils.getBitmapDims(uri, this);
 	    // The EXIF rotation in degrees. Only 90 and 270 change the mapping below.
 	    int rotation =ExifUtils.getExifRotation(filePath);
 	    
 	    Log.i("texting","Rotation " + rotation);

 	    Log.i("texting",rect.left + " " + rect.top + " and " + rect.right + " " + rect.bottom);
 	   
 	    float scaledWidth = dims.outWidth * scale;
	    float scaledHeight = dims.outHeight * scale;   
	  
	    float horizontal = scaledWidth /width;
	    float vertical = scaledHeight /height;

	    // The int casts truncate, so a mapped edge can land up to one pixel inside the exact
	    // value.
	    int left = (int) (rect.left * horizontal);
	    int top = (int) (rect.top * vertical);
	    int bottom = (int) (rect.bottom * vertical);
	    int right = (int) (rect.right * horizontal);
  
	    if(rotation!=0){    	
	     // image dimensions are swapped for portrait-rotated photos
	     if (rotation == 90 || rotation == 270) {
	    	 scaledWidth = dims.outHeight * scale;   
	    	 scaledHeight = dims.outWidth * scale;
	    	   
	   	  horizontal = scaledWidth /width;
		  vertical = scaledHeight /height;

		    left = (int) (rect.left * horizontal);
		    top = (int) (rect.top * vertical);
		    right=(int) (rect.right * horizontal);
		    bottom = (int) (rect.bottom * vertical);
	      }
	    }
    
	    Log.i("texting",left + " " + top + " and " + right + " " + bottom);
	    Log.i("texting",width + " " + height + " and " + scaledWidth + " " + scaledHeight);

		Rect r = new Rect(left,top, right,bottom);	
		// The larger scaled side becomes the decode cap, so the re-decoded bitmap matches the size
		// the ratios assumed. 4000x3000 at scale 1 gives 4000; at 0.9 it gives 3600.
		scaledWidth = scaledWidth<=scaledHeight?scaledHeight:scaledWidth;
		saveCroppedBitmap(uri,r,rotation,scale,(int)scaledWidth);
	}
	
	
	/**
	 * Re-decodes the source at size maxSide and cuts out r. createBitmap requires r to lie inside the
	 * decoded bitmap. On OutOfMemoryError the whole mapping is repeated at a scale 0.1 lower.
	 */
	public void saveCroppedBitmap(Uri uri,Rect r,int rotation,float scale,int maxSide) {
		Bitmap targetBitmap =null;
	
		try{
			
		// The source is decoded again through the intent Uri, not the file Uri built above, and is
		// capped at maxSide.
		targetBitmap = ImageUtils.getResampleImageBitmap(getIntent().getData(), this,maxSide );
 		
	    // The crop width and height are the differences of the rectangle's edges, for example 370
	    // to 1480 gives 1110.
	    targetBitmap = Bitmap.createBitmap(targetBitmap,r.left,r.top,r.right-r.left,r.bottom-r.top);
 		
	    saveBitmap(targetBitmap);
		
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		catch(OutOfMemoryError e){
			e.printStackTrace();
			// retry with a smaller scale
			initCropData(scale-0.1F);
		}

	}

	 /**
	  * Writes the crop to a fixed name under DCIM/Caricature/.temp, so each save overwrites the
	  * one before. It then has the media scanner index the file and sets the file Uri as the
	  * result data.
	  */
	 private void saveBitmap(Bitmap croppedBitmap) {
	        File f =new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),"/Caricature/.temp");

	        if (!f.exists()) {
	            boolean isCreated = f.mkdirs();
	            // This runs on the worker thread, so the toast is posted to the UI thread. It
	            // returns without setting any result.
	            if (!isCreated) {
	                Log.d("", "Can't create directory to save image.");
	                runOnUiThread(new Runnable() {
	                    public void run() {
	                        Toast.makeText(getApplicationContext(), "Can't create directory to save image.", Toast.LENGTH_LONG).show();
	                    }
	                });
	                return;
	            }
	        }
	        String filePath=f.getPath() + File.separator
                    + "croped_image";
	        
	        // The file extension and the compression format both follow the source Uri, so a PNG
	        // source stays PNG.
	        boolean isPng =isPngFile(getIntent().getData());
	        if(isPng){
	        	filePath=filePath+".png";
	        }else{
	        	filePath=filePath+".jpg";
	        }
	       
	        File imageFile = new File(filePath);
	        try {
	            if (!imageFile.exists()){
	            	imageFile.createNewFile();
	            }
	            FileOutputStream fos = new FileOutputStream(imageFile);
	            try {
	                if(isPng){
	                	// Quality 100 counts for JPEG. PNG compression is lossless and does not
	                	// use it.
	                	croppedBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
	                }else{
	                	croppedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
	                }
	                fos.flush();
	            } finally {
	                // The stream is closed in finally, so it is released even when compress or
	                // flush throws.
	                fos.close();
	            }
	            // Recycled only after a successful write. The Uri that goes back points at the
	            // file, not at the bitmap.
	            croppedBitmap.recycle();
	            Uri uri =Uri.fromFile(imageFile);
	            CropActivity2.this.sendBroadcast(new Intent(
	                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
	            Intent returnIntent = new Intent();
    			returnIntent.setData(uri);
    			if (getParent() == null)
    			    this.setResult(RESULT_OK, returnIntent);
    			else
    			    getParent().setResult(RESULT_OK, returnIntent); 
	        } catch (Exception e) {
	        	e.printStackTrace();
	        }
	    }
	 
	 /**
	  * Treats any path that does not end in jpeg, JPEG, jpg or JPG as PNG. A path with no
	  * extension, or with a mixed-case one such as "Jpg", counts as PNG.
	  */
	 private boolean isPngFile(Uri imageUri) {
	        String file = imageUri.getPath();
	        if (file.endsWith("jpeg") || file.endsWith("JPEG") || file.endsWith("jpg") || file.endsWith("JPG")) {
	            return false;
	        } else {
	            return true;
	        }
	  }
	 
	  
}
