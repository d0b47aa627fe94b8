/*
 * Shows the about page and fills its version line with the about_version label text, one space,
 * and the version name that DataCache holds.
 */
package com.fenvilin.smart.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.fenvilin.smart.common.DataCache;

/**
 * 关于: the app's name and its installed version.
 */
public class About extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_page);
		TextView version = (TextView) findViewById(R.id.about_version);
		version.setText(getString(R.string.about_version) + " " + DataCache.getInstance().getVersionName());
	}
}
