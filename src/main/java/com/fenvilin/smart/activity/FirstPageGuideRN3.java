/*
 * Builds the RN3 variant of the first-run guide: four pages made from one layout, each with an
 * upper background, a circle image and a lower image, shown in a ViewPager through
 * ViewPageAdapter. This variant has no page dots, so the user moves between pages only by swiping.
 * The fourth page shows the start_app image, whose click clears the first-app flag, opens
 * FirstLogin and finishes this activity through DataCache. onDestroy releases the view references.
 */
package com.fenvilin.smart.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fenvilin.smart.common.DataCache;

import java.util.ArrayList;
import java.util.List;

public class FirstPageGuideRN3 extends Activity {

    private ViewPager       viewPager;

    private List<View>      listViews;

    private ViewPageAdapter pagerAdapter;

    private ImageView       startApp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.first_guide_page_rn3);
        // Registered so that the start button can close this screen with DataCache.finishActivity.
        DataCache.getInstance().addActivity(this);

        listViews = new ArrayList<View>();

        // Null root, so the page is not attached to any parent here; the adapter receives it
        // through listViews.
        View page1View = LayoutInflater.from(this)
                .inflate(R.layout.first_guide_page_img_rn3, null);
        ViewGroup vg = (ViewGroup) page1View.findViewById(R.id.up_img);
        ImageView circleImg = (ImageView) page1View.findViewById(R.id.circle_img);
        ImageView downImg = (ImageView) page1View.findViewById(R.id.down_img);
        vg.setBackgroundResource(R.mipmap.rn3_first_guide_1_up);
        circleImg.setImageResource(R.mipmap.rn3_first_guide_1_circle);
        downImg.setImageResource(R.mipmap.rn3_first_guide_1_down);

        // Page two sets only its background and its lower image. Its circle_img is not looked up,
        // so it shows whatever the layout defines.
        View page2View = LayoutInflater.from(this)
                .inflate(R.layout.first_guide_page_img_rn3, null);
        vg = (ViewGroup) page2View.findViewById(R.id.up_img);
        downImg = (ImageView) page2View.findViewById(R.id.down_img);
        vg.setBackgroundResource(R.mipmap.rn3_first_guide_2_up);
        downImg.setImageResource(R.mipmap.rn3_first_guide_2_down);

        View page3View = LayoutInflater.from(this)
                .inflate(R.layout.first_guide_page_img_rn3, null);
        vg = (ViewGroup) page3View.findViewById(R.id.up_img);
        circleImg = (ImageView) page3View.findViewById(R.id.circle_img);
        downImg = (ImageView) page3View.findViewById(R.id.down_img);
        // Pages three and four reuse page one's upper background; only their circle and lower
        // images differ.
        vg.setBackgroundResource(R.mipmap.rn3_first_guide_1_up);
        circleImg.setImageResource(R.mipmap.rn3_first_guide_3_circle);
        downImg.setImageResource(R.mipmap.rn3_first_guide_3_down);

        View page4View = LayoutInflater.from(this)
                .inflate(R.layout.first_guide_page_img_rn3, null);
        vg = (ViewGroup) page4View.findViewById(R.id.up_img);
        circleImg = (ImageView) page4View.findViewById(R.id.circle_img);
        downImg = (ImageView) page4View.findViewById(R.id.down_img);
        vg.setBackgroundResource(R.mipmap.rn3_first_guide_1_up);
        circleImg.setImageResource(R.mipmap.rn3_first_guide_4_circle);
        downImg.setImageResource(R.mipmap.rn3_first_guide_4_down);
        // In this layout start_app is an ImageView, and it is shown only on the last page, so the
        // user must reach page four to go on.
        startApp = (ImageView) page4View.findViewById(R.id.start_app);
        startApp.setVisibility(View.VISIBLE);

        // Insertion order is the swipe order in the pager.
        listViews.add(page1View);
        listViews.add(page2View);
        listViews.add(page3View);
        listViews.add(page4View);

        pagerAdapter = new ViewPageAdapter(listViews);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.setAdapter(pagerAdapter);

        startApp.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same exit as the plain guide: clear the first-app flag, start FirstLogin, then
                // finish through DataCache.
                DataCache.getInstance().getConfig().saveIsFirstApp(false);
                Intent intent = new Intent(FirstPageGuideRN3.this, FirstLogin.class);
                startActivity(intent);
                DataCache.getInstance().finishActivity(FirstPageGuideRN3.this);
            }
        });

    }

    @Override
    protected void onDestroy() {

        // Releases the pager, adapter, page list and button, swaps in view_null to detach the
        // pages, and requests a collection before super.onDestroy.
        viewPager = null;

        pagerAdapter = null;

        listViews = null;

        startApp = null;

        setContentView(R.layout.view_null);

        System.gc();

        super.onDestroy();
    }

}
