/*
 * Stand-in for the ad service's banner view: the ad network is not rebuilt here. It is a plain
 * View that the layout sizes and colours, so ADrink runs and the banner's place shows.
 */
package com.admob.android.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View
{
	public AdView(Context context, AttributeSet attrs)
	{
		// Shows no ad, unlike the AdMob banner, which loads one.
		super(context, attrs);
	}
}
