/*
 * Builds the about screen's text: the app name, a version line filled from the package's
 * versionName, a blank line, then the about text.
 */
package com.garranor.fvsc;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Shows the app's name, version and about text.
 */
public class AboutActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);

		String version;
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// If the package cannot be found, the version line is still shown, with an empty
			// version.
			version = "";
		}
		((TextView) findViewById(R.id.AboutText)).setText(getString(R.string.app_name) + "\n"
				+ getString(R.string.ver_text, version) + "\n\n" + getString(R.string.about_text));
	}
}
