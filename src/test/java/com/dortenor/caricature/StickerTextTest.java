/*
 * Robolectric tests, run with native graphics, that work the sticker and caption screens by
 * clicking their views and then check the view tree and the shared editor bitmap. Before any
 * screen is built, each test puts a fresh 400x300 blue bitmap in PhotoEditor.edBitmap and sets
 * MainActivity.mirroirbool to true, so every test starts from the same static state. The helpers
 * idle, next and writeRed are imported from PhotoEditorTest. open builds a screen up to resumed
 * and then drains the main looper, so posted work has run before anything is asserted.
 */
package com.dortenor.caricature;

import static com.dortenor.caricature.PhotoEditorTest.idle;
import static com.dortenor.caricature.PhotoEditorTest.next;
import static com.dortenor.caricature.PhotoEditorTest.writeRed;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The rules the sticker and caption screens rest on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerTextTest {
	/**
	 * Kept so that tests can use assertSame to prove that edBitmap is still this very object after
	 * a screen closes.
	 */
	Bitmap photo;

	@Before
	public void setUp() {
		photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.BLUE);
		PhotoEditor.edBitmap = photo;
		MainActivity.mirroirbool = true;
	}

	/**
	 * setup() takes the activity through create, start and resume; idle() then runs whatever those
	 * steps queued on the main looper.
	 */
	static <T extends android.app.Activity> T open(Class<T> screen) {
		T activity = Robolectric.buildActivity(screen).setup().get();
		idle();
		return activity;
	}

	@Test
	public void removeTakesTheNewestStickerFirstAndFlipRebuildsItInPlace() {
		StickerActivity screen = open(StickerActivity.class);
		ViewGroup stickers = screen.findViewById(R.id.sticker_rel);
		View remove = screen.findViewById(R.id.remove), flip = screen.findViewById(R.id.flip);
		screen.findViewById(R.id.st1).performClick();
		screen.findViewById(R.id.st2).performClick();
		screen.findViewById(R.id.st3).performClick();
		// The three sticker views are held in click order, so the assertSame and assertNotSame
		// checks below can tell a kept view from a rebuilt one.
		View first = stickers.getChildAt(0), second = stickers.getChildAt(1), third = stickers.getChildAt(2);

		// Flip acts only on the last child: the first two stay the same objects, and the third is
		// replaced by a new view whose image is st3 mirrored.
		flip.performClick();
		assertEquals(3, stickers.getChildCount());
		assertSame(first, stickers.getChildAt(0));
		assertSame(second, stickers.getChildAt(1));
		assertNotSame(third, stickers.getChildAt(2));
		assertMirrored(R.drawable.st3, stickers.getChildAt(2));
		View mirrored = stickers.getChildAt(2);
		// A second flip builds yet another view rather than reusing the mirrored one, and the
		// views below it are again untouched.
		flip.performClick();
		assertSame(second, stickers.getChildAt(1));
		assertNotSame(mirrored, stickers.getChildAt(2));

		// Remove pops from the end, so after each click the surviving lower views are still the
		// original objects.
		remove.performClick();
		assertEquals(2, stickers.getChildCount());
		assertSame(second, stickers.getChildAt(1));
		remove.performClick();
		assertSame(first, stickers.getChildAt(0));
		remove.performClick();
		assertEquals(0, stickers.getChildCount());
		// Once no stickers are left, both controls are hidden, and a further remove leaves the
		// count at zero instead of failing.
		assertEquals(View.INVISIBLE, remove.getVisibility());
		assertEquals(View.INVISIBLE, flip.getVisibility());
		remove.performClick();
		assertEquals(0, stickers.getChildCount());
	}

	@Test
	public void flipTurnsOverWhicheverStickerIsOnTop() {
		StickerActivity screen = open(StickerActivity.class);
		ViewGroup stickers = screen.findViewById(R.id.sticker_rel);
		screen.findViewById(R.id.st1).performClick();
		screen.findViewById(R.id.st2).performClick();
		// After st2 is removed, st1 is on top again, so flip must mirror st1 and not the sticker
		// that is gone.
		screen.findViewById(R.id.remove).performClick();
		screen.findViewById(R.id.flip).performClick();
		assertMirrored(R.drawable.st1, stickers.getChildAt(0));
	}

	/**
	 * Compares one row (y = 48), sampled every 7 px: the flipped pixel at x must equal the plain
	 * pixel at width − 1 − x. For example, in a 100 px wide image, flipped x = 7 is compared with
	 * plain x = 92. The casts require the sticker to be an ImageView holding a BitmapDrawable.
	 */
	static void assertMirrored(int drawable, View sticker) {
		Bitmap plain = BitmapFactory.decodeResource(sticker.getResources(), drawable);
		Bitmap flipped = ((BitmapDrawable) ((ImageView) sticker).getDrawable()).getBitmap();
		for (int x = 0; x < plain.getWidth(); x += 7) {
			assertEquals(plain.getPixel(plain.getWidth() - 1 - x, 48), flipped.getPixel(x, 48));
		}
	}

	@Test
	public void backOnStickersOrCaptionLeavesThePhotoAndClearsTheCaption() {
		StickerActivity stickers = open(StickerActivity.class);
		stickers.findViewById(R.id.st1).performClick();
		stickers.findViewById(R.id.btn_bck).performClick();
		assertTrue(stickers.isFinishing());

		TextActivity caption = open(TextActivity.class);
		// text_button starts the Text writer, and next fetches that started screen. writeRed
		// enters "Hi" in red with font tf3 before Done.
		caption.findViewById(R.id.text_button).performClick();
		Text writer = next(caption, Text.class);
		writeRed(writer, "Hi", R.id.tf3);
		writer.findViewById(R.id.done).performClick();
		caption.findViewById(R.id.btn_bck).performClick();
		assertTrue(caption.isFinishing());
		// Leaving with back after a caption was done still leaves edBitmap as the same object.
		assertSame(photo, PhotoEditor.edBitmap);

		// A caption screen opened after back starts with empty text in black, so nothing from the
		// earlier caption carries over.
		TextActivity again = open(TextActivity.class);
		again.findViewById(R.id.text_button).performClick();
		TextView text = next(again, Text.class).findViewById(R.id.text);
		assertEquals("", text.getText().toString());
		assertEquals(Color.BLACK, text.getCurrentTextColor());
	}

	@Test
	public void captionWriterReopensOnTheTextFontAndColourLastDone() {
		TextActivity caption = open(TextActivity.class);
		caption.findViewById(R.id.text_button).performClick();
		Text writer = next(caption, Text.class);
		writeRed(writer, "Hi", R.id.tf3);
		writer.findViewById(R.id.done).performClick();
		// Idling lets the rendered caption reach text_image before its width is checked.
		idle();
		assertTrue(((ImageView) caption.findViewById(R.id.text_image)).getDrawable().getIntrinsicWidth() > 0);

		// Reopening on the same screen shows the last text, the red colour and the very same
		// Typeface object the first writer used.
		caption.findViewById(R.id.text_button).performClick();
		Text reopened = next(caption, Text.class);
		TextView text = reopened.findViewById(R.id.text);
		assertEquals("Hi", ((EditText) reopened.findViewById(R.id.edtext)).getText().toString());
		assertEquals("Hi", text.getText().toString());
		assertEquals(Color.RED, text.getCurrentTextColor());
		assertSame(((TextView) writer.findViewById(R.id.text)).getTypeface(), text.getTypeface());
	}
}
