/*
 * Models the beer's volume and paints it. Each draw call tops up the volume until full, turns the
 * tilt angle into a sloped liquid surface, clips the full image to the area below it, lays the
 * foam along it, and spills liquid while an edge of the surface nears the top.
 */
package drink.water;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.drawable.Drawable;

public class Pint
{

	private float WIDTH = 320;

	private float HEIGHT = 480;

	private float TOTAL = (WIDTH * HEIGHT) - 19200;

	private float currentVolume = 0f;

	float leftY = HEIGHT;

	float rightY = HEIGHT;

	float foamHeight;

	private float angle = 0;

	private Bitmap foam;

	private boolean full = false;

	private Drawable bgEmpty;

	private Drawable bgFull;

	private Drawable bgFront;

	public Pint(Drawable bgFull, Drawable bgEmpty, Drawable bgFront, Bitmap foam)
	{
		this.bgEmpty = bgEmpty;
		this.bgEmpty.setBounds(0, 0, bgEmpty.getIntrinsicWidth(), bgEmpty.getIntrinsicHeight());
		this.bgFull = bgFull;
		this.bgFull.setBounds(0, 0, bgFull.getIntrinsicWidth(), bgFull.getIntrinsicHeight());
		this.bgFront = bgFront;
		this.bgFront.setBounds(0, 0, bgFront.getIntrinsicWidth(), bgFront.getIntrinsicHeight());
		this.foam = foam;
		foamHeight = (foam.getHeight() / 2);

		WIDTH = ADrink.WIDTH;
		HEIGHT = ADrink.HEIGHT;
		// Full means liquid taller than the screen less 50 pixels: at 320 by 480 this is 137600,
		// reached from empty on the 44th draw at 3200 per frame.
		TOTAL = (WIDTH * HEIGHT) - 50f * WIDTH;

		leftY = HEIGHT;
		rightY = HEIGHT;
	}

	public void setAngle(float angle)
	{
		this.angle = angle;
	}

	public float getCurrentVolume()
	{
		return currentVolume;
	}

	public void setCurrentVolume(float currentVolume)
	{
		this.currentVolume = currentVolume;
	}

	public boolean isFull()
	{
		return full;
	}

	public void setFull(boolean full)
	{
		this.full = full;
	}

	public void draw(Canvas canvas)
	{
		bgEmpty.draw(canvas);
		canvas.save();

		// Keep filling until the pint is full
		if (!full)
		{
			currentVolume += 10f * WIDTH;
			if (currentVolume > TOTAL)
			{
				full = true;
			}
		}

		// Compute angle tangent
		float m = (float) (Math.tan(Math.toRadians(angle)) * WIDTH);
		// Volume is a pixel area, so dividing by the width gives the mean liquid height.
		float cv = (currentVolume / WIDTH);
		if (cv <= 0f)
		{
			cv = 20f;
		}

		// Clamp it so it doesn't go too far due
		// to an over extended cv
		leftY = Math.max(-1000, HEIGHT - (cv + m));
		// The left edge rises by m and the right falls by m, so the area under the surface still
		// equals the volume; at 10 degrees and width 320, m is about 56.
		rightY = Math.max(-1000, HEIGHT - (cv - m));

		if (currentVolume > WIDTH)
		{
			Path p = new Path();
			p.moveTo(0, HEIGHT);
			p.lineTo(WIDTH, HEIGHT);
			p.lineTo(WIDTH, rightY);
			p.lineTo(0, leftY);
			canvas.clipPath(p);
			bgFull.draw(canvas);
			canvas.restore();
			// Drawn after the clip is undone, as a 1 by 1 mesh whose corners stretch the foam over
			// the full width, centred on the slanted surface.
			canvas.drawBitmapMesh(foam, 1, 1, new float[] { 0, leftY - foamHeight, WIDTH,
					rightY - foamHeight, 0, leftY + foamHeight, WIDTH, rightY + foamHeight }, 0, null,
					0, null);
		}

		if (leftY < 5 || rightY < 5)
		{
			// From 140800 one spilling frame leaves 137884. Full stays set, so nothing refills and
			// the pint can drain below ADrink's threshold of 100.
			currentVolume *= .98;
			currentVolume -= 100f;
		}

		bgFront.draw(canvas);

	}

}
