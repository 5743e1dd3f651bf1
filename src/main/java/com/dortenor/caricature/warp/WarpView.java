/*
 * A mesh-warp image editor view that draws a static bitmap through a grid of vertices with
 * drawBitmapMesh and lets touches bend that grid. reinitilizeValue sizes the vertex arrays,
 * setWarpBitmap copies the image, and init builds the paints and lays the vertices evenly over the
 * image, so drawing and warping do nothing until both have run. Each touch is turned from view
 * pixels into bitmap pixels using the scale and offsets from the last on-screen draw, then sent by
 * mode to pull, push, move, restore or mirror. Push and pull touches also show an animated circle.
 * recalcAndDraw renders the warped mesh into a separate bitmap, which getWarpBitmap returns.
 */
package com.dortenor.caricature.warp;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.dortenor.caricature.eraser.FeatherActivity;

import java.util.ArrayList;
import java.util.List;

public class WarpView extends View {
	public final static int MODE_WARP_PULL = 0;
	public final static int MODE_WARP_PUSH = 1;
	public final static int MODE_WARP_MOVE = 2;
	public final static int MODE_WARP_ERASER = 3;
	public float touchX;
	public float touchY;
	/**
	 * With equal mesh width and height, as every constructor passes, SUM is the number of floats
	 * in one mesh row (two per vertex) and COUNT is the number of vertices.
	 */
	private int SUM,WIDTH,HEIGHT,GRID,COUNT;
	private float[] mVerts;
	private float[] mOrig;
	/**
	 * createMesh points this at the same array as mVerts, so warps written here are what draw
	 * renders; it stays null until then.
	 */
	private float[] dst;
	private Paint paint;
	private	Paint blackPaint;
	/**
	 * Static, so the source image is shared by every WarpView instance.
	 */
	public static Bitmap bitmap;
	public int mode;
	public int mLastWarpX;
	public int mLastWarpY;
	/**
	 * Static target that the save path of draw renders the warped image into.
	 */
	private static Bitmap bitmapSave;
	public Paint paint1;
	/** 移動量 */
	public float mdx;
	public float mdy;
	public float scale;
	private Paint pointPaint;
	public List<PointF> points; // 傾きの変化を見るためにデータを保持
	public Matrix mInverse ;
	public boolean showGrid;
	/**
	 * Divisor for vertex spacing; it equals the mesh width, so the last vertex of each row lands
	 * on the bitmap's edge.
	 */
	float divideValue = 0f;
	float radious_Is = 0f;
	RectF rectBlack;
	public WarpView(Context context) {
		super(context);
		reinitilizeValue(((FeatherActivity.width/5) ),(FeatherActivity.width/5),false,MODE_WARP_MOVE);

	}

