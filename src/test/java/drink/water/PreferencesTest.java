/*
 * Tests how the skin setting in Preferences lists skins, which are the folders under
 * /sdcard/ADRINK. With none, it shows a dialog offering a download site; otherwise the folder
 * names follow Default. removeSkins clears that tree after each test and is shared with
 * ADrinkTest.
 */
package drink.water;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.ListPreference;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest
{
	@After
	public void cleanUp()
	{
		removeSkins();
	}

	static void removeSkins()
	{
		// Clears one level deep: the files in each skin folder, then the folder, then the root;
		// listFiles gives null when the path is missing or is a plain file, and the loops skip
		// that case.
		File root = new File("/sdcard/ADRINK");
		File[] skins = root.listFiles();
		for (int i = 0; skins != null && i < skins.length; i++)
		{
			File[] images = skins[i].listFiles();
			for (int j = 0; images != null && j < images.length; j++)
			{
				images[j].delete();
			}
			skins[i].delete();
		}
		root.delete();
	}

	/** Opens Preferences and taps the skin setting, the third row under the category. */
	private static Preferences tapSkin()
	{
		Preferences p = Robolectric.setupActivity(Preferences.class);
		p.getListView().performItemClick(null, 2, 2);
		return p;
	}

	private static AlertDialog skinError()
	{
		for (Dialog d : ShadowDialog.getShownDialogs())
		{
			// Returns the first shown dialog with this title, or null when none was shown.
			if (shadowOf(d).getTitle().toString().startsWith("No additional skins"))
			{
				return (AlertDialog) d;
			}
		}
		return null;
	}

	@Test
	public void noSkinOffersTheDownloadSite() throws Exception
	{
		// A skin folder that can't be listed holds no skins.
		new File("/sdcard").mkdirs();
		new File("/sdcard/ADRINK").createNewFile();
		Preferences p = tapSkin();
		// The positive button opens the download site with ACTION_VIEW and finishes Preferences.
		skinError().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent view = shadowOf(p).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://www.google.com", view.getDataString());
		assertTrue(p.isFinishing());
	}

	@Test
	public void skinDirectoryIsListedWithoutTheDialog()
	{
		new File("/sdcard/ADRINK/red").mkdirs();
		Preferences p = tapSkin();
		assertNull(skinError());
		// An empty skin folder still counts: the entries are Default followed by the folder name.
		assertArrayEquals(new CharSequence[] { "Default", "red" },
				((ListPreference) p.findPreference("skin")).getEntries());
	}
}
