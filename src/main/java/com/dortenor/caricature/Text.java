/*
 * Lets the user compose a caption: the preview TextView mirrors the EditText, twenty-three font
 * buttons and a colour picker restyle it, and Done turns the caption into a bitmap for
 * TextActivity. State is shared through TextActivity's static fields. When onCreate runs,
 * textstring, textttf and textcolor seed the preview, and text_image receives the finished bitmap.
 * Colour is written back as soon as it is picked, while text and typeface are written back only on
 * Done. Cancel finishes without writing anything further, so the earlier caption image stays in
 * place.
 */
package com.dortenor.caricature;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import yuku.ambilwarna.AmbilWarnaDialog;

public class Text extends Activity {

	/**
	 * Layout whose drawing cache Done copies into the caption bitmap, so its bounds set the size
	 * of the caption image.
	 */
	RelativeLayout rootLayout;
	/**
	 * Preview of the caption; its text and typeface are what Done saves, and its rendering is what
	 * Done captures.
	 */
	TextView text;
	EditText edtext;
	/**
	 * Each tfN button is drawn in font ttfN and applies that same font to the preview when
	 * clicked.
	 */
	Button done, cancel, textcolor, tf1, tf2, tf3, tf4, tf5, tf6, tf7, tf8,
			tf9, tf10, tf11, tf12, tf13, tf14, tf15, tf16, tf17, tf18, tf19,
			tf20, tf21, tf22, tf23;
	/**
	 * Typefaces loaded once in onCreate; ttfN is shared by button tfN and by its click handler.
	 */
	Typeface ttf, ttf1, ttf2, ttf3, ttf4, ttf5, ttf6, ttf7, ttf8, ttf9, ttf10,
			ttf11, ttf12, ttf13, ttf14, ttf15, ttf16, ttf17, ttf18, ttf19,
			ttf20, ttf21, ttf22, ttf23;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_textdialog);

		rootLayout = (RelativeLayout) findViewById(R.id.rt);
		text = (TextView) findViewById(R.id.text);
		edtext = (EditText) findViewById(R.id.edtext);

		textcolor = (Button) findViewById(R.id.textcolor);
		done = (Button) findViewById(R.id.done);
		cancel = (Button) findViewById(R.id.cancel);

		tf1 = (Button) findViewById(R.id.tf1);
		tf2 = (Button) findViewById(R.id.tf2);
		tf3 = (Button) findViewById(R.id.tf3);
		tf4 = (Button) findViewById(R.id.tf4);
		tf5 = (Button) findViewById(R.id.tf5);
		tf6 = (Button) findViewById(R.id.tf6);
		tf7 = (Button) findViewById(R.id.tf7);
		tf8 = (Button) findViewById(R.id.tf8);
		tf9 = (Button) findViewById(R.id.tf9);
		tf10 = (Button) findViewById(R.id.tf10);
		tf11 = (Button) findViewById(R.id.tf11);
		tf12 = (Button) findViewById(R.id.tf12);
		tf13 = (Button) findViewById(R.id.tf13);
		tf14 = (Button) findViewById(R.id.tf14);
		tf15 = (Button) findViewById(R.id.tf15);
		tf16 = (Button) findViewById(R.id.tf16);
		tf17 = (Button) findViewById(R.id.tf17);
		tf18 = (Button) findViewById(R.id.tf18);
		tf19 = (Button) findViewById(R.id.tf19);
		tf20 = (Button) findViewById(R.id.tf20);
		tf21 = (Button) findViewById(R.id.tf21);
		tf22 = (Button) findViewById(R.id.tf22);
		tf23 = (Button) findViewById(R.id.tf23);

		// working font styles
		ttf1 = Typeface.createFromAsset(getAssets(),
				"Austie Bost Happy Holly.ttf");
		// Each createFromAsset call reads a font file from the app's assets folder; a file that
		// cannot be found makes the call throw, which would stop onCreate.
		ttf2 = Typeface.createFromAsset(getAssets(), "GreatVibes-Regular.ttf");
		ttf3 = Typeface.createFromAsset(getAssets(), "Christmas Snow.ttf");
		ttf4 = Typeface.createFromAsset(getAssets(), "christmaseve.ttf");
		ttf5 = Typeface.createFromAsset(getAssets(), "ChristmasLigtness.ttf");
		ttf6 = Typeface.createFromAsset(getAssets(), "DickensianChristmas.ttf");
		ttf7 = Typeface.createFromAsset(getAssets(), "FROSTY__.ttf");
		ttf8 = Typeface.createFromAsset(getAssets(), "Gingerbread House.ttf");
		ttf9 = Typeface.createFromAsset(getAssets(),
				"Kingthings Christmas 2.2.ttf");
		ttf10 = Typeface.createFromAsset(getAssets(), "Kingthings Eggypeg.ttf");
		ttf11 = Typeface.createFromAsset(getAssets(), "KR Cane Letters.ttf");
		ttf12 = Typeface.createFromAsset(getAssets(),
				"MountainsofChristmas-Regular.ttf");
		ttf13 = Typeface.createFromAsset(getAssets(), "PWHappyChristmas.ttf");
		ttf14 = Typeface.createFromAsset(getAssets(), "SANTBSB_.ttf");
		ttf15 = Typeface.createFromAsset(getAssets(),
				"Scars before christmas.ttf");
		ttf16 = Typeface.createFromAsset(getAssets(), "AdamGorry_Inline.ttf");
		ttf17 = Typeface.createFromAsset(getAssets(), "Aspergit.otf");
		ttf18 = Typeface.createFromAsset(getAssets(), "Beyond Wonderland.ttf");
		ttf19 = Typeface.createFromAsset(getAssets(), "californianfbitalic.ttf");
		ttf20 = Typeface.createFromAsset(getAssets(), "Eras_Demi_ITC.ttf");
		ttf21 = Typeface.createFromAsset(getAssets(), "GreatVibes-Regular.ttf");
		ttf22 = Typeface.createFromAsset(getAssets(),
				"JosefinSans-Regular.ttf");
		ttf23 = Typeface.createFromAsset(getAssets(), "PoiretOne-Regular.ttf");

		// Showing each button in its own font makes the button a sample of the font it applies.
		tf1.setTypeface(ttf1);
		tf2.setTypeface(ttf2);
		tf3.setTypeface(ttf3);
		tf4.setTypeface(ttf4);
		tf5.setTypeface(ttf5);
		tf6.setTypeface(ttf6);
		tf7.setTypeface(ttf7);
		tf8.setTypeface(ttf8);
		tf9.setTypeface(ttf9);
		tf10.setTypeface(ttf10);
		tf11.setTypeface(ttf11);
		tf12.setTypeface(ttf12);
		tf13.setTypeface(ttf13);
		tf14.setTypeface(ttf14);
		tf15.setTypeface(ttf15);
		tf16.setTypeface(ttf16);
		tf17.setTypeface(ttf17);
		tf18.setTypeface(ttf18);
		tf19.setTypeface(ttf19);
		tf20.setTypeface(ttf20);
		tf21.setTypeface(ttf21);
		tf22.setTypeface(ttf22);
		tf23.setTypeface(ttf23);

		// Both views start from the caption last saved by Done; TextActivity clears this field on
		// its own Done and on back, so a new editing session starts blank.
		text.setText(TextActivity.textstring);
		edtext.setText(TextActivity.textstring);
		TextView headertext = (TextView) findViewById(R.id.headertext);
		headertext.setTypeface(Typeface.createFromAsset(getAssets(),
				"Eras_Demi_ITC.ttf"));
		// A null typeface means none has been saved yet, so the font set by the layout is kept.
		if (TextActivity.textttf != null) {
			text.setTypeface(TextActivity.textttf);
		}

		// Zero, the fully transparent colour, is skipped and the layout colour kept; the starting
		// value Color.BLACK is non-zero, so it is applied.
		if (TextActivity.textcolor != 0) {
			text.setTextColor(TextActivity.textcolor);
		}

		// Only afterTextChanged acts: after every edit it copies the whole field into the preview,
		// so the preview always matches what is typed.
		edtext.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				text.setText(edtext.getText().toString());

			}
		});

		textcolor.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The picker opens on the colour currently stored in TextActivity, so it starts
				// from the last choice.
				AmbilWarnaDialog dialog = new AmbilWarnaDialog(Text.this,
						TextActivity.textcolor,
						new AmbilWarnaDialog.OnAmbilWarnaListener() {
							public void onOk(AmbilWarnaDialog dialog, int color) {
								text.setTextColor(color);
								// Storing the colour here rather than on Done means it persists
								// even if this screen is then cancelled, and it seeds the next
								// opening of this screen.
								TextActivity.textcolor = color;

							}

							// Dismissing the picker leaves both the preview and the stored colour
							// unchanged.
							public void onCancel(AmbilWarnaDialog dialog) {

							}
						});
				
				
				dialog.show();
			}
		});
		// working font styles
		tf1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Each font button only changes the preview; the last one clicked wins, and the
				// choice reaches TextActivity only when Done reads the preview's typeface.
				text.setTypeface(ttf1);
			}
		});

		tf2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				text.setTypeface(ttf2);
			}
		});

		tf3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				text.setTypeface(ttf3);

			}
		});

		tf4.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				text.setTypeface(ttf4);
			}
		});

		tf5.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				text.setTypeface(ttf5);

			}
		});

		tf6.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				text.setTypeface(ttf6);
			}
		});

		tf7.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				text.setTypeface(ttf7);

			}
		});

		tf8.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				text.setTypeface(ttf8);

			}
		});

		tf9.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				text.setTypeface(ttf9);
			}
		});
		tf10.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				text.setTypeface(ttf10);
			}
		});

		tf11.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				text.setTypeface(ttf11);

			}
		});

		tf12.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				text.setTypeface(ttf12);
			}
		});

		tf13.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				text.setTypeface(ttf13);

			}
		});

		tf14.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				text.setTypeface(ttf14);

			}
		});

		tf15.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				text.setTypeface(ttf15);
			}
		});

		tf16.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				text.setTypeface(ttf16);

			}
		});

		tf17.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				text.setTypeface(ttf17);

			}
		});

		tf18.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				text.setTypeface(ttf18);
			}
		});

		tf19.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				text.setTypeface(ttf19);

			}
		});

		tf20.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				text.setTypeface(ttf20);

			}
		});

		tf21.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				text.setTypeface(ttf21);
			}
		});

		tf22.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				text.setTypeface(ttf22);

			}
		});

		tf23.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				text.setTypeface(ttf23);

			}
		});

		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Finishing here skips the writes that Done makes, so TextActivity keeps its
				// earlier text, typeface and caption image; only a colour already picked has been
				// saved.
				finish();
			}
		});

		done.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				// The cache must be on for getDrawingCache to return the rendered layout;
				// createBitmap copies it before the cache is turned off, because disabling the
				// cache lets the view discard the cached bitmap.
				rootLayout.setDrawingCacheEnabled(true);
				Bitmap bitmap = Bitmap.createBitmap(rootLayout
						.getDrawingCache());
				rootLayout.setDrawingCacheEnabled(false);
				// rt holds only the caption text, which becomes the caption image. TextActivity
				// then shows it and lets the user drag it.
				TextActivity.text_image.setImageBitmap(bitmap);
				// Saving the string and typeface lets the next opening of this screen restore them
				// in onCreate.
				TextActivity.textstring = text.getText().toString();
				TextActivity.textttf = text.getTypeface();
				// Finishing returns to TextActivity, which now shows the new caption image.
				finish();
			}
		});
	}
}
