/*
 * Builds the file browser's settings screen in code rather than from a resource: a single check
 * box for showing dot-prefixed and hidden files, keyed by Settings.KEY_SHOW_DOT_AND_HIDDEN_FILES.
 */
package com.fenvilin.smart.fileexplorer;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

import com.fenvilin.smart.activity.R;

/**
 * The file browser's settings. The check box is saved in the default preferences, which
 * Settings reads.
 */
public class FileExplorerPreferenceActivity extends PreferenceActivity {

    /**
     * getPreferenceManager and setPreferenceScreen on PreferenceActivity are deprecated, so their
     * warnings are silenced here.
     */
    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.file_explorer_settings);

        PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(this);
        CheckBoxPreference showHidden = new CheckBoxPreference(this);
        showHidden.setKey(Settings.KEY_SHOW_DOT_AND_HIDDEN_FILES);
        showHidden.setTitle(R.string.show_dot_and_hidden_files);
        showHidden.setSummary(R.string.show_dot_and_hidden_files_summary);
        // When nothing is stored under the key yet, the box starts unchecked.
        showHidden.setDefaultValue(false);
        screen.addPreference(showHidden);
        setPreferenceScreen(screen);
    }
}
