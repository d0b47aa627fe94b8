package com.fenvilin.smart.imageloader;

import android.app.Activity;

/**
 * Base of the picture viewer's screens.
 */
public class BaseActivity extends Activity {
}
