/*
 * Robolectric tests run once for each of the two editor activities, with native graphics so the
 * preview and saved JPEG hold real pixels to count. Before each test, the editor is opened through
 * the app's own launcher entry, and any existing meme folder is renamed aside. After each test,
 * whatever the test wrote is deleted and the old folder is put back. The refresh helper types both
 * captions and returns the preview bitmap, and white counts bright pixels in a band of rows; every
 * pixel assertion rests on these two.
 */
package com.selsavel.batzeeslapsrobin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** Both editors, each opened from its launcher entry, drawing real pixels. */
@RunWith(ParameterizedRobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorsTest {

	/**
	 * Folder the editors save into; each test starts with it absent.
	 */
	static final File MEMES = new File("/sdcard/Selsavel_Memes");
	/**
	 * Holds any meme folder that existed before the test, so saves never mix with or overwrite it.
	 */
	static final File MOVED = new File("/sdcard/Selsavel_Memes.moved-by-test");

	/**
	 * "{0}" names each run after its editor class. Each row supplies the constructor's arguments
	 * in order: activity class, then the refresh, save and share button ids.
	 */
	@Parameters(name = "{0}")
	public static List<Object[]> editors() {
		return Arrays.asList(new Object[][] {
			{ Editorbatman.class, R.id.buttonRefresh, R.id.buttonSave, R.id.buttonShare },
			{ Editorrobin.class, R.id.buttonRobinRefresh, R.id.buttonRobinSave, R.id.buttonRobinShare } });
	}

	final Class<?> editor;
	final int refresh, save, share;
	Activity activity;
	/**
	 * True only when setup itself had to create /sdcard, so teardown removes only what it made.
	 */
	boolean sdcardMade;

	public EditorsTest(Class<?> editor, int refresh, int save, int share) {
		this.editor = editor;
		this.refresh = refresh;
		this.save = save;
		this.share = share;
	}

	@Before
	public void openFromLauncher() throws Exception {
		String pkg = RuntimeEnvironment.getApplication().getPackageName();
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg);
		// If no launcher entry carries the editor's class name, activity stays null and every test
		// fails on its first use. A match is started with a copy of the launcher intent aimed at
		// that class, as a real launch would deliver it.
		for (ResolveInfo entry : RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0))
			if (entry.activityInfo.name.equals(editor.getName()))
				activity = Robolectric.buildActivity(Class.forName(entry.activityInfo.name).asSubclass(Activity.class),
						new Intent(launcher).setClassName(pkg, entry.activityInfo.name)).setup().get();
		sdcardMade = MEMES.getParentFile().mkdirs();
		// A failed rename when no folder exists is ignored; the folder is simply absent either
		// way.
		MEMES.renameTo(MOVED);
	}

	@After
	public void putBackMemes() {
		// listFiles gives null when MEMES is missing or is a plain file, as in the
		// folder-cannot-be-made test.
		File[] written = MEMES.listFiles();
		for (File f : written == null ? new File[0] : written) f.delete();
		// This removes the emptied folder, or that plain file, so the rename back can succeed.
		MEMES.delete();
		MOVED.renameTo(MEMES);
		if (sdcardMade) MEMES.getParentFile().delete();
	}

	@Test
	public void launcherEntryOpensEditorWithFieldsAndButtons() {
		assertTrue(activity.findViewById(R.id.editTextbatman) instanceof EditText);
		assertTrue(activity.findViewById(R.id.editTextrobin) instanceof EditText);
		for (int id : new int[] { refresh, save, share })
			assertTrue(activity.findViewById(id) instanceof Button);
	}

	@Test
	public void refreshDrawsTheTypedCaptionsTopAndBelowTheMiddle() {
		Bitmap shown = refresh("WW", "");
		// For a 600-pixel-tall preview, middle is 300, and the second caption is looked for in
		// rows 260 to 359.
		int middle = shown.getHeight() / 2;
		assertTrue(white(shown, 0, 100) > 100);
		assertEquals(0, white(shown, 100, shown.getHeight()));
		shown = refresh("", "WW");
		assertEquals(0, white(shown, 0, middle - 40));
		assertTrue(white(shown, middle - 40, middle + 60) > 100);
		shown = refresh("", "");
		assertEquals(0, white(shown, 0, shown.getHeight()));
		// An empty refresh leaves only a dark background: the top-left pixel's red channel is
		// below 128.
		assertTrue(Color.red(shown.getPixel(0, 0)) < 128);
	}

	@Test
	public void saveWritesTheDrawnPictureAsJpeg() throws Exception {
		Bitmap shown = refresh("WW", "WW");
		activity.findViewById(save).performClick();
		assertEquals("Image Saved", ShadowToast.getTextOfLatestToast());
		File[] saved = MEMES.listFiles();
		assertEquals(1, saved.length);
		assertTrue(saved[0].getName().matches("Image-\\d{1,4}\\.jpg"));
		Bitmap jpeg = BitmapFactory.decodeStream(new FileInputStream(saved[0]));
		assertEquals(shown.getWidth(), jpeg.getWidth());
		assertEquals(shown.getHeight(), jpeg.getHeight());
		assertTrue(white(jpeg, 0, 100) > 100);
		// The gap between the two caption bands must stay free of white after JPEG compression.
		assertEquals(0, white(jpeg, 100, jpeg.getHeight() / 2 - 60));
		assertTrue(white(jpeg, jpeg.getHeight() / 2 - 40, jpeg.getHeight() / 2 + 60) > 100);
	}

	@Test
	public void saveReportsTheSdCardWhenTheFolderCannotBeMade() throws Exception {
		// A plain file at the folder's path makes creating the folder fail.
		assertTrue(MEMES.createNewFile());
		activity.findViewById(save).performClick();
		assertTrue(ShadowToast.getTextOfLatestToast().endsWith("please check your SD Card"));
		activity.findViewById(share).performClick();
		assertEquals("Please save the Image before Sharing", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void saveKeepsEveryMemeSavedBefore() throws Exception {
		MEMES.mkdirs();
		// These fill every name from Image-0 to Image-9999, which covers every name the saved-file
		// pattern allows with one to four digits. The save must still add a file, and the length
		// checks prove that no old file was overwritten.
		for (int n = 0; n < 10000; n++) assertTrue(new File(MEMES, "Image-" + n + ".jpg").createNewFile());
		activity.findViewById(save).performClick();
		assertEquals("Image Saved", ShadowToast.getTextOfLatestToast());
		assertEquals(10001, MEMES.listFiles().length);
		for (int n = 0; n < 10000; n++) assertEquals(0, new File(MEMES, "Image-" + n + ".jpg").length());
	}

	@Test
	public void shareRefusesBeforeASaveThenSendsTheSavedFile() {
		activity.findViewById(share).performClick();
		assertEquals("Please save the Image before Sharing", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());
		activity.findViewById(save).performClick();
		activity.findViewById(share).performClick();
		assertEquals("Select an App to Share", ShadowToast.getTextOfLatestToast());
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser carries the real send intent as its EXTRA_INTENT extra.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/*", send.getType());
		assertEquals(Uri.fromFile(MEMES.listFiles()[0]), send.getParcelableExtra(Intent.EXTRA_STREAM));
		assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
	}

	/**
	 * The first field's text is the top caption and the second field's text is the middle caption,
	 * and the pixel bands in the tests assume that order. The cast expects the preview to hold a
	 * BitmapDrawable.
	 */
	Bitmap refresh(String top, String middle) {
		((EditText) activity.findViewById(R.id.editTextbatman)).setText(top);
		((EditText) activity.findViewById(R.id.editTextrobin)).setText(middle);
		activity.findViewById(refresh).performClick();
		return ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.imageViewpreview)).getDrawable()).getBitmap();
	}

	/** Counts the near-white pixels in the rows from top up to bottom. */
	static int white(Bitmap bitmap, int top, int bottom) {
		int count = 0;
		// bottom is exclusive. Each channel must exceed 200 rather than equal 255, so compression
		// noise in JPEG output still counts as white.
		for (int y = top; y < bottom; y++)
			for (int x = 0; x < bitmap.getWidth(); x++) {
				int pixel = bitmap.getPixel(x, y);
				if (Color.red(pixel) > 200 && Color.green(pixel) > 200 && Color.blue(pixel) > 200) count++;
			}
		return count;
	}
}
