/*
 * Drives both intro pagers through their four pages to the start button. It checks that pressing
 * the button closes the pager, opens FirstLogin and records that the first run is over. The first
 * test reaches FirstPageGuide by launching the app and following the splash. The second test
 * builds FirstPageGuideRN3 from an explicit intent after launch. shownPage lets the pager's scroll
 * settle before a page is read, and pressStart clears earlier started activities before the click,
 * so what gets followed is the pager's own start.
 */
package com.fenvilin.smart.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.fenvilin.smart.AppDriver;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/** The intro pagers: the splash opens the first on a first run; nothing starts the RN3 one, so it starts from its own intent. */
public class FirstPageGuideTest extends AppDriver {

    @Test
    public void introPagesWithDotsLeadToFirstLogin() throws Exception {
        launch();
        follow(FirstPageGuide.class, 15000);
        ViewPager pager = (ViewPager) screen.findViewById(R.id.viewpager);
        assertEquals(4, pager.getAdapter().getCount());
        assertTrue(visibleTexts(shownPage(pager)).contains(string(R.string.first_guide_page1_txt)));
        // Tapping the fourth dot selects zero-based item 3; the next two lines check that its dot
        // took the focused image and the first dot went back to normal.
        click(R.id.page_four);
        assertEquals(3, pager.getCurrentItem());
        assertEquals(R.mipmap.dot_focused, shadowOf(((ImageView) screen.findViewById(R.id.page_four)).getDrawable()).getCreatedFromResId());
        assertEquals(R.mipmap.dot_normal, shadowOf(((ImageView) screen.findViewById(R.id.page_one)).getDrawable()).getCreatedFromResId());
        View last = shownPage(pager);
        assertTrue(visibleTexts(last).contains(string(R.string.first_guide_page4_txt)));
        pressStart(last.findViewById(R.id.start_app));
        // firstApp reads true when the flag was never written, so false here means the press
        // stored first_app as false.
        assertFalse(firstApp());
    }

    @Test
    public void rn3IntroPagesLeadToFirstLogin() throws Exception {
        launch();
        start(FirstPageGuideRN3.class, new Intent(RuntimeEnvironment.getApplication(), FirstPageGuideRN3.class));
        ViewPager pager = (ViewPager) screen.findViewById(R.id.viewpager);
        assertEquals(4, pager.getAdapter().getCount());
        // The start button is hidden on the first page and shows only on item 3, the last of the
        // four.
        assertEquals(View.GONE, shownPage(pager).findViewById(R.id.start_app).getVisibility());
        pager.setCurrentItem(3);
        // Gives the page change time to run before the shown page is looked up.
        idle(100);
        View start = shownPage(pager).findViewById(R.id.start_app);
        assertEquals(View.VISIBLE, start.getVisibility());
        pressStart(start);
        assertFalse(firstApp());
    }

    /** Presses the start button: the pager closes and opens the first login (not the splash's own). */
    private void pressStart(View start) throws Exception {
        // getNextStartedActivity removes each intent it returns, so the loop empties what was
        // started earlier and leaves follow only what the click starts.
        while (shadowOf(screen).getNextStartedActivity() != null) {
            // the splash behind may have moved on already
        }
        start.performClick();
        assertTrue(screen.isFinishing());
        follow(FirstLogin.class, 15000);
    }

    /** The page the user sees, once the pager's scroll has run its frames. */
    private static View shownPage(ViewPager pager) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                pager.computeScroll();
                // Settled when the scroll offset equals the current page's left edge; for a
                // 480-pixel-wide pager, item 3 settles at 1440. Each computeScroll call advances
                // the scroller one step.
                return pager.getScrollX() == pager.getCurrentItem() * pager.getWidth();
            }
        }, 5000);
        for (int i = 0; i < pager.getChildCount(); i++) {
            // The page in view is picked by its left edge matching the offset, not by its child
            // index.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page shown");
    }

    private static boolean firstApp() {
        // Reads the flag from the config preferences, true when it was never written.
        return RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE)
                .getBoolean("first_app", true);
    }
}
