/*
 * Opens router-disk pictures in the full-screen viewer and checks which page is current, the scale
 * after the zoom buttons, the turn held in the image matrix, a swipe back to the first page, and
 * zooming in after a pinch. Pictures are PNGs of distinct sizes, and shown() waits for a pager
 * page with a loaded bitmap of the wanted size, which is how each check knows which picture it
 * sees.
 */
package com.fenvilin.smart.imageloader;

import static org.junit.Assert.assertEquals;

import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.fenvilin.smart.activity.R;
import com.fenvilin.smart.fileexplorer.RouterDiskDriver;
import com.polites.android.GestureImageView;

import org.junit.Test;

import java.awt.image.BufferedImage;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

/** The router's photos, opened from its disk and looked at full-screen. */
public class ImagePagerActivityTest extends RouterDiskDriver {

    @Test
    public void viewRouterPhotosFullScreen() throws Exception {
        // The sizes differ, 60x40 and 30x50, so the two pictures can be told apart by their
        // bitmaps alone.
        picture(SHARE + "/a.png", 60, 40);
        picture(SHARE + "/b.png", 30, 50);
        adminLogin();
        openShare();
        openRow("b.png");
        follow(ImagePagerActivity.class, 5000);

        // b.png, the second picture of the folder, is shown once fetched from the router
        final ViewPager pager = (ViewPager) screen.findViewById(R.id.pager);
        assertEquals(1, pager.getCurrentItem());
        GestureImageView b = shown(30, 50);

        // One zoom-in is expected to reach 1.5, and two zoom-outs from there 0.9.
        click(R.id.photo_zoom_big_btn);
        assertEquals(1.5f, b.getScale(), 0.001f);
        click(R.id.photo_zoom_small_btn);
        click(R.id.photo_zoom_small_btn);
        assertEquals(0.9f, b.getScale(), 0.001f);
        click(R.id.photo_revolve_right_btn);
        float[] m = new float[9];
        b.getImageMatrix().getValues(m);
        // A 90 degree turn at scale 0.9 gives MSCALE_X = 0.9·cos 90 = 0 and MSKEW_Y = 0.9·sin 90 =
        // 0.9; the positive skew means the picture turned clockwise on screen.
        assertEquals(0f, m[Matrix.MSCALE_X], 0.001f);
        assertEquals(0.9f, m[Matrix.MSKEW_Y], 0.001f);
        // Turning left undoes the turn, putting the scale back in MSCALE_X.
        click(R.id.photo_revolve_left_btn);
        b.getImageMatrix().getValues(m);
        assertEquals(0.9f, m[Matrix.MSCALE_X], 0.001f);

        // a swipe to the right brings the first picture
        pager.beginFakeDrag();
        // Ten drags of 40 pixels, 400 in all, move the content rightwards, bringing in the left
        // page, item 0.
        for (int i = 0; i < 10; i++) {
            pager.fakeDragBy(40);
            idle(20);
        }
        pager.endFakeDrag();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return pager.getCurrentItem() == 0;
            }
        }, 5000);
        shown(60, 40);
    }

    @Test
    public void zoomInAfterAPinch() throws Exception {
        picture(SHARE + "/b.png", 30, 50);
        adminLogin();
        openShare();
        openRow("b.png");
        follow(ImagePagerActivity.class, 5000);
        GestureImageView b = shown(30, 50);

        // a pinch left the picture at 1.2: zooming in goes on to the next step, 1.5
        b.reLayoutAndDraw(1.2f, 0);
        click(R.id.photo_zoom_big_btn);
        assertEquals(1.5f, b.getScale(), 0.001f);
    }

    /** Waits until a page of the pager shows a picture this big, and returns its view. */
    private GestureImageView shown(final int width, final int height) throws Exception {
        // The anonymous Callable cannot assign a local variable, so it hands the found view out
        // through this one-element array.
        final GestureImageView[] found = new GestureImageView[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                ViewPager pager = (ViewPager) screen.findViewById(R.id.pager);
                for (int i = 0; i < pager.getChildCount(); i++) {
                    for (int id : new int[] {R.id.image, R.id.thumb_image}) {
                        GestureImageView v = (GestureImageView) pager.getChildAt(i).findViewById(id);
                        if (v.getVisibility() == View.VISIBLE && v.hasLoadImage()
                                && v.getDrawable() instanceof BitmapDrawable
                                && ((BitmapDrawable) v.getDrawable()).getBitmap().getWidth() == width
                                && ((BitmapDrawable) v.getDrawable()).getBitmap().getHeight() == height) {
                            found[0] = v;
                            return true;
                        }
                    }
                }
                return false;
            }
        }, 15000);
        return found[0];
    }

    private static void picture(String path, int width, int height) throws Exception {
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Red grows with x and green with y over a fixed blue, so pixel (10, 5) is
                // 0x281480; for these sizes x*4 and y*4 stay below 256.
                img.setRGB(x, y, (x * 4) << 16 | (y * 4) << 8 | 0x80);
            }
        }
        ImageIO.write(img, "png", disk(path));
    }
}
