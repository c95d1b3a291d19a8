/*
 * Drives ADrink in Robolectric from launch onward: host() prepares the refill sound and an
 * orientation sensor before each test, and the helpers advance the pint by drawing frames, send
 * roll readings, pick options-menu items and read the quiz's drink count. Each test builds a fresh
 * activity, then checks the animation, the tilt and spill behaviour, the menu actions, the path
 * from a spilled pint through DrunkTest and back, and the effect of settings changed in
 * Preferences. Time is counted in frames: each draw of the pint view moves the liquid one step, so
 * the number of draw calls sets how far the animation gets.
 */
package drink.water;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ADrinkTest
{
	/**
	 * Taken from the application in host(); tilt() sends readings to whatever ADrink registered on
	 * it, and the tests count those listeners.
	 */
	private SensorManager sensors;

	private Sensor orientation;

	/**
	 * Every MediaPlayer created during a test, in creation order, so launcherStartsADrink can
	 * check that the first one is playing.
	 */
	private final List<MediaPlayer> players = new ArrayList<MediaPlayer>();

	@Before
	public void host()
	{
		// The host's side: it knows the refill sound and has an orientation sensor.
		ShadowMediaPlayer.addMediaInfo(
				DataSource.toDataSource("android.resource://drink.water/" + R.raw.refill),
				new ShadowMediaPlayer.MediaInfo(300, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(
				Context.SENSOR_SERVICE);
		// Adding the sensor gives ADrink an orientation sensor to listen to.
		orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
		shadowOf(sensors).addSensor(orientation);
	}

	static PintView beer(Activity a)
	{
		return a.findViewById(R.id.beer);
	}

	/** Draws n frames of the pint, as the screen would, and returns the last. */
	static Bitmap draw(Activity a, int n)
	{
		// The bitmap has the activity's screen size; each pass draws over it and advances the pint
		// one frame, so only the final frame remains.
		Bitmap b = Bitmap.createBitmap(ADrink.WIDTH, ADrink.HEIGHT, Bitmap.Config.ARGB_8888);
		for (int i = 0; i < n; i++)
		{
			beer(a).draw(new Canvas(b));
		}
		return b;
	}

	private void tilt(float roll)
	{
		// For TYPE_ORIENTATION, values[2] is the roll in degrees, so only the sideways tilt
		// changes.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(orientation).setValues(new float[] { 0, 0, roll }).setTimestamp(1).build());
	}

	/** Fills the pint, tips it over until it is empty and sets it level again. */
	private void spill(Activity a)
	{
		draw(a, 50);
		tilt(80);
		// By tiltSpillsOnlyWhenAnEdgeNearsTheTop, roll 80 brings the volume below 100 in fewer
		// than 300 frames, so 300 frames finish the spill; levelling it afterwards leaves the pint
		// upright for the next step.
		draw(a, 300);
		tilt(0);
	}

	private static void menu(Activity a, int id)
	{
		// Item ids as the tests use them: Menu.FIRST (1) exits, 2 refills and 3 opens Preferences.
		a.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, id, 0);
	}

	private static String drinks(Activity quiz)
	{
		return ((TextView) quiz.findViewById(R.id.time)).getText().toString();
	}

	@Test
	public void launcherStartsADrink() throws Exception
	{
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("drink.water");
		// Starting the class named in the launch intent checks the manifest's launcher entry
		// instead of assuming ADrink.
		ActivityController<? extends Activity> c = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class),
				launch).setup();
		Activity a = c.get();
		assertTrue(a instanceof ADrink);
		assertTrue((a.getWindow().getAttributes().flags
				& WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertTrue(a.findViewById(R.id.ad).isShown());
		assertTrue(players.get(0).isPlaying());
		assertEquals(1, shadowOf(sensors).getListeners().size());

		Bitmap screen = Bitmap.createBitmap(ADrink.WIDTH, ADrink.HEIGHT, Bitmap.Config.ARGB_8888);
		// Twenty frames of the whole window, ad and pint together; the image is written under
		// target/, which must already exist or the FileOutputStream throws.
		for (int i = 0; i < 20; i++)
		{
			a.getWindow().getDecorView().draw(new Canvas(screen));
		}
		FileOutputStream out = new FileOutputStream("target/adrink-start.png");
		screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// The pixel 5 rows above the bottom must have exactly this colour after 20 frames.
		assertEquals(0xFFE09A1C, screen.getPixel(10, ADrink.HEIGHT - 5));

		c.pause();
		assertEquals(0, shadowOf(sensors).getListeners().size());
	}

	@Test
	public void liquidRisesTenPixelsAFrameUntilFull()
	{
		ADrink a = Robolectric.setupActivity(ADrink.class);
		Pint pint = beer(a).getPint();
		// The full mark is a level 50 rows below the top, counted as HEIGHT − 50 rows times WIDTH.
		float full = (ADrink.HEIGHT - 50f) * ADrink.WIDTH;
		// Until the volume passes that mark, each frame lifts the left edge by 10: after frame 3,
		// leftY is HEIGHT − 30.
		for (int frame = 1; pint.getCurrentVolume() <= full; frame++)
		{
			draw(a, 1);
			assertEquals(ADrink.HEIGHT - 10 * frame, pint.leftY, 0.01f);
		}
		// Once the pint is full, ten more frames move neither edge, and both sit at the same
		// height.
		float level = pint.leftY;
		draw(a, 10);
		assertEquals(level, pint.leftY, 0f);
		assertEquals(level, pint.rightY, 0f);
	}

	@Test
	public void tiltSpillsOnlyWhenAnEdgeNearsTheTop()
	{
		ADrink a = Robolectric.setupActivity(ADrink.class);
		Pint pint = beer(a).getPint();
		draw(a, 50);
		float full = pint.getCurrentVolume();

		// A slight roll of 3 makes the edges differ by more than a pixel, while both stay at y ≥ 5
		// and the volume does not change.
		tilt(3);
		draw(a, 5);
		assertNotEquals(pint.leftY, pint.rightY, 1f);
		assertTrue(Math.min(pint.leftY, pint.rightY) >= 5);
		assertEquals(full, pint.getCurrentVolume(), 0f);

		// At roll 80 every frame must lose volume, and dropping below 100 must take from 101 to
		// 299 frames, which bounds the spill rate from both sides.
		tilt(80);
		int frames = 0;
		for (float before = full; pint.getCurrentVolume() >= 100f; frames++)
		{
			draw(a, 1);
			assertTrue(pint.getCurrentVolume() < before);
			before = pint.getCurrentVolume();
		}
		assertTrue(frames > 100 && frames < 300);
	}

	@Test
	public void menuExitsOrRefills()
	{
		ADrink a = Robolectric.setupActivity(ADrink.class);
		menu(a, Menu.FIRST);
		assertTrue(a.isFinishing());
		assertNull(shadowOf(a).getNextStartedActivity());

		// Refill on a drink started at difficulty 3 starts a new ADrink with no extras at all and
		// finishes this one.
		a = Robolectric.buildActivity(ADrink.class,
				new Intent().putExtra(ADrink.DIFFICULTY, 3)).setup().get();
		menu(a, 2);
		Intent refill = shadowOf(a).getNextStartedActivity();
		assertEquals(ADrink.class.getName(), refill.getComponent().getClassName());
		assertNull(refill.getExtras());
		assertTrue(a.isFinishing());
	}

	@Test
	public void spilledPintLeadsThroughTheQuizToTheNextDrink()
	{
		ADrink a = Robolectric.setupActivity(ADrink.class);
		// Before the pint is spilled, a long click starts nothing.
		draw(a, 1);
		beer(a).performLongClick();
		assertNull(shadowOf(a).getNextStartedActivity());

		spill(a);
		// Once the pint is spilled, a long click finishes ADrink and starts DrunkTest, which
		// reports one drink.
		beer(a).performLongClick();
		assertTrue(a.isFinishing());
		DrunkTest quiz = Robolectric.buildActivity(DrunkTest.class,
				shadowOf(a).getNextStartedActivity()).setup().get();
		assertEquals("You had 1 drinks so far.", drinks(quiz));

		int right = DrunkTestTest.rightAnswer(quiz);
		// Passing the quiz leads to the next ADrink; spilling that one raises the count shown by
		// the next quiz to 2.
		DrunkTestTest.answers(quiz).performItemClick(null, right, right);
		a = Robolectric.buildActivity(ADrink.class, shadowOf(quiz).getNextStartedActivity())
				.setup().get();
		spill(a);
		beer(a).performLongClick();
		ActivityController<DrunkTest> next = Robolectric.buildActivity(DrunkTest.class,
				shadowOf(a).getNextStartedActivity()).setup();
		assertEquals("You had 2 drinks so far.", drinks(next.get()));
		next.pause().stop();
	}

	@Test
	public void settingsChosenInPreferencesApplyToADrink() throws Exception
	{
		// A skin is a folder under /sdcard/ADRINK named after it; here it holds a full-screen,
		// all-red full.png.
		File skin = new File("/sdcard/ADRINK/red");
		skin.mkdirs();
		try
		{
			Bitmap red = Bitmap.createBitmap(ADrink.WIDTH, ADrink.HEIGHT, Bitmap.Config.ARGB_8888);
			red.eraseColor(Color.RED);
			FileOutputStream out = new FileOutputStream(new File(skin, "full.png"));
			red.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();

			ActivityController<ADrink> c = Robolectric.buildActivity(ADrink.class).setup();
			ADrink a = c.get();
			draw(a, 50);
			float volume = beer(a).getPint().getCurrentVolume();
			// Menu item 3 opens Preferences and leaves ADrink running underneath.
			menu(a, 3);
			Intent open = shadowOf(a).getNextStartedActivity();
			assertEquals(Preferences.class.getName(), open.getComponent().getClassName());
			assertFalse(a.isFinishing());

			// ADrink is stopped while the settings change, as when Preferences covers it, so
			// restart().resume() is the step that must apply the unchecked game setting and the
			// red skin.
			c.pause().stop();
			Preferences p = Robolectric.buildActivity(Preferences.class, open).setup().get();
			((CheckBoxPreference) p.findPreference("game")).setChecked(false);
			((ListPreference) p.findPreference("skin")).setValue("red");
			c.restart().resume();

			// The volume survives the trip, and the bottom pixel now comes from the red skin.
			assertEquals(volume, beer(a).getPint().getCurrentVolume(), 0f);
			assertEquals(Color.RED, draw(a, 1).getPixel(10, ADrink.HEIGHT - 5));
			spill(a);
			// After a spill, a pause and resume, and 50 frames, a long click with the game off
			// starts a fresh ADrink with no extras instead of the quiz.
			c.pause().resume();
			draw(a, 50);
			beer(a).performLongClick();
			Intent next = shadowOf(a).getNextStartedActivity();
			assertEquals(ADrink.class.getName(), next.getComponent().getClassName());
			assertNull(next.getExtras());
		}
		finally
		{
			// This runs even when an assertion fails, so the skin folder never reaches later
			// tests.
			PreferencesTest.removeSkins();
		}
	}
}
