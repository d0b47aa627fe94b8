/*
 * Shows a four-page first-run guide in a ViewPager and leads from its last page to the login
 * screen. onCreate inflates the same page layout four times, gives each its own image and caption,
 * shows the start button only on the fourth page, and hands the list of pages to ViewPageAdapter.
 * Four dot images jump the pager to a fixed index when tapped, and the page-change listener calls
 * pageCircleChange so that the focused dot also follows swipes. The start button clears the
 * first-app flag, opens FirstLogin and finishes this activity through DataCache, and onDestroy
 * then drops the view references.
 */
package com.fenvilin.smart.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvilin.smart.common.DataCache;

import java.util.ArrayList;
import java.util.List;

public class FirstPageGuide extends Activity {

    private ViewPager           viewPager;

    private List<View>          listViews;

    private ViewPageAdapter     pagerAdapter;

    private ImageView           pageOne;
    private ImageView           pageTwo;
    private ImageView           pageThree;
    private ImageView           pageFour;

    private TextView            startApp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.first_guide_page);
        // Registers with the DataCache singleton, whose finishActivity the start button later uses
        // to close this screen.
        DataCache.getInstance().addActivity(this);

        listViews = new ArrayList<View>();

        // Inflated with a null root, so the page is not attached here and ViewPageAdapter receives
        // it through listViews. Every page uses the same layout ids, so img and intTxt are looked
        // up again for each page.
        View page1View = LayoutInflater.from(this)
                .inflate(R.layout.first_guide_page_img, null);
        ImageView img = (ImageView) page1View.findViewById(R.id.first_guide_img);
        TextView intTxt = (TextView) page1View.findViewById(R.id.introduction_txt);
        img.setImageResource(R.mipmap.first_guide_page1);
        intTxt.setText(R.string.first_guide_page1_txt);

        View page2View = LayoutInflater.from(this)
                .inflate(R.layout.first_guide_page_img, null);
        img = (ImageView) page2View.findViewById(R.id.first_guide_img);
        intTxt = (TextView) page2View.findViewById(R.id.introduction_txt);
        img.setImageResource(R.mipmap.first_guide_page2);
        intTxt.setText(R.string.first_guide_page2_txt);

        View page3View = LayoutInflater.from(this)
                .inflate(R.layout.first_guide_page_img, null);
        img = (ImageView) page3View.findViewById(R.id.first_guide_img);
        intTxt = (TextView) page3View.findViewById(R.id.introduction_txt);
        img.setImageResource(R.mipmap.first_guide_page3);
        intTxt.setText(R.string.first_guide_page3_txt);

        View page4View = LayoutInflater.from(this)
                .inflate(R.layout.first_guide_page_img, null);
        img = (ImageView) page4View.findViewById(R.id.first_guide_img);
        intTxt = (TextView) page4View.findViewById(R.id.introduction_txt);
        img.setImageResource(R.mipmap.first_guide_page4);
        intTxt.setText(R.string.first_guide_page4_txt);
        // Only page four's start_app view is looked up and made visible. On the other three pages
        // it keeps the visibility set in the layout.
        startApp = (TextView) page4View.findViewById(R.id.start_app);
        startApp.setVisibility(View.VISIBLE);

        // List order is pager order. Indexes 0 to 3 here match the setCurrentItem targets of the
        // dots and the index cases in pageCircleChange.
        listViews.add(page1View);
        listViews.add(page2View);
        listViews.add(page3View);
        listViews.add(page4View);

        pagerAdapter = new ViewPageAdapter(listViews);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.setAdapter(pagerAdapter);

        pageOne = (ImageView) findViewById(R.id.page_one);
        pageOne.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(0);
            }

        });

        pageTwo = (ImageView) findViewById(R.id.page_two);
        pageTwo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(1);
            }

        });

        pageThree = (ImageView) findViewById(R.id.page_three);
        pageThree.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(2);
            }

        });

        pageFour = (ImageView) findViewById(R.id.page_four);
        pageFour.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(3);
            }

        });

        // Keeps the dots in step when the user swipes. A dot tap also ends up here, because
        // setCurrentItem to a different page selects that page.
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                pageCircleChange(position);
            }

        });

        startApp.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clears the first-app flag through the cached config, then starts FirstLogin
                // before finishing this activity, so the login screen is already launched when
                // this one closes.
                DataCache.getInstance().getConfig().saveIsFirstApp(false);
                Intent intent = new Intent(FirstPageGuide.this, FirstLogin.class);
                startActivity(intent);
                DataCache.getInstance().finishActivity(FirstPageGuide.this);
            }
        });
    }

	/**
	 * 更改小圆点的背景色
	 * 
	 * @param index
	 *            小圆点的位置
	 */
    public void pageCircleChange(int index) {
        // Resets all four dots first, then focuses the one that matches index. For example, index
        // 2 leaves dots one, two and four normal and focuses dot three. Any index outside 0 to 3
        // leaves every dot normal.
        pageOne.setImageResource(R.mipmap.dot_normal);
        pageTwo.setImageResource(R.mipmap.dot_normal);
        pageThree.setImageResource(R.mipmap.dot_normal);
        pageFour.setImageResource(R.mipmap.dot_normal);
        if (index == 0) {
            pageOne.setImageResource(R.mipmap.dot_focused);
        } else if (index == 1) {
            pageTwo.setImageResource(R.mipmap.dot_focused);
        } else if (index == 2) {
            pageThree.setImageResource(R.mipmap.dot_focused);
        } else if (index == 3) {
            pageFour.setImageResource(R.mipmap.dot_focused);
        }
    }

    @Override
    protected void onDestroy() {

        // Drops the pager, adapter, page list and start button so this activity no longer holds
        // them. The dot ImageViews are not cleared.
        viewPager = null;

        pagerAdapter = null;

        listViews = null;

        startApp = null;

        // Replaces the content with the view_null layout, which takes the guide pages out of the
        // window before super.onDestroy, and then asks the VM for a collection with System.gc.
        setContentView(R.layout.view_null);

        System.gc();

        super.onDestroy();
    }

}
