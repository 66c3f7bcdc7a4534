/*
 * Feeds a fixed list of views, built by the caller, to a ViewPager. A page is attached to the
 * container when the pager asks for it and detached when the pager drops it, so the same view
 * object is reused each time. isViewFromObject works because the key handed back for a page is the
 * view itself.
 */
package com.jallevan.perfectpress2;

import java.util.List;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/** The catalog pages: one prepared view per page. */
public class MainPagerAdapter extends PagerAdapter
{
	private final List<View> pages;

	public MainPagerAdapter(Context context, List<View> pages)
	{
		this.pages = pages;
	}

	@Override
	public int getCount()
	{
		return pages.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position)
	{
		View page = pages.get(position);
		// The view must have no parent here; Android's addView throws IllegalStateException if it
		// is still attached.
		container.addView(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object)
	{
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object)
	{
		return view == object;
	}
}
