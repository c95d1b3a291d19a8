/*
 * Builds the settings screen in code on each onStart: one category holding a "game" checkbox and a
 * "skin" list, stored in the default shared preferences that ADrink and PintView read under the
 * same keys. The skin choices are "Default" plus each name in the skin folder. When only "Default"
 * exists, tapping the list also shows a dialog offering a download page.
 */
package drink.water;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Preferences extends PreferenceActivity
{

	/**
	 * Built in onCreate, which runs before onStart sets the click listener that shows it.
	 */
	private AlertDialog skinError;

	@Override
	protected void onStart()
	{
		super.onStart();
		PreferenceScreen root = getPreferenceManager().createPreferenceScreen(this);
		
		ListPreference listPref = new ListPreference(this);
		File f = new File("/sdcard/ADRINK");
		List<String> skins = new ArrayList<String>();
		skins.add("Default");
		// list gives null when the folder is missing or can't be read, e.g. without the storage
		// permission.
		String[] dirs = f.list(null);
		if (dirs != null)
		{
			// Every name is listed, plain files as well as folders.
			skins.addAll(Arrays.asList(dirs));
		}

		PreferenceCategory dialogBasedPrefCat = new PreferenceCategory(this);
		dialogBasedPrefCat.setTitle("aDrink Settings");
		listPref.setOnPreferenceClickListener(new OnPreferenceClickListener()
		{

			@Override
			public boolean onPreferenceClick(Preference preference)
			{
				if ("skin".equalsIgnoreCase(preference.getKey()) && skins.size() < 2)
				{
					skinError.show();
				}
				// Returning false lets the list open its choice dialog as usual.
				return false;
			}
		});
		root.addPreference(dialogBasedPrefCat);

		String[] names = new String[skins.size()];
		skins.toArray(names);
		listPref.setEntries(names);
		// Entries and values are the same names, so the stored string is the folder name loadSkin
		// looks up.
		listPref.setEntryValues(names);
		listPref.setDialogTitle("Select a skin");
		listPref.setKey("skin");
		listPref.setTitle("Select a different texture skin");
		listPref.setSummary("You must download and put additional skins in your sdcard.");
		listPref.setDefaultValue("Default");

		CheckBoxPreference gamePref = new CheckBoxPreference(this);
		gamePref.setKey("game");
		gamePref.setTitle("Enable drunk test game");
		gamePref.setSummary("Uncheck to disable the drunk test math game.");
		gamePref.setDefaultValue(true);
		
		dialogBasedPrefCat.addPreference(gamePref);
		// Added in this order, so the checkbox shows above the skin list.
		dialogBasedPrefCat.addPreference(listPref);

		setPreferenceScreen(root);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		skinError = new AlertDialog.Builder(Preferences.this)
				.setCancelable(false)
				.setTitle("No additional skins can be found, do you want to go to the download site?")
				.setIcon(R.drawable.alert_dialog_icon)
				.setPositiveButton("Ok", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.google.com"));
						startActivity(i);
						// Also closes the settings screen after opening the page.
						finish();
					}
				}).create();
	}
}