    public WarpView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        reinitilizeValue(((FeatherActivity.width/5) ),(FeatherActivity.width/5),false,MODE_WARP_MOVE);
    }

    public WarpView(Context context, AttributeSet attrs) {
        super(context, attrs);
        reinitilizeValue(((FeatherActivity.width/5) ),(FeatherActivity.width/5),false,MODE_WARP_MOVE);
    }
	/**
	 * Clears the fields and reallocates the vertex arrays for (meshWidth+1) by (height+1)
	 * vertices, e.g. meshWidth 200 gives COUNT 40401 and SUM 402. Vertex positions are only filled
	 * by createMesh, which needs the static bitmap to be set already.
	 */
	public void reinitilizeValue(int meshWidth,int height, boolean isBasicValue,int mode) {
		divideValue = meshWidth;
		mVerts = null;
		mOrig = null;
		dst = null;
		points = null;
		mInverse = null;
		rectBlack = null;


		WIDTH = meshWidth;
		HEIGHT = height;
		SUM = WIDTH+1+HEIGHT+1;
		GRID = WIDTH;
		COUNT = (WIDTH+1) * (HEIGHT+1);
		this.mode = mode;
		showGrid = false;
		mVerts = new float[COUNT*2];
		mOrig  = new float[COUNT*2];
		mInverse = new Matrix();
		scale = 1f;
		mdx = 0f;
		mdy = 0f;
		rectBlack = new RectF();
		points = new ArrayList<PointF>();
		mLastWarpX = -9999;

		// Until createMesh runs, dst stays null and every warp method does nothing.
		if (isBasicValue){
			createMesh();
		}
	}
	/**
	 * The caller's bitmap is copied to a mutable ARGB_8888 image before init, because createMesh
	 * reads the copy's size; every call therefore resets the mesh to an even grid.
	 */
	public void setWarpBitmap(Bitmap b) {
		bitmap = b.copy(Bitmap.Config.ARGB_8888, true);
		b.setHasAlpha(true);
		init();
	}

	public Bitmap getWarpBitmap(){
		return bitmapSave;
	}
	/**
	 * Must run before drawing, since draw returns early while paint is null; blackPaint fills the
	 * margins and paint1 strokes the touch circle.
	 */
	public void init() {
		setFocusable(true);
		pointPaint = new Paint();
		pointPaint.setStrokeWidth(1.0f);
		pointPaint.setColor(Color.BLACK);
		pointPaint.setStrokeCap( Paint.Cap.ROUND );
		pointPaint.setStrokeJoin( Paint.Join.ROUND );

		paint = new Paint();
		paint.setColor(Color.TRANSPARENT);
		paint.setXfermode(new PorterDuffXfermode(
				PorterDuff.Mode.CLEAR));

		blackPaint = new Paint();
		blackPaint.setColor(Color.BLACK);
		blackPaint.setStyle(Paint.Style.FILL);
		paint1 = new Paint();
		paint1.setStrokeWidth(2);
		paint1.setStyle(Paint.Style.STROKE);
		paint1.setColor(Color.GREEN);
		paint1.setAntiAlias(true);


		createMesh();
	}

	/**
	 * Vertices are laid out row by row at width*x/divideValue and height*y/divideValue, into both
	 * mVerts and the mOrig copy that the eraser restores toward. For example, a 1000-pixel-wide
	 * bitmap with divideValue 200 puts vertex x=3 at 15. Both loops run to WIDTH, so rows and
	 * columns are taken to be equal in number.
	 */
	private void createMesh() {
		// 配列VertsとOrigを初期化
		float width = bitmap.getWidth();
		float height = bitmap.getHeight();
		int index = 0;
		for (int y = 0; y <= WIDTH; y++) {
			float fy = height * y / divideValue;
			for (int x = 0; x <= WIDTH; x++) {
				float fx = width * x / divideValue;
				setXY(mVerts, index, fx, fy);
				setXY(mOrig, index, fx, fy);
				index += 1;
				dst = mVerts;
			}
		}
	}

	/** 格子をトグルする */
	public void toggleGrid() {
		this.showGrid = ! this.showGrid;
		invalidate();
	}

	/** 「原点表示」にする */
	public void restore() {
		init();
		invalidate();
	}

	public void setMode(int mode)
	{
		this.mode  = mode;
	}

	/**
	 * Vertex n occupies floats 2n and 2n+1 of the array.
	 */
	private static void setXY(float[] verts, int index, float x, float y) {
		index *= 2;
		verts[index + 0] = x;
		verts[index + 1] = y;
	}


	/**
	 * The old bitmap size is read before both bitmaps are recycled and replaced. The current
	 * vertices are then scaled by the size ratio so the warp follows the new image: going from 500
	 * to 1000 pixels wide doubles every x, so 120 becomes 240, while mOrig is left as it was. The
	 * save-mode draw call renders into the new bitmapSave and ignores the canvas passed to it.
	 */
	public void recalcAndDraw(Bitmap b) {



		float beforeWidth = bitmap.getWidth();
		float beforeHeight = bitmap.getHeight();



		disposeBitmaps();


		bitmap = b.copy(Bitmap.Config.ARGB_8888, true);
		bitmap.setHasAlpha(true);
		bitmapSave = Bitmap.createBitmap(b.getWidth(), b.getHeight(), Bitmap.Config.ARGB_8888);
		bitmapSave.setHasAlpha(true);



		float scaleWidth = bitmapSave.getWidth() / beforeWidth;
		float scaleHeight = bitmapSave.getHeight() / beforeHeight;

		for (int i = 0; i < COUNT * 2; i += 2) {
			mVerts[i + 0] *= scaleWidth;
			mVerts[i + 1] *= scaleHeight;
		}

		draw(new Canvas(), true);
	}

	public void disposeBitmaps() {
		if (bitmap != null && ! bitmap.isRecycled())
			bitmap.recycle();
		if (bitmapSave != null && ! bitmapSave.isRecycled()) {
			bitmapSave.recycle();
		}
	}


	/**
	 * With isForSave the mesh is drawn at bitmap scale into bitmapSave. Otherwise the bitmap is
	 * fitted and centred in the view, and the canvas keeps that transform after returning, which
	 * onDraw relies on for the touch circle.
	 */
	public void draw(Canvas canvas, boolean isForSave) {
		// このViewがrecycle済の場合には何もしない
		if (bitmap == null || bitmap.isRecycled()) {
			return;
		}
		// 未初期化のときはnullのケースもあり得るため利用する側にてinit()を読んでください
		if (paint == null) {
			return;
		}



		if (isForSave) {
			Canvas canvasSave = new Canvas(bitmapSave);
			canvasSave.drawBitmapMesh(bitmap, WIDTH, WIDTH, mVerts, 0, null, 0,
					null);
		}  else {
				int canvasViewWidth = WarpView.this.getWidth();
				int canvasViewHeight = WarpView.this.getHeight();
				int bitmapWidth = bitmap.getWidth();
				int bitmapHeight = bitmap.getHeight();
				// The whole bitmap is fitted inside the view, e.g. a 1080×1920 view and a 1000×1000
				// bitmap give scale 1.08, mdx 0 and mdy 420.
				this.scale = Math.min((float) canvasViewWidth / bitmapWidth, (float) canvasViewHeight / bitmapHeight);
				this.mdx = (canvasViewWidth - bitmapWidth * this.scale) / 2;
				this.mdy = (canvasViewHeight - bitmapHeight * this.scale) / 2;
				Log.d("skia","mdx = "+mdx+"mdy = "+mdy);

				// 拡大率に合わせ、bitmapMesh
				Matrix m = new Matrix();
				// 拡大率を設定
				m.postScale(this.scale, this.scale);
				// 拡大し、移動
				m.postTranslate(this.mdx, this.mdy);
				canvas.concat(m);




			// 全画像をなめて呼び出す
			canvas.drawBitmapMesh(bitmap, WIDTH, WIDTH, mVerts, 0, null, 0,
					null);
			// 画像の外側の余白を黒で塗りつぶす

			Matrix mm = new Matrix(m);
			// The margin rectangles are given in view pixels, so they are mapped through the
			// inverse of the fit matrix to land in the right place on the transformed canvas.
			mm.invert(mm);
			this.rectBlack.set(0.0f, 0.0f, this.mdx, (float)canvasViewHeight);
			mm.mapRect(this.rectBlack);
			canvas.drawRect(this.rectBlack, this.blackPaint);
			this.rectBlack.set((float)canvasViewWidth - this.mdx, 0.0f, (float)canvasViewWidth, (float)canvasViewHeight);
			mm.mapRect(this.rectBlack);
			canvas.drawRect(this.rectBlack, this.blackPaint);
			this.rectBlack.set(0.0f, 0.0f, (float)canvasViewWidth, this.mdy);
			mm.mapRect(this.rectBlack);
			canvas.drawRect(this.rectBlack, this.blackPaint);
			this.rectBlack.set(0.0f, (float)canvasViewHeight - this.mdy, (float)canvasViewWidth, (float)canvasViewHeight);
			mm.mapRect(this.rectBlack);
			canvas.drawRect(this.rectBlack, this.blackPaint);



			// 格子線を表示
			if (this.showGrid) {
				// 始点の横の線
				for (int i = 0, j = 1; i < mVerts.length - 2; i += 2, j++) {
					// Rows are treated as 101 vertices each: every 101st segment, which would join
					// one row's last vertex to the next row's first, is skipped.
					if(j % 101 == 0) continue;
					canvas.drawLine(mVerts[i], mVerts[i + 1], mVerts[i + 2], mVerts[i + 3], pointPaint);
				}
				// 始点の縦の線
				for (int i = 0, j = 1; i < mVerts.length -203; i += 2, j++) {
					if(j % 101 == 0) continue;
					// Each vertical segment joins a vertex to the one 202 floats further on, one
					// 101-vertex row below.
					canvas.drawLine(mVerts[i], mVerts[i + 1], mVerts[i + 202], mVerts[i + 203], pointPaint);
				}

				//格子点の表示
				canvas.drawPoints(mVerts,pointPaint);
			}
		}
	}




	@Override
	public void onDraw(Canvas canvas) {
		draw(canvas, false);
		// touchX and touchY are in bitmap coordinates and are drawn on the canvas still carrying
		// draw's fit transform. The invalidate here keeps redrawing every frame while the circle
		// animation runs.
		if(touchCircle)
		{
		canvas.drawCircle(touchX, touchY, circleRadius, paint1);
		invalidate();}

	}
	/**
	 * Radius of the touch circle, driven by the push and pull animators.
	 */
	int circleRadius;
	/**
	 * Animates the circle radius from 0 up to a tenth of FeatherActivity.width over 500 ms, and
	 * each touch event starts a new animator. The circle is hidden again on end, cancel or repeat.
	 */
	public void circlemovePush(final float x, final float y, final Paint paint1) {
		ValueAnimator anim = ValueAnimator.ofInt(0, FeatherActivity.width/5/2);
		anim.setDuration(500);
		anim.addUpdateListener(
				new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator animation) {

						circleRadius = (Integer) animation.getAnimatedValue();
						touchCircle = true;
						invalidate();


					}
				});
		anim.addListener(new Animator.AnimatorListener() {
							 @Override
							 public void onAnimationStart(Animator animation) {
								 touchCircle = true;
								 invalidate();
							 }

							 @Override
							 public void onAnimationRepeat(Animator animation) {
								 touchCircle = false;
								 invalidate();
							 }

							 @Override
							 public void onAnimationEnd(Animator animation) {
								 touchCircle = false;
								 invalidate();

							 }

							 @Override
							 public void onAnimationCancel(Animator animation) {
								 touchCircle = false;
								 invalidate();
							 }
						 }
		);

		anim.start();
	}
	/**
	 * True while a push or pull animation runs; onDraw draws the circle only then.
	 */
	public boolean touchCircle=false;
	/**
	 * Same as circlemovePush, except the radius shrinks from a tenth of FeatherActivity.width to
	 * 0.
	 */
	public void circlemovePull(final float x, final float y, final Paint paint1) {
		ValueAnimator anim = ValueAnimator.ofInt(FeatherActivity.width/5/2, 0);
		anim.setDuration(500);
		anim.addUpdateListener(
				new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator animation) {

						circleRadius = (Integer) animation.getAnimatedValue();
						touchCircle = true;
						invalidate();


					}
				});
		anim.addListener(new Animator.AnimatorListener() {
							 @Override
							 public void onAnimationStart(Animator animation) {
								 touchCircle = true;
								 invalidate();
							 }

							 @Override
							 public void onAnimationRepeat(Animator animation) {
								 touchCircle = false;
								 invalidate();
							 }

							 @Override
							 public void onAnimationEnd(Animator animation) {
								 touchCircle = false;
								 invalidate();

							 }

							 @Override
							 public void onAnimationCancel(Animator animation) {
								 touchCircle = false;
								 invalidate();
							 }
						 }
		);

		anim.start();
	}
	/**
	 * Moves vertices within WIDTH/2 touch units of (x, y) toward it, with a weight falling
	 * linearly from 0.05 at the touch point to 0 at that radius. With WIDTH 200 the radius is 100,
	 * so a vertex 50 away gets d = 0.5*0.05 = 0.025 and moves 2.5% of the way. Each call adds
	 * another step, so a held drag keeps pulling.
	 */
	public void warpPull(float x, float y) {
		if (dst != null) {
			int i = SUM;
			for (; i < SUM * WIDTH; i += 2) {
				// i starts at the second row and stops before the last. i%SUM of 0 and of
				// WIDTH+HEIGHT are a row's first and last vertex, so with equal width and height
				// the border vertices never move.
				if (i % SUM == 0 || (i % SUM == WIDTH + HEIGHT ) ) {
					continue;
				}
				float px = dst[i + 0];
				float py = dst[i + 1];
				// 引っ張ったら盤が変形する機構
				float kezuritsuyosa = 0.05f;
				float dx = x - px;
				float dy = y - py;
				double dd = Math.sqrt(dx * dx + dy * dy);

				// WIDTH/2 is integer division, so WIDTH 201 still gives a radius of 100.
				float d = (float) (1f - dd / (WIDTH / 2));
				if (d < 0f) d = 0f;
				d *= kezuritsuyosa;
				if (d >= 1) {
					dst[i + 0] = x;
					dst[i + 1] = y;
				} else {
					dst[i + 0] = px + dx * d;
					dst[i + 1] = py + dy * d;
				}

				radious_Is = (dx * d);

			}
		}
	}
	/**
	 * Flips horizontally with scale -1, then shifts by the width so the image stays in positive
	 * coordinates. setWarpBitmap then rebuilds the mesh, which discards the current warp.
	 */
	public void mirror() {
		Matrix matrix = new Matrix();
		matrix.setScale(-1, 1);
		matrix.postTranslate(bitmap.getWidth(), 0);
		Bitmap result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
				bitmap.getHeight(), matrix, true);
		setWarpBitmap(result);
		invalidate();

	}

	/**
	 * Uses the same falloff as warpPull, but each vertex moves away from (x, y) by that weighted
	 * fraction of its offset.
	 */
	public void warpPush(float x, float y) {
			if (dst != null) {
				int i = SUM;
				for (; i < SUM * WIDTH; i += 2) {
					if (i % SUM == 0 || (i % SUM == WIDTH + HEIGHT)) {
						continue;
					}
					float px = dst[i + 0];
					float py = dst[i + 1];
					// 押したら盤が変形する機構
					float kezuritsuyosa = 0.05f;
					float dx = x - px;
					float dy = y - py;
					double dd = Math.sqrt(dx * dx + dy * dy);

					float d = (float) (1f - dd / (WIDTH / 2));
					if (d < 0f) d = 0f;
					d *= kezuritsuyosa;
					dst[i + 0] = px - dx * d;
					dst[i + 1] = py - dy * d;
					radious_Is = (dx * d);

				}

			}
	}

	/**
	 * Moves vertices near (x, y) back toward their mOrig positions by the falloff weight at
	 * strength 1. A vertex right under the touch snaps fully back, and one at half the radius
	 * recovers half its displacement.
	 */
	public void warpEraser(float x, float y) {

		if (dst != null) {
		int i = SUM;
		for (; i < SUM * WIDTH; i += 2) {
			if (i % SUM == 0 || (i % SUM == WIDTH + HEIGHT ) ) {
				continue;
			}
			float px = dst[i + 0];
			float py = dst[i + 1];
			// 元の位置へ戻す
			float kezuritsuyosa = 1f;

			float dx = x - px;
			float dy = y - py;
			float ex = mOrig[i + 0] - px;
			float ey = mOrig[i + 1] - py;
			double dd = Math.sqrt(dx * dx + dy * dy);
			float d = (float) (1f - dd / (WIDTH / 2));
			if (d < 0f) {
				d = 0f;
			}
			d *= kezuritsuyosa;
			dst[i + 0] = px + d * ex;
			dst[i + 1] = py + d * ey;
		}	}
	}

	/**
	 * Drags nearby vertices along the recent finger motion. The deltas between stored points add
	 * up to last minus first, and that sum is divided by the point count rather than the delta
	 * count: points at x 0, 10 and 20 give ax 20 and avex about 6.67. Each vertex then moves by
	 * 0.5*d*avex. Nothing moves until at least two points are stored.
	 */
	public void warpMove(float x, float y) {
		if (dst != null) {
			points.add(new PointF(x, y));

			// Only the ten most recent points are kept; the oldest is dropped.
			if (points.size() > 10) {
				points.remove(0);

			}
			float ax;
			float ay;
			ay = 0f;
			ax = 0f;

			float preX, preY;

			if(points.size() >= 2 ) {

				preX = points.get(0).x;
				preY = points.get(0).y;

				for (int index=1 ; index< points.size() ; index ++ ) {

					float x1 = points.get(index).x;
					float y1 = points.get(index).y;

					ax = ax + (x1 - preX);
					ay = ay + (y1 - preY);

					preX = x1;
					preY = y1;

				}

					float avex = ax / points.size();
					float avey = ay / points.size();


					float[] dst = this.dst;
					int i = SUM;
					for (; i < SUM * WIDTH; i += 2) {
						if (i % SUM == 0 || (i % SUM == WIDTH + HEIGHT)) {
							continue;
						}
						float px = dst[i + 0];
						float py = dst[i + 1];
						float kezuritsuyosa = 0.5f;
						float dx = x - px;
						float dy = y - py;
						double dd = Math.sqrt(dx * dx + dy * dy);
						float d = (float) (1f - dd / (WIDTH / 2));

						if (d < 0f) {
							d = 0f;
						}

						dst[i + 0] = px + kezuritsuyosa * d * avex;
						dst[i + 1] = py + kezuritsuyosa * d * avey;

					}
				}
			}
	}
	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// 記録していた前回の傾きをリセット
			this.points.clear();
		}

		float[] pts = new float[2];
        // Reverses draw's fit by subtracting the offset and dividing by scale: with scale 1.08 and
        // mdy 420, a touch at (540, 960) maps to (500, 500). The result then passes through
        // mInverse. Touches before the first on-screen draw use scale 1 and no offset.
        float bitmapX = - mdx / scale + event.getX() / scale;
        float bitmapY = - mdy / scale + event.getY() / scale;

        pts[0] = bitmapX;
        pts[1] = bitmapY;
			mInverse.mapPoints(pts);

			final int _x = (int) pts[0];
			final int _y = (int) pts[1];

			float x = pts[0];
			float y = pts[1];

			this.mLastWarpX = _x;
			this.mLastWarpY = _y;
			touchX = x;
			touchY = y;

		// The mode checks are separate ifs on distinct values, so only one of modes 0 to 3 runs
		// per event. Push and pull also start the circle animation, while move and eraser hide it.
		if(mode == MODE_WARP_PUSH) {
			circlemovePush(x,y,paint1);
			warpPush(x,y);
		}
			if(mode == MODE_WARP_PULL) {
				circlemovePull(x,y,paint1);
				warpPull(x,y);
			}
			if(mode == MODE_WARP_MOVE) {
				warpMove(x,y);
				touchCircle = false;
			}
			if(mode == MODE_WARP_ERASER){
				warpEraser(x,y);
				touchCircle = false;
			}
			// Each touch in this mode mirrors the bitmap once, on its down event, and through
			// setWarpBitmap resets the mesh.
			if(mode==5 && event.getAction() == MotionEvent.ACTION_DOWN){
				mirror();
			}



		invalidate();
		return true;
	}


}
