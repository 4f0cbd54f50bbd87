package com.fenrira.onecounter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Tab strip for a ViewPager: one equal-width tab per page and a coloured bar under the page in
 * view, which follows the pager while the user swipes. Colours come from a TabColorizer.
 */
public class SlidingTabLayout extends LinearLayout
{
    public interface TabColorizer
    {
        int getIndicatorColor(int position);

        int getDividerColor(int position);
    }

    private ViewPager viewPager;
    private TabColorizer colorizer;
    // The page at the left of the indicator and how far (0..1) it is scrolled toward the next.
    private int position;
    private float offset;
    private int scrollState = ViewPager.SCROLL_STATE_IDLE;
    private final Paint paint = new Paint();
    private final float density;

    public SlidingTabLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        density = getResources().getDisplayMetrics().density;
    }

    public void setCustomTabColorizer(TabColorizer colorizer)
    {
        this.colorizer = colorizer;
        invalidate();
    }

    /**
     * Builds one tab per page of the pager's adapter, titled with getPageTitle. The adapter must
     * be set before this is called.
     */
    public void setViewPager(ViewPager pager)
    {
        viewPager = pager;
        removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        int padding = (int)(12 * density);
        for(int i = 0; i < adapter.getCount(); i++)
        {
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tab.setTypeface(Typeface.DEFAULT_BOLD);
            tab.setPadding(padding, padding, padding, padding);
            // Width 0 with weight 1 gives every tab the same width.
            tab.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            final int page = i;
            tab.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    viewPager.setCurrentItem(page);
                }
            });
            addView(tab);
        }

        position = pager.getCurrentItem();
        offset = 0;
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int pos, float positionOffset, int positionOffsetPixels)
            {
                position = pos;
                offset = positionOffset;
                invalidate();
            }

            @Override
            public void onPageSelected(int pos)
            {
                // While scrolling, onPageScrolled moves the indicator; a jump without scrolling
                // only reports the selection.
                if(scrollState == ViewPager.SCROLL_STATE_IDLE)
                {
                    position = pos;
                    offset = 0;
                    invalidate();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state)
            {
                scrollState = state;
            }
        });
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas)
    {
        super.dispatchDraw(canvas);
        int count = getChildCount();
        if(count == 0 || position >= count)
            return;
        int height = getHeight();

        // Dividers between tabs over the middle half of the height.
        if(colorizer != null)
        {
            paint.setStrokeWidth(density);
            for(int i = 0; i < count - 1; i++)
            {
                float x = getChildAt(i).getRight();
                paint.setColor(colorizer.getDividerColor(i));
                canvas.drawLine(x, height / 4f, x, height * 3 / 4f, paint);
            }
        }

        // The 3dp indicator slides from the tab at position toward the next one by offset.
        View tab = getChildAt(position);
        float left = tab.getLeft();
        float right = tab.getRight();
        if(offset > 0 && position + 1 < count)
        {
            View next = getChildAt(position + 1);
            left += offset * (next.getLeft() - left);
            right += offset * (next.getRight() - right);
        }
        paint.setColor(colorizer != null ? colorizer.getIndicatorColor(position) : Color.DKGRAY);
        canvas.drawRect(left, height - 3 * density, right, height, paint);
    }
}
