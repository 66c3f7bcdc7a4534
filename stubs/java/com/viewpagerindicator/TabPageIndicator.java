// Stand-in for ViewPagerIndicator's TabPageIndicator (served only as an apklib that does not
// compile against android-all): a strip of one tab per pager page that selects its page on a tap
// and marks the current one.
package com.viewpagerindicator;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Unlike the library's scrolling, theme-styled strip, this stub fits equal-width tabs with fixed
 * colours, labels a tab whose title is null by its page number from 1, and drops scroll events
 * with no listener to pass them on to.
 */
public class TabPageIndicator extends LinearLayout implements ViewPager.OnPageChangeListener {
    private static final int CURRENT = Color.parseColor("#ffb300");
    private static final int OTHER = Color.parseColor("#455a64");
    private ViewPager viewPager;

    public TabPageIndicator(Context context) {
        super(context);
    }

    public void setViewPager(ViewPager pager) {
        viewPager = pager;
        pager.setOnPageChangeListener(this);
        removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            CharSequence title = adapter.getPageTitle(i);
            TextView tab = new TextView(getContext());
            tab.setText(title != null ? title : String.valueOf(i + 1));
            tab.setGravity(Gravity.CENTER);
            tab.setTextColor(Color.WHITE);
            final int page = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(page);
                }
            });
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        onPageSelected(pager.getCurrentItem());
    }

    @Override
    public void onPageSelected(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            View tab = getChildAt(i);
            tab.setSelected(i == position);
            tab.setBackgroundColor(i == position ? CURRENT : OTHER);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
