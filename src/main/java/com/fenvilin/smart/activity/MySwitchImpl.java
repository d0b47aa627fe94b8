/*
 * Callback contract for switch click events that receive the clicked view.
 */
package com.fenvilin.smart.activity;

import android.view.View;

public interface MySwitchImpl {
    
    void switchClick(View v);
}
