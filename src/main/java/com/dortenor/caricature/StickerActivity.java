/*
 * Lets the user place, stack, mirror and delete stickers over the bitmap held in
 * PhotoEditor.edBitmap, then writes the combined picture back to that same field. onCreate scales
 * that bitmap to the screen with resizeBitmap and sizes the rel container to match. It then wires
 * a handler for each sticker button and for remove, flip, done and back. Each sticker handler
 * appends a half-scale ImageView with its own MultiTouchListener to sticker_rel and advances
 * count, which remove and flip then use as the index of the topmost sticker. The flip state lives
 * in the static MainActivity.mirroirbool, and done snapshots rel through its drawing cache before
 * finishing.
 */
package com.dortenor.caricature;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class StickerActivity extends Activity {
	/**
	 * rel is the container that done captures; sticker_rel is the parent of every added sticker
	 * view, and remove and flip reach stickers by their child index in it.
	 */
	RelativeLayout sticker_rel, rel, footer, header;
	MultiTouchListener multiTouchListener;
	/**
	 * Each flip press overwrites icon with the top sticker's bitmap; being static, it outlives
	 * this activity instance.
	 */
	public static Bitmap icon;
	/**
	 * Each sticker handler declares its own local im, which hides this static field inside that
	 * handler.
	 */
	public static ImageView im;
	public static Bitmap bm;
	Bitmap bitmap;
	/**
	 * st1 to st30 each get their own handler in onCreate; remove and flip start with whatever
	 * visibility the layout gives them and are shown once a sticker is added.
	 */
	Button st1, st2, st3, st4, st5, st6, st7, st8, st9, st10, st11, st12, st13,
			st14, st15, st16, st17, st18, st19, st20, st21, st22, st23, st24,
			st25, st26, st27, st28, st29, st30, remove, flip, done;
	static Boolean mirroirbool = true;
	static int nochange;
	static int changeImage;
	/**
	 * Index of the topmost sticker in sticker_rel: -1 when there is none, raised by every sticker
	 * add and lowered by each removal. Remove and flip read children at this index, so it is
	 * correct only if sticker_rel has no children before the first sticker is added.
	 */
	int count = -1;
	ImageView image;
	Animation bottomUp, bottomDown;
	Typeface ttf;
	Typeface ttf1;
	TextView headertext;
	AdView mAdView;
	Context mContext;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both window calls come before setContentView, because requestWindowFeature throws once
		// the content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.activity_sticker);

		mAdView = (AdView) findViewById(R.id.adView);
		
		// The ad request carries no extra parameters, and loadAd returns without waiting for the
		// ad, so the rest of setup goes on at once.
		mAdView.loadAd(new AdRequest.Builder().build());

		header = (RelativeLayout) findViewById(R.id.header);

		rel = (RelativeLayout) findViewById(R.id.rel);
		footer = (RelativeLayout) findViewById(R.id.footer);
		// The footer is hidden here and made visible again further down, just before its slide-up
		// animation starts.
		footer.setVisibility(View.INVISIBLE);
		sticker_rel = (RelativeLayout) findViewById(R.id.sticker_rel);
		image = (ImageView) findViewById(R.id.image);
		done = (Button) findViewById(R.id.done);
		remove = (Button) findViewById(R.id.remove);
		flip = (Button) findViewById(R.id.flip);
		headertext = (TextView) findViewById(R.id.headertext);

		st1 = (Button) findViewById(R.id.st1);
		st2 = (Button) findViewById(R.id.st2);
		st3 = (Button) findViewById(R.id.st3);
		st4 = (Button) findViewById(R.id.st4);
		st5 = (Button) findViewById(R.id.st5);
		st6 = (Button) findViewById(R.id.st6);
		st7 = (Button) findViewById(R.id.st7);
		st8 = (Button) findViewById(R.id.st8);
		st9 = (Button) findViewById(R.id.st9);
		st10 = (Button) findViewById(R.id.st10);
		st11 = (Button) findViewById(R.id.st11);
		st12 = (Button) findViewById(R.id.st12);
		st13 = (Button) findViewById(R.id.st13);
		st14 = (Button) findViewById(R.id.st14);
		st15 = (Button) findViewById(R.id.st15);
		st16 = (Button) findViewById(R.id.st16);
		st17 = (Button) findViewById(R.id.st17);
		st18 = (Button) findViewById(R.id.st18);
		st19 = (Button) findViewById(R.id.st19);
		st20 = (Button) findViewById(R.id.st20);
		st21 = (Button) findViewById(R.id.st21);
		st22 = (Button) findViewById(R.id.st22);
		st23 = (Button) findViewById(R.id.st23);
		st24 = (Button) findViewById(R.id.st24);
		st25 = (Button) findViewById(R.id.st25);
		st26 = (Button) findViewById(R.id.st26);
		st27 = (Button) findViewById(R.id.st27);
		st28 = (Button) findViewById(R.id.st28);
		st29 = (Button) findViewById(R.id.st29);
		st30 = (Button) findViewById(R.id.st30);
		// Both animations are loaded with the application context; only bottomUp is started in
		// this method.
		bottomUp = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.bottom_up);
		bottomDown = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.bottom_down);
		footer.setVisibility(View.VISIBLE);
		footer.startAnimation(bottomUp);
		// Precondition: PhotoEditor.edBitmap must already hold a bitmap when this screen opens,
		// since its size drives all of the sizing below.
		bitmap = PhotoEditor.edBitmap;
		ttf = Typeface.createFromAsset(getAssets(), "Aspergit.otf");
		ttf1 = Typeface.createFromAsset(getAssets(), "Eras_Demi_ITC.ttf");
		headertext.setTypeface(ttf1);

		// The scaled copy replaces the local reference, so the ImageView and the rel container
		// both take their size from the scaled bitmap, not from the one in PhotoEditor.
		bitmap = resizeBitmap(bitmap,getIntent().getIntExtra("forcal",102));
		image.setImageBitmap(bitmap);		
		// rel is given the scaled bitmap's exact width and height, so the snapshot that done takes
		// has those same dimensions.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rel
				.getLayoutParams();
		params.width = bitmap.getWidth();
		params.height = bitmap.getHeight();
		rel.setLayoutParams(params);
		// Back finishes without touching PhotoEditor.edBitmap, so any stickers placed are dropped.
		findViewById(R.id.btn_bck).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View view) {
						finish();
					}
				});

		// This handler, the handlers for st3 to st21, and the one for st1 further down share one
		// pattern. Each builds a new view at half scale with its own MultiTouchListener, appends
		// it last so it draws above earlier stickers, and shows both remove and flip.
		st2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				ImageView im = new ImageView(StickerActivity.this);
				// changeImage records this drawable. The count++ below keeps count equal to the new
				// child's index.
				changeImage = R.drawable.st2;
				im.setImageResource(R.drawable.st2);
				im.setOnTouchListener(new MultiTouchListener());
				// Scale 0.5 halves the drawn size around the view's pivot without changing its
				// layout size.
				im.setScaleX(0.5f);
				im.setScaleY(0.5f);
				// addView with no index appends at the end, which is why the new child's index is
				// always the old count plus one.
				sticker_rel.addView(im);
				count++;
				remove.setVisibility(View.VISIBLE);
				flip.setVisibility(View.VISIBLE);
			}
		});

		st3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				ImageView im = new ImageView(StickerActivity.this);

				im.setImageResource(R.drawable.st3);
				changeImage = R.drawable.st3;
				im.setOnTouchListener(new MultiTouchListener());
				im.setScaleX(0.5f);
				im.setScaleY(0.5f);

				sticker_rel.addView(im);
				// Example: with stickers at indexes 0 and 1, count is 1; this add puts the new
				// view at index 2, and count becomes 2.
				count++;
				remove.setVisibility(View.VISIBLE);
				flip.setVisibility(View.VISIBLE);
			}
		});

		st4.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				ImageView im = new ImageView(StickerActivity.this);

				im.setImageResource(R.drawable.st4);
				changeImage = R.drawable.st4;
				im.setOnTouchListener(new MultiTouchListener());
				im.setScaleX(0.5f);
				im.setScaleY(0.5f);

				sticker_rel.addView(im);
				count++;
				remove.setVisibility(View.VISIBLE);
				flip.setVisibility(View.VISIBLE);
			}
		});

		st5.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				ImageView im = new ImageView(StickerActivity.this);

				im.setImageResource(R.drawable.st5);
				changeImage = R.drawable.st5;
				im.setOnTouchListener(new MultiTouchListener());
				im.setScaleX(0.5f);
				im.setScaleY(0.5f);

				sticker_rel.addView(im);
				count++;
				remove.setVisibility(View.VISIBLE);
				flip.setVisibility(View.VISIBLE);
			}
		});

		st6.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				ImageView im = new ImageView(StickerActivity.this);

				im.setImageResource(R.drawable.st6);
				changeImage = R.drawable.st6;
				im.setOnTouchListener(new MultiTouchListener());
				im.setScaleX(0.5f);
				im.setScaleY(0.5f);

				sticker_rel.addView(im);
				count++;
				remove.setVisibility(View.VISIBLE);
				flip.setVisibility(View.VISIBLE);
			}
		});

		st7.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				ImageView im = new ImageView(StickerActivity.this);
				im.setImageResource(R.drawable.st7);
				changeImage = R.drawable.st7;
				im.setOnTouchListener(new MultiTouchListener());
				im.setScaleX(0.5f);
				im.setScaleY(0.5f);

				sticker_rel.addView(im);
				count++;
				remove.setVisibility(View.VISIBLE);
				flip.setVisibility(View.VISIBLE);
			}
		});

		st8.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				ImageView im = new ImageView(StickerActivity.this);
				im.setImageResource(R.drawable.st8);
				changeImage = R.drawable.st8;
				im.setOnTouchListener(new MultiTouchListener());
				im.setScaleX(0.5f);
				im.setScaleY(0.5f);

				sticker_rel.addView(im);
				count++;
				remove.setVisibility(View.VISIBLE);
				flip.setVisibility(View.VISIBLE);
			}
		});

		st9.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				ImageView im = new ImageView(StickerActivity.this);
				im.setImageResource(R.drawable.st9);
				changeImage = R.drawable.st9;
				im.setOnTouchListener(new MultiTouchListener());
				im.setScaleX(0.5f);
				im.setScaleY(0.5f);

				sticker_rel.addView(im);
				count++;
				remove.setVisibility(View.VISIBLE);
				flip.setVisibility(View.VISIBLE);
			}
		});

		st10.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				ImageView im = new ImageView(StickerActivity.this);

				im.setImageResource(R.drawable.st10);
				changeImage = R.drawable.st10;
				im.setOnTouchListener(new MultiTouchListener());
				im.setScaleX(0.5f);
				im.setScaleY(0.5f);

				sticker_rel.addView(im);
				count++;
				remove.setVisibility(View.VISIBLE);
				flip.setVisibility(View.VISIBLE);
			}
		});

		st11.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				ImageView im = new ImageView(StickerActivity.this);

				im.setImageResource(R.drawable.st11);
				changeImage = R.drawable.st11;
				im.setOnTouchListener(new MultiTouchListener());
				im.setScaleX(0.5f);
				im.setScaleY(0.5f);

				sticker_rel.addView(im);
				count++;
				// remove is shown again even if it was hidden after the last sticker was removed,
				// because count is back at 0 or above.
				remove.setVisibility(View.VISIBLE);
				flip.setVisibility(View.VISIBLE);
			}
		});

		st12.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				ImageView im = new ImageView(StickerActivity.this);

				im.setImageResource(R.drawable.st12);
				changeImage = R.drawable.st12;
				im.setOnTouchListener(new MultiTouchListener());
				im.setScaleX(0.5f);
				im.setScaleY(0.5f);

				sticker_rel.addView(im);
				count++;
				remove.setVisibility(View.VISIBLE);
				flip.setVisibility(View.VISIBLE);
			}
		});

		st13.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				ImageView im = new ImageView(StickerActivity.this);
				im.setImageResource(R.drawable.st13);
				changeImage = R.drawable.st13;
				im.setOnTouchListener(new MultiTouchListener());
				im.setScaleX(0.5f);
				im.setScaleY(0.5f);
				sticker_rel.addView(im);
				count++;
				remove.setVisibility(View.VISIBLE);
				flip.setVisibility(View.VISIBLE);
			}
		});

		st14.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				ImageView im = new ImageView(StickerActivity.this);

				im.setImageResource(R.drawable.st14);
				changeImage = R.drawable.st14;
				im.setOnTouchListener(new MultiTouchListener());
				im.setScaleX(0.5f);
				im.setScaleY(0.5f);

				sticker_rel.addView(im);
				count++;
				remove.setVisibility(View.VISIBLE);
				flip.setVisibility(View.VISIBLE);
			}
		});

		st15.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				ImageView im = new ImageView(StickerActivity.this);

				im.setImageResource(R.drawable.st15);
				changeImage = R.drawable.st15;
				im.setOnTouchListener(new MultiTouchListener());
				im.setScaleX(0.5f);
				im.setScaleY(0.5f);

				sticker_rel.addView(im);
				count++;
				remove.setVisibility(View.VISIBLE);
				flip.setVisibility(View.VISIBLE);
			}
		});

		st16.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				ImageView im = new ImageView(StickerActivity.this);

				im.setImageResource(R.drawable.st16);
				changeImage = R.drawable.st16;
				im.setOnTouchListener(new MultiTouchListener());
				im.setScaleX(0.5f);
				im.setScaleY(0.5f);

				sticker_rel.addView(im);
				count++;
				remove.setVisibility(View.VISIBLE);
				flip.setVisibility(View.VISIBLE);
			}
		});

		st17.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				ImageView im = new ImageView(StickerActivity.this);

				im.setImageResource(R.drawable.st17);
				changeImage = R.drawable.st17;
				im.setOnTouchListener(new MultiTouchListener());
				im.setScaleX(0.5f);
				im.setScaleY(0.5f);

				sticker_rel.addView(im);
				count++;
				remove.setVisibility(View.VISIBLE);
				flip.setVisibility(View.VISIBLE);
			}
		});

		st18.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				ImageView im = new ImageView(StickerActivity.this);

				im.setImageResource(R.drawable.st18);
				changeImage = R.drawable.st18;
				im.setOnTouchListener(new MultiTouchListener());
				im.setScaleX(0.5f);
				im.setScaleY(0.5f);

				sticker_rel.addView(im);
				count++;
				remove.setVisibility(View.VISIBLE);
				flip.setVisibility(View.VISIBLE);
			}
		});

		st19.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				ImageView im = new ImageView(StickerActivity.this);
				im.setImageResource(R.drawable.st19);
				changeImage = R.drawable.st19;
				im.setOnTouchListener(new MultiTouchListener());
				im.setScaleX(0.5f);
				im.setScaleY(0.5f);

				sticker_rel.addView(im);
				count++;
				remove.setVisibility(View.VISIBLE);
				flip.setVisibility(View.VISIBLE);
			}
		});

		st20.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				ImageView im = new ImageView(StickerActivity.this);
				im.setImageResource(R.drawable.st20);
				changeImage = R.drawable.st20;
				im.setOnTouchListener(new MultiTouchListener());
				im.setScaleX(0.5f);
				im.setScaleY(0.5f);

				sticker_rel.addView(im);
				count++;
				remove.setVisibility(View.VISIBLE);
				flip.setVisibility(View.VISIBLE);
			}
		});

		st21.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				ImageView im = new ImageView(StickerActivity.this);

				im.setImageResource(R.drawable.st21);
				changeImage = R.drawable.st21;
				im.setOnTouchListener(new MultiTouchListener());
				im.setScaleX(0.5f);
				im.setScaleY(0.5f);

				sticker_rel.addView(im);
				count++;
				remove.setVisibility(View.VISIBLE);
				flip.setVisibility(View.VISIBLE);
			}
		});

		// These nine handlers hide flip rather than show it, so flip stays hidden until a sticker
		// from st1 to st21 is added on top. Remove still works on them.
		st22.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				ImageView im = new ImageView(StickerActivity.this);
				// flip is hidden for st22 to st30, and these handlers leave changeImage unchanged.
				flip.setVisibility(View.INVISIBLE);
				im.setImageResource(R.drawable.st22);
				im.setOnTouchListener(new MultiTouchListener());
				im.setScaleX(0.5f);
				im.setScaleY(0.5f);

				sticker_rel.addView(im);
				// count still rises here, so remove and flip keep indexing the true top child even
				// for stickers that can't be flipped.
				count++;

				remove.setVisibility(View.VISIBLE);

			}
		});

		st23.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				ImageView im = new ImageView(StickerActivity.this);
				flip.setVisibility(View.INVISIBLE);
				im.setImageResource(R.drawable.st23);
				im.setOnTouchListener(new MultiTouchListener());
				im.setScaleX(0.5f);
				im.setScaleY(0.5f);

				sticker_rel.addView(im);
				count++;

				remove.setVisibility(View.VISIBLE);

			}
		});

		st24.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				ImageView im = new ImageView(StickerActivity.this);
				flip.setVisibility(View.INVISIBLE);
				im.setImageResource(R.drawable.st24);
				im.setOnTouchListener(new MultiTouchListener());
				im.setScaleX(0.5f);
				im.setScaleY(0.5f);

				sticker_rel.addView(im);
				count++;

				remove.setVisibility(View.VISIBLE);

			}
		});

		st25.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				ImageView im = new ImageView(StickerActivity.this);
				flip.setVisibility(View.INVISIBLE);
				im.setImageResource(R.drawable.st25);
				im.setOnTouchListener(new MultiTouchListener());
				im.setScaleX(0.5f);
				im.setScaleY(0.5f);

				sticker_rel.addView(im);
				count++;

				remove.setVisibility(View.VISIBLE);

			}
		});
		st26.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				ImageView im = new ImageView(StickerActivity.this);
				flip.setVisibility(View.INVISIBLE);
				im.setImageResource(R.drawable.st26);
				im.setOnTouchListener(new MultiTouchListener());
				im.setScaleX(0.5f);
				im.setScaleY(0.5f);

				sticker_rel.addView(im);
				count++;

				remove.setVisibility(View.VISIBLE);

			}
		});

		st27.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				ImageView im = new ImageView(StickerActivity.this);
				flip.setVisibility(View.INVISIBLE);
				im.setImageResource(R.drawable.st27);
				im.setOnTouchListener(new MultiTouchListener());
				im.setScaleX(0.5f);
				im.setScaleY(0.5f);

				sticker_rel.addView(im);
				count++;

				remove.setVisibility(View.VISIBLE);

			}
		});

		st28.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				ImageView im = new ImageView(StickerActivity.this);
				flip.setVisibility(View.INVISIBLE);
				im.setImageResource(R.drawable.st28);
				im.setOnTouchListener(new MultiTouchListener());
				im.setScaleX(0.5f);
				im.setScaleY(0.5f);

				sticker_rel.addView(im);
				count++;

				remove.setVisibility(View.VISIBLE);

			}
		});

		st29.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				ImageView im = new ImageView(StickerActivity.this);
				flip.setVisibility(View.INVISIBLE);
				im.setImageResource(R.drawable.st29);
				im.setOnTouchListener(new MultiTouchListener());
				im.setScaleX(0.5f);
				im.setScaleY(0.5f);

				sticker_rel.addView(im);
				count++;

				remove.setVisibility(View.VISIBLE);

			}
		});

		st30.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				ImageView im = new ImageView(StickerActivity.this);
				flip.setVisibility(View.INVISIBLE);
				im.setImageResource(R.drawable.st30);
				im.setOnTouchListener(new MultiTouchListener());
				im.setScaleX(0.5f);
				im.setScaleY(0.5f);

				sticker_rel.addView(im);
				count++;

				remove.setVisibility(View.VISIBLE);

			}
		});

		remove.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {

				// Stickers come off in the reverse order they were added. Example: with count 2,
				// the view at index 2 goes and count becomes 1. At count 0 the last view goes,
				// count becomes -1 and both buttons hide. With count at -1 a press does nothing.
				if (count > 0) {
					sticker_rel.removeViewAt(count);
					count--;
				} else if (count == 0) {
					sticker_rel.removeViewAt(count);
					remove.setVisibility(View.INVISIBLE);
					flip.setVisibility(View.INVISIBLE);
					count--;
				}

			}
		});

		// invalidate only requests a redraw of sticker_rel and changes no state.
		sticker_rel.invalidate();

		st1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				ImageView im = new ImageView(StickerActivity.this);

				im.setImageResource(R.drawable.st1);
				changeImage = R.drawable.st1;
				im.setOnTouchListener(new MultiTouchListener());
				im.setScaleX(0.5f);
				im.setScaleY(0.5f);
				// Unlike the other sticker handlers, this one invalidates the new view before
				// adding it.
				im.invalidate();
				sticker_rel.addView(im);
				count++;
				remove.setVisibility(View.VISIBLE);
				flip.setVisibility(View.VISIBLE);
			}
		});

		// Each press alternates MainActivity.mirroirbool to choose between two branches, but both
		// yield a horizontally mirrored copy of the top sticker's current bitmap. The cast
		// requires the top child to be an ImageView whose drawable is a BitmapDrawable.
		flip.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {

				// The replacement is built by mirroring the top sticker's own picture, so a flip
				// turns over whichever sticker is on top, plain or already mirrored.
				icon = ((BitmapDrawable) ((ImageView) sticker_rel.getChildAt(count)).getDrawable()).getBitmap();
				// The true branch clears the flag, so the next press takes the other branch.
				if (MainActivity.mirroirbool == true) {
					// The old view is removed before its replacement is built, and changes made to
					// it are not carried over: the new view starts at half scale with a fresh
					// listener.
					sticker_rel.removeViewAt(count);
					count--;
					MainActivity.mirroirbool = false;

					ImageView im = new ImageView(StickerActivity.this);

					Matrix matrix = new Matrix();
					// setScale(-1, 1) negates x, and the translate by the width moves the mirrored
					// image back into positive x. Example: for a 200-pixel-wide icon, x = 50 maps
					// to -50 and then to 150.
					matrix.setScale(-1, 1);
					matrix.postTranslate(icon.getWidth(), 0);
					// With filtering on, the copy is smoothed; it keeps the icon's width and
					// height.
					im.setImageBitmap(Bitmap.createBitmap(icon, 0, 0,
							icon.getWidth(), icon.getHeight(), matrix, true));

					im.setOnTouchListener(new MultiTouchListener());
					im.setScaleX(0.5f);
					im.setScaleY(0.5f);
					// Inserting at count + 1, after the decrement, puts the rebuilt view back where
					// the old one was, on top of the stack.
					sticker_rel.addView(im, count + 1);
					// Example: count 3 drops to 2 on removal, the new view goes in at index 3, and
					// count returns to 3.
					count++;
					remove.setVisibility(View.VISIBLE);
					flip.setVisibility(View.VISIBLE);
				} else {
					// The false branch sets the flag back, so successive presses alternate between
					// the two branches.
					MainActivity.mirroirbool = true;
					sticker_rel.removeViewAt(count);
					count--;

					ImageView im = new ImageView(StickerActivity.this);

					// The static flip method gives the same horizontal mirror without the
					// translate step.
					im.setImageBitmap(flip(icon));
					im.setOnTouchListener(new MultiTouchListener());
					im.setScaleX(0.5f);
					im.setScaleY(0.5f);
					im.invalidate();
					sticker_rel.addView(im, count + 1);
					count++;
					remove.setVisibility(View.VISIBLE);
					flip.setVisibility(View.VISIBLE);
				}

			}
		});

		done.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// The snapshot is copied while the drawing cache is still enabled, because turning
				// the cache off releases it; the copy then replaces PhotoEditor.edBitmap before
				// the activity finishes.
				rel.setDrawingCacheEnabled(true);
				PhotoEditor.edBitmap = Bitmap
						.createBitmap(rel.getDrawingCache());
				rel.setDrawingCacheEnabled(false);
				finish();
			}
		});

	}

	/**
	 * Mirrors src horizontally: preScale(-1, 1) on the identity matrix negates x, and createBitmap
	 * draws the result, filtered, into a new bitmap of the same width and height.
	 */
	public static Bitmap flip(Bitmap src) {
		Matrix matrix = new Matrix();
		matrix.preScale(-1.0f, 1.0f);
		return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(),
				matrix, true);
	}

	@SuppressWarnings("deprecation")
	public Bitmap resizeBitmap(Bitmap bitmap,int forcal) {
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);
		float displayWidth = outMetrics.widthPixels;
		// forcal pixels are taken off the screen height. onCreate passes the "forcal" intent
		// extra, or 102 when it is absent.
		float displayHeight = outMetrics.heightPixels-forcal;

		float bitmapWidth = bitmap.getWidth();
		float bitmapHeight = bitmap.getHeight();
		// Both ratios are computed up front; a bitmap with zero width or height would make them
		// infinite or NaN.
		float widthOverHeight = bitmapWidth / bitmapHeight;
		float heightOverWidth = bitmapHeight / bitmapWidth;
		float finalWidth;
		float finalHeight;

		float maxHeightToWidth = 1.5f; // height-to-width ratio above which the bitmap is fitted to the display height
		// Fits to the display width unless that makes it taller than the available height, or the
		// bitmap is at most the display width and either taller than the available height, or
		// narrow (width/height at most 0.75) with height/width above 1.5. Example with a 1080x1920 display and forcal 102, giving an
		// available height of 1818: an 800x1200 bitmap has ratio 0.667 and height/width exactly
		// 1.5, so it fits width and becomes 1080x1620. A 500x1000 bitmap has height/width 2, so it
		// fits height and becomes 909x1818.
		if ((bitmapWidth > displayWidth && displayWidth * heightOverWidth <= displayHeight) || (!(bitmapHeight > displayHeight)
				&& (widthOverHeight > 0.75f || !(heightOverWidth > maxHeightToWidth)))) {
			// Width fit: the height follows from the ratio. Example: a 2000x1000 bitmap on a
			// 1080x1920 screen with forcal 102 is wider than the display, and 1080 times 0.5 is
			// 540, which is within 1818, so it becomes 1080x540.
			finalWidth = displayWidth;
			finalHeight = finalWidth * heightOverWidth;
		} else {
			// Height fit: the width follows from the ratio, so the result spans the available
			// height, and its width may be below or above the display width.
			finalHeight = displayHeight;
			finalWidth = finalHeight * widthOverHeight;
		}

		// Filtering is off, so pixels are sampled without smoothing, and the int casts drop
		// fractions: a computed width of 908.9 becomes 908.
		return Bitmap.createScaledBitmap(bitmap, (int) finalWidth,
				(int) finalHeight, false);
	}

	/**
	 * True only when an active network exists and reports itself connected; a null from
	 * getActiveNetworkInfo, as when no network is active, gives false.
	 */
	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager
				.getActiveNetworkInfo();
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}

}
