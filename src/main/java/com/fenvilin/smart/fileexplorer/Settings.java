package com.fenvilin.smart.fileexplorer;

import android.preference.PreferenceManager;

import com.fenvilin.smart.common.DataCache;

/**
 * The file browser's settings, read from the preferences FileExplorerPreferenceActivity writes.
 */
public class Settings {

    static final String KEY_SHOW_DOT_AND_HIDDEN_FILES = "show_dot_and_hidden_files";

    private static Settings mInstance;

    private Settings() {
    }

    public static Settings instance() {
        if (mInstance == null) {
            mInstance = new Settings();
        }
        return mInstance;
    }

    /**
     * Off until the user turns it on in the file browser's settings.
     */
    public boolean getShowDotAndHiddenFiles() {
        return PreferenceManager.getDefaultSharedPreferences(DataCache.getInstance().getConText())
                .getBoolean(KEY_SHOW_DOT_AND_HIDDEN_FILES, false);
    }
}
