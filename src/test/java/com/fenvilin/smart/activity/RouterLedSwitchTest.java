/*
 * Checks the LED tool. Its lamp image must follow the router's closeLed flag, where "1" shows the
 * off image and "0" the on image. The off and on buttons must set that flag, both for a local
 * admin and for a remote login.
 */
package com.fenvilin.smart.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;

import org.junit.Test;

public class RouterLedSwitchTest extends ToolsDriver {

    /**
     * Returns the resource id that the lamp ImageView's drawable was built from, read through its
     * Robolectric shadow, so it can be compared with the mipmap ids.
     */
    private int lamp() {
        return shadowOf(((ImageView) screen.findViewById(R.id.router_lamp_img)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void turnTheLedsOffAndOn() throws Exception {
        adminLogin();
        openTools();
        openTool(R.id.tool_led_control, RouterLedSwitch.class);
        // Waiting for the on image first proves the screen has loaded the router's current state
        // before any button is pressed.
        waitFor(() -> lamp() == R.mipmap.router_lamp_on_img, 15000);
        click(R.id.led_off_btn);
        waitForText(string(R.string.led_off_success), 15000);
        assertEquals(R.mipmap.router_lamp_off_img, lamp());
        assertEquals("1", standIn.router.closeLed);
        click(R.id.led_on_btn);
        waitForText(string(R.string.led_on_success), 15000);
        assertEquals(R.mipmap.router_lamp_on_img, lamp());
        assertEquals("0", standIn.router.closeLed);
    }

    @Test
    public void turnTheLedsOffRemotely() throws Exception {
        remoteLogin();
        openTools();
        openTool(R.id.tool_led_control, RouterLedSwitch.class);
        click(R.id.led_off_btn);
        waitForText(string(R.string.led_off_success), 15000);
        assertEquals("1", standIn.router.closeLed);
    }

    @Test
    public void openingShowsTheLedsOff() throws Exception {
        // Set before login, so the screen's first read of the router already finds the LEDs off.
        standIn.router.closeLed = "1";
        adminLogin();
        openTools();
        openTool(R.id.tool_led_control, RouterLedSwitch.class);
        waitFor(() -> lamp() == R.mipmap.router_lamp_off_img, 15000);
    }
}
