package com.velvalin.velvalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppRunner.class)
public class GuideTest {
    @Test
    public void launchShowsTheFirstSlideWithNextAndSkip() throws Exception {
        Activity guide = Screens.launch();
        assertTrue(guide instanceof UserGuide);
        ViewPager pager = guide.findViewById(R.id.view_pager);
        assertEquals(0, pager.getCurrentItem());
        TextView slide = (TextView) ((android.view.ViewGroup) pager.getChildAt(0)).getChildAt(0);
        assertEquals(guide.getString(R.string.slide1), slide.getText().toString());
        assertEquals("Next", ((Button) guide.findViewById(R.id.btn_next)).getText().toString());
        Button skip = guide.findViewById(R.id.btn_skip);
        assertEquals(View.VISIBLE, skip.getVisibility());
        assertEquals("Skip", skip.getText().toString());
    }
}
