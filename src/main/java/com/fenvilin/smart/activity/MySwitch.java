package com.fenvilin.smart.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Switch;

/**
 * On/off switch of the settings screens. A tap toggles it and then runs the OnClickListener; a
 * slide of the thumb toggles it and then runs the MySwitchImpl. Either way the new state is
 * already set when the callback runs.
 */
public class MySwitch extends Switch {

	private MySwitchImpl mySwitchImpl;

	public MySwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMySwitchImpl(MySwitchImpl mySwitchImpl) {
		this.mySwitchImpl = mySwitchImpl;
	}

	/**
	 * State after the user's last toggle, or as set by setChecked.
	 */
	public boolean isMyChecked() {
		return isChecked();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean before = isChecked();
		boolean handled = super.onTouchEvent(event);
		// A tap toggles later through performClick; only a slide changes the state in here.
		if (isChecked() != before && mySwitchImpl != null) {
			mySwitchImpl.switchClick(this);
		}
		return handled;
	}
}
