/*
 * Shows an image whose pixels the user can erase by dragging, with undo and redo of whole strokes.
 * setImageBitmap keeps a copy in orgBit and displays a separate buffer bitmap. Each stroke is
 * drawn into that buffer with a CLEAR paint, which makes the pixels under it transparent. Finished
 * strokes and their brush sizes are kept in two parallel lists, and curIndx marks the last applied
 * one; undo and redo rebuild the buffer from orgBit and replay a prefix of the lists. Touches
 * arrive only after enableTouchClear(true).
 */
package com.dortenor.caricature;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import java.util.ArrayList;

public class DrawingView extends AppCompatImageView implements View.OnTouchListener {

	 Canvas bufferCanvas;
	 Context ctx;

	  float touchX = 0f, touchY = 0f;

	  // for drawing
	  Path drawPath = new Path();

	  /**
	   * The stroke in progress. Replay loops also reuse it as a scratch copy of each stored
	   * stroke.
	   */
	  Path tPath = new Path();

	  Paint paint = new Paint();

	  /**
	   * Brush size in dp for each stroke, at the same index as changesIndx.
	   */
	  public ArrayList<Integer> brushIndx =new ArrayList<Integer>();
	  public int brushSize=18;
	  
	  private int tBrushSize=18;

	  public ArrayList<Path> changesIndx =new ArrayList<Path>();
	  /**
	   * -1 means no stroke is applied. Entries after curIndx are the redo history.
	   */
	  private int curIndx=-1;

	  /**
	   * Static, so it is shared by every DrawingView and replaced by each setImageBitmap call with
	   * a non-null bitmap. Undo and redo start again from it.
	   */
	  public static Bitmap orgBit =null;
	  
	  public DrawingView(Context context) {
	    super(context);
	    initPaint(context);
	  }

	  public DrawingView(Context context, AttributeSet attrs) {
	    super(context, attrs);
	    initPaint(context);
	  }

	  private void initPaint(Context c) {
	    ctx = c;
	    setFocusable(true);
	    setFocusableInTouchMode(true);

	    // CLEAR mode sets the destination pixels under the stroke to transparent whatever the
	    // color is, so the colour and alpha settings do not decide the result.
	    paint.setAlpha(0);
	    paint.setColor(Color.TRANSPARENT);
	    paint.setStyle(Paint.Style.STROKE);
	    paint.setStrokeJoin(Paint.Join.ROUND);
	    paint.setStrokeCap(Paint.Cap.ROUND);
	    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
	    paint.setAntiAlias(true);
	    paint.setStrokeWidth(dpToPx(getContext(), brushSize));
	  }

	  @Override
	  public void setImageBitmap(Bitmap bm) {
	    // our edited bitmap will always be mutable, so make a copy.
	    if(bm!=null){
	    	orgBit=bm.copy(Bitmap.Config.ARGB_8888, true);
	        // A fresh ARGB_8888 bitmap is mutable and keeps an alpha channel, so erased pixels can
	        // become transparent. A null bm is ignored.
	        Bitmap newBM = Bitmap.createBitmap(bm.getWidth(), bm.getHeight(), Bitmap.Config.ARGB_8888);
	        bufferCanvas = new Canvas();
	        bufferCanvas.setBitmap(newBM);
	        bufferCanvas.drawBitmap(bm, 0, 0, null);
	        super.setImageBitmap(newBM);
	    }
	  }

	  @Override public void onDraw(Canvas canvas) {
		  // Before any bitmap has been set there is no buffer, so the normal image view drawing is
		  // used.
		  if(bufferCanvas==null){
			super.onDraw(canvas);
			return;  
		  }
	    // While the finger is down, the growing path is drawn again each frame. Clearing pixels
	    // that are already cleared changes nothing.
	    if(isTouched){
	    	bufferCanvas.drawPath(tPath, paint);
	    }else if(curIndx>=0){
	    	for(int i=0;i<=curIndx;i++){
	            tPath = new Path(changesIndx.get(i));
	            paint.setStrokeWidth(dpToPx(getContext(),brushIndx.get(i)));
	    		bufferCanvas.drawPath(tPath, paint);
	            tPath.reset();
	    	}
	    }
	    // The buffer is shown after the strokes are drawn into it, so the latest one shows too.
	    super.onDraw(canvas);
	  }

	  private boolean isSelected = false;
	  
	  public boolean isTouched=false;
	  
