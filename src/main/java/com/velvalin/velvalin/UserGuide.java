/*
 * Runs a paged guide of four slide layouts on first launch, then hands off to IntroActivity.
 * onCreate reads LaunchPrefs and sends returning users straight on. Otherwise it wires a ViewPager
 * to SlidePagerAdapter, which inflates one layout per page from slideLayouts. The page-change
 * listener redraws the dot row, and on the last page it turns Next into Start and hides Skip.
 * Skip, and Next pressed on the last page, both go through openIntroAndFinish, which clears the
 * first-launch flag so later launches bypass the guide.
 */
package com.velvalin.velvalin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import common.LaunchPrefs;

public class UserGuide extends Activity {
    private ViewPager viewPager;
    private LinearLayout dotsLayout;
    private TextView[] dots;
    /**
     * Layout ids in page order; the length sets the page count, the number of dots and which index
     * counts as the last page.
     */
    private int[] slideLayouts;
    private Button skipButton;
    private Button nextButton;
    private SlidePagerAdapter pagerAdapter;
    private LaunchPrefs launchPrefs;



    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userguide);
        launchPrefs = new LaunchPrefs(this);

        // The first-launch flag is cleared only inside openIntroAndFinish, so the guide keeps
        // showing until the user leaves it by Skip or Start.
        if (!launchPrefs.isFirstLaunch()) {
            openIntroAndFinish();
            finish();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decorView = getWindow().getDecorView();
            // These flags let the layout extend under the status bar, which is made transparent
            // further down.
            int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            decorView.setSystemUiVisibility(uiOptions);
        }
        setContentView(R.layout.activity_userguide);
        viewPager = findViewById(R.id.view_pager);
        dotsLayout = findViewById(R.id.layoutDots);
        skipButton = findViewById(R.id.btn_skip);
        nextButton = findViewById(R.id.btn_next);

        slideLayouts = new int[]{
                R.layout.welcome_slide1,
                R.layout.welcome_slide2,
                R.layout.welcome_slide3,
                R.layout.welcome_slide4
        };

        // The listener reacts only to page changes, so the dots for the starting page are drawn
        // here by hand.
        updateDots(0);
        /**
         * Making status transparent
         */
        makeStatusBarTransparent();
        pagerAdapter = new SlidePagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(pageChangeListener);

        skipButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                openIntroAndFinish();
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                // With four slides, pressing Next on page 3 gives 4, which is not below 4, so the
                // intro opens instead of paging.
                int nextIntValue = getOffsetPosition(1);
                if (nextIntValue < slideLayouts.length)
                    viewPager.setCurrentItem(nextIntValue);
                else
                    openIntroAndFinish();
            }
        });
    }


    public class SlidePagerAdapter extends PagerAdapter {
        private LayoutInflater inflater;
        @Override
        public Object instantiateItem(ViewGroup container, int position){
            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with attachToRoot false and added by hand, so the view is in the container
            // exactly once and is itself the page key.
            View view = inflater.inflate(slideLayouts[position], container, false);
            container.addView(view);
            return view;
        }
        @Override
        public int getCount(){
            return slideLayouts.length;
        }
        @Override
        public boolean isViewFromObject(View view, Object object){
            // An identity check is enough because instantiateItem returns the page view itself.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object){
            View view = (View) object;
            container.removeView(view);
        }
    }
    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            updateDots(position);
            // With four slides the last index is 3.
            if (position == slideLayouts.length - 1) {
                nextButton.setText(getString(R.string.start));
                skipButton.setVisibility(View.GONE);
            } else {
                nextButton.setText(getString(R.string.next));
                skipButton.setVisibility(View.VISIBLE);
            }

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    private int getOffsetPosition(int offset) {
        return viewPager.getCurrentItem() + offset;
    }
    private void openIntroAndFinish() {
        // The flag is saved before leaving, so the guide will not reappear on the next launch.
        launchPrefs.setFirstLaunch(false);
        startActivity(new Intent(UserGuide.this, IntroActivity.class));
        finish();
    }
    private void updateDots(int currentPage) {
        // The dot row is rebuilt from scratch on every page change.
        dots = new TextView[slideLayouts.length];
        int[] activeDotsColor = getResources().getIntArray(R.array.array_dot_active);
        int[] inactiveDotsColor = getResources().getIntArray(R.array.array_dot_inactive);
        dotsLayout.removeAllViews();
        for (int i = 0; i < dots.length; i++) {
            dots[i] = new TextView(this);
            dots[i].setText(Html.fromHtml("&#8226;"));
            dots[i].setTextSize(35);
            // Both color arrays are indexed by the current page, so each needs an entry for every
            // page index.
            dots[i].setTextColor(inactiveDotsColor[currentPage]);
            dotsLayout.addView(dots[i]);
        }

        // Guards against an empty slide list, where there would be no dot to highlight.
        if (dots.length > 0) {
            dots[currentPage].setTextColor(activeDotsColor[currentPage]);
        }
    }


    /**
     * Making notification bar transparent
     */
    private void makeStatusBarTransparent() {
        // setStatusBarColor is only available from API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }

}
