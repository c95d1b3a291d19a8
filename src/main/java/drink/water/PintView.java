/*
 * Hosts a Pint and keeps it animating: onDraw paints the pint and, while more is set, invalidates
 * itself so the next frame follows at once. As a sensor listener it passes orientation readings to
 * the pint as its angle. loadSkin builds the pint from a skin folder's images with built-in
 * fallbacks; it runs when the view is inflated and again from ADrink.onResume.
 */
package drink.water;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.hardware.SensorListener;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;

import java.io.File;

public class PintView extends View implements SensorListener
{

	private Pint pint;

	/**
	 * Set false to end the redraw loop after the current frame.
	 */
	private boolean more = true;

	private MediaPlayer mp;

	private Context ctx;

	public PintView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		ctx = context;
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		String skinName = settings.getString("skin", "Default");
		loadSkin(skinName);

		// Play refill sound
		playRefillSound();
	}

	public PintView(Context context)
	{
		// Leaves pint unset, so loadSkin must run before this view draws or gets sensor data.
		super(context);
	}

	private void playRefillSound()
	{
		mp = MediaPlayer.create(ctx, R.raw.refill);
		mp.start();
		mp.setOnCompletionListener(new OnCompletionListener()
		{
			@Override
			public void onCompletion(MediaPlayer mp)
			{
				// Each view's player releases itself once the sound ends.
				mp.release();
			}
		});
	}

	public void loadSkin(String name)
	{
		File f = new File(new File("/sdcard/ADRINK"), name);
		// Volume and the full flag carry over to the new Pint so a skin change or a resume doesn't
		// refill the glass.
		float volume = (pint == null ? 0f : pint.getCurrentVolume());
		boolean full = (pint != null && pint.isFull());
		// Custom skins are subfolders of the ADRINK folder on the SD card. Each of full, empty,
		// front and foam that fails to load falls back alone to its built-in image, so a folder
		// holding only full.png changes just the liquid.
		if (!"Default".equalsIgnoreCase(name) && f.exists() && f.canRead())
		{
			pint = null;
			Drawable bgFull = Drawable.createFromPath(f.getAbsolutePath() + "/" + "full.png");
			Drawable bgEmpty = Drawable.createFromPath(f.getAbsolutePath() + "/" + "empty.png");
			Drawable bgFront = Drawable.createFromPath(f.getAbsolutePath() + "/" + "front.png");
			Bitmap foam = BitmapFactory.decodeFile(f.getAbsolutePath() + "/" + "foam.png");
			this.pint = new Pint(bgFull != null ? bgFull : getResources().getDrawable(
					R.drawable.full), bgEmpty != null ? bgEmpty : getResources().getDrawable(
					R.drawable.empty),
					bgFront != null ? bgFront : getResources().getDrawable(R.drawable.front), foam != null
							? foam
							: BitmapFactory.decodeResource(getResources(), R.drawable.foam));
		}
		else
			this.pint = new Pint(getResources().getDrawable(R.drawable.full), getResources()
					.getDrawable(R.drawable.empty), getResources().getDrawable(R.drawable.front),
					BitmapFactory.decodeResource(getResources(), R.drawable.foam));
		this.pint.setCurrentVolume(volume);
		this.pint.setFull(full);
	}

	public Pint getPint()
	{
		return pint;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		pint.draw(canvas);
		if (more)
		{
			invalidate();
		}
	}

	public void setMore(boolean more)
	{
		this.more = more;
	}

	@Override
	public void onAccuracyChanged(int sensor, int accuracy)
	{

	}

	@Override
	public void onSensorChanged(int sensor, float[] values)
	{
		float x = values[2];
		// The third orientation value, negated, becomes the tilt in degrees.
		pint.setAngle(0 - x);
	}
}