	  @Override public boolean onTouch(View v, MotionEvent event) {
	    touchX = event.getX();
	    touchY = event.getY();
	    // only down, move and up are handled
	    switch (event.getAction()) {
	      case MotionEvent.ACTION_DOWN:
	    	isTouched=true;
	        // The brush size comes from the seek bar and is read as dp. Progress 18 at density 3
	        // gives a 54 px stroke.
	        brushSize=MainActivity.clear_seek.getProgress();
		    paint.setStrokeWidth(dpToPx(getContext(),brushSize));
            tPath = new Path();
	        tPath.moveTo(touchX, touchY);
	        drawPath.moveTo(touchX, touchY);
	        invalidate();
	        break;
	      case MotionEvent.ACTION_MOVE:
	    	  drawPath.lineTo(touchX, touchY);
	    	  tPath.lineTo(touchX, touchY);
	    	  invalidate();
        break;
	      case MotionEvent.ACTION_UP:
	        // draw to offscreen buffer
	        drawPath.lineTo(touchX, touchY);
        	tPath.lineTo(touchX, touchY);
        	invalidate();
           // Example: strokes [A,B,C] with undo back to curIndx 0, then a new stroke D, gives
           // [A,D,B,C] and curIndx 1. clearNextChanges then trims this to [A,D].
           changesIndx.add(curIndx+1,new Path(tPath));
           brushIndx.add(curIndx+1,brushSize);
           tPath.reset();
	       curIndx++;
	       isTouched=false;
	       clearNextChanges();
	       MainActivity.continueTut1();
	       break;
	      default:
	        // Any other action, such as cancel, goes unhandled and is not consumed.
	        return false;
	    }
	    
	    // return true: no need for others to consume this event.
	    return true;
	  }
	  
	  /**
	   * Removes every entry after curIndx from both lists. The size is read again after each
	   * removal because the list shifts.
	   */
	  private void clearNextChanges(){
      int size =changesIndx.size();
      int i=curIndx+1;
      
      Log.i("testings", " Curindx " + curIndx + " Size "  + size);
      
      while(size>i){

          Log.i("testings", " indx " + i);
    	  changesIndx.remove(i);
    	  brushIndx.remove(i);
          size =changesIndx.size();
      }
     }

	  public boolean isTouchEnable(){

		return isSelected;
	  }
	  
	  /**
	   * Attaching or detaching this view as its own touch listener turns erasing on or off.
	   */
	  public void enableTouchClear(boolean value){
		  
		  isSelected=value;
		  
		  if(isSelected){
			  setOnTouchListener(this);
		  }else{
			  setOnTouchListener(null);
		  }

	  }
	  
	  /**
	   * Resets the buffer to orgBit and replays strokes 0 to curIndx-1, then lowers curIndx. From
	   * 2 it replays 0 and 1 and ends at 1. At -1 it resets the image and stays at -1.
	   */
	  public void undoChange(){
		  
		  setImageBitmap(orgBit);
	      Log.i("testings", " Curindx " + curIndx);
           
           int cur=curIndx;
           int indx=0;
	       while(cur>0){
	            tPath = new Path(changesIndx.get(indx));
	            paint.setStrokeWidth(dpToPx(getContext(),brushIndx.get(indx)));
	    		bufferCanvas.drawPath(tPath, paint);
	            tPath.reset();
	            Log.i("testings", cur + "  " + indx + " " + brushIndx.get(indx));

	            cur--;
	            indx++;
	    	}
		    if(curIndx>=0){
		    curIndx--;
            Log.i("testings", " Curindx " + curIndx);
		    }

	  }

	  public void redoChange(){
		  
		  Log.i("testings", (curIndx+1>=changesIndx.size()) + " Curindx " + curIndx + " " + changesIndx.size());
		  // Works only when a stroke exists beyond curIndx. It then resets and replays strokes 0
		  // to curIndx+1.
		  if(curIndx+1<changesIndx.size()){
			  setImageBitmap(orgBit);
	          Log.i("testings", " Empty " + changesIndx.get(curIndx+1).isEmpty());

           
           int cur=0;
	       while(cur<=curIndx+1){
	            tPath = new Path(changesIndx.get(cur));
	            paint.setStrokeWidth(dpToPx(getContext(),brushIndx.get(cur)));
	    		bufferCanvas.drawPath(tPath, paint);
		        tPath.reset();
	            cur++;
	      
	    	}
		    curIndx=curIndx+1;
	  	  }
	   }

	/**
	 * Uses the system display density and truncates the result. 18dp at density 2.625 gives 47.
	 */
	private int dpToPx(Context context,int dp) {
	    context.getResources();

     	DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
    	 float density = metrics.density;
	    
	    return (int) (dp * density);
	}
}
