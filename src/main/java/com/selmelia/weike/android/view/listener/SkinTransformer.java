/*
 * Page transformer that dims pages away from the centre by fading in an overlay, the second child
 * of each page, to an alpha equal to its distance, capped at 0.3. For example, position -0.2 gives
 * alpha 0.2, while 0.5 is capped to 0.3.
 */
package com.selmelia.weike.android.view.listener;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;

import com.nineoldandroids.view.ViewHelper;

public class SkinTransformer implements ViewPager.PageTransformer
{
    @Override
    public void transformPage(View view, float position)
    {
        // Each page must be a RelativeLayout with at least two children, or the cast or lookup
        // fails.
        View topView = ((RelativeLayout) view).getChildAt(1);
        if (position == 0)
        {
            ViewHelper.setAlpha(topView, 0.0f);
        }

        // Pages a full page or more away keep the maximum dimming.
        if (position >= 1 || position <= -1)
        {
            ViewHelper.setAlpha(topView, 0.3f);
        }
        else if (position < 0)
        {
            ViewHelper.setAlpha(topView, -position);
            if (ViewHelper.getAlpha(topView) > 0.3)
            {
                ViewHelper.setAlpha(topView, 0.3f);
            }
        }
        else if (position > 0)
        {
            ViewHelper.setAlpha(topView, position);
            if (ViewHelper.getAlpha(topView) > 0.3)
            {
                ViewHelper.setAlpha(topView, 0.3f);
            }
        }
    }
}
