/*
 * Runs the full-screen drinking screen around a PintView. onCreate takes the drink count from the
 * launching intent and stores the display size in the static WIDTH and HEIGHT that each new Pint
 * reads. onResume rereads the "game" and "skin" preferences, rebuilds the pint through loadSkin
 * and registers the view for orientation updates, which onPause removes. A long press on a nearly
 * empty pint, and the menu's Refill, each start the next activity and then finish this one.
 */
package drink.water;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MenuItem.OnMenuItemClickListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnLongClickListener;
import android.view.WindowManager;

import com.admob.android.ads.AdView;

public class ADrink extends Activity
{
	/**
	 * Intent extra key for the drink count, used by this activity and DrunkTest in both
	 * directions.
	 */
	public static final String DIFFICULTY = "DIFFICULTY";

	private static final int EXIT_ID = Menu.FIRST;

	private static final int REFILL_ID = 2;

	private static final int SETTINGS_ID = 3;

	/**
	 * Screen size read by Pint's constructor; 320 by 480 holds until onCreate measures the
	 * display.
	 */
	public static int WIDTH = 320;

	public static int HEIGHT = 480;

	AdView adview;

	private PintView beer;

	private SensorManager mSensorManager;

	/**
	 * Drinks counted so far; stays 0 when the intent has no extras, as with Refill.
	 */
	private int currentDifficulty = 0;

	private boolean game = false;

	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.main);
		adview = findViewById(R.id.ad);

		// Check difficulty
		Bundle b = getIntent().getExtras();
		if (b != null)
		{
			currentDifficulty = b.getInt(DIFFICULTY);
		}

		beer = findViewById(R.id.beer);
		beer.setOnLongClickListener(new OnLongClickListener()
		{
			@Override
			public boolean onLongClick(View v)
			{
				// The long press only moves on once the pint has spilled to under 100, which is
				// under one pixel of liquid height at a 320-pixel width: to DrunkTest with this
				// drink counted when the game is on, else to a fresh pint.
				if (beer.getPint().getCurrentVolume() < 100f)
				{
					Intent i = new Intent(ADrink.this, ADrink.class);
					if (game)
					{
						i.setClass(ADrink.this, DrunkTest.class);
						// DrunkTest sends this value back on a right answer, so each passed test
						// raises the count by one.
						i.putExtra(DIFFICULTY, currentDifficulty + 1);
					}
					startActivity(i);
					finish();
				}
				return true;
			}
		});
		
		mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);

		// Runs after setContentView has inflated the PintView, whose first Pint was sized from the
		// earlier static values; the Pint rebuilt in onResume picks up these.
		Display display = getWindowManager().getDefaultDisplay();
		ADrink.WIDTH = display.getWidth();
		ADrink.HEIGHT = display.getHeight();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// Pairs with the registration in onResume, so the view gets sensor readings only while
		// resumed.
		mSensorManager.unregisterListener(beer);
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// Load preferences
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);

		game = settings.getBoolean("game", true);
		
		String skinName = settings.getString("skin", "Default");
		// Rebuilds the pint with the chosen skin, carrying over its volume, so a skin picked in
		// Settings shows on return.
		beer.loadSkin(skinName);

		// Start listening for orientation changes
		mSensorManager.registerListener(beer, SensorManager.SENSOR_ORIENTATION,
				SensorManager.SENSOR_DELAY_GAME);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		return super.onTouchEvent(event);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuItem item = menu.add(Menu.FIRST, EXIT_ID, 0, "Exit");
		item.setOnMenuItemClickListener(new OnMenuItemClickListener()
		{
			@Override
			public boolean onMenuItemClick(MenuItem item)
			{
				finish();
				return true;
			}
		});
		
		item = menu.add(Menu.FIRST + 1, REFILL_ID, 0, "Refill");
		item.setOnMenuItemClickListener(new OnMenuItemClickListener()
		{
			@Override
			public boolean onMenuItemClick(MenuItem item)
			{
				// Refill starts a new instance with no extras, so the drink count falls back to 0.
				startActivity(new Intent(ADrink.this, ADrink.class));
				finish();
				return true;
			}
		});

		item = menu.add(Menu.FIRST + 2, SETTINGS_ID, 0, "Settings");
		item.setOnMenuItemClickListener(new OnMenuItemClickListener()
		{
			@Override
			public boolean onMenuItemClick(MenuItem item)
			{
				// Settings leaves this activity running; coming back runs onResume, which rereads
				// the preferences.
				startActivity(new Intent(ADrink.this, Preferences.class));
				return true;
			}
		});
		return true;
	}
}
