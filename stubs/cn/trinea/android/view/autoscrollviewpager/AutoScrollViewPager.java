/*
 * Stand-in for the outside library cn.trinea.android.view.autoscrollviewpager, used because that
 * library is not served by the package registries. It is a plain android.support.v4.view.ViewPager,
 * which does all the paging; the two settings are only stored (it neither scrolls by itself, wraps
 * around nor slows the scroll).
 */
package cn.trinea.android.view.autoscrollviewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class AutoScrollViewPager extends ViewPager {

    private boolean cycle;
    private double scrollDurationFactor = 1.0;

    public AutoScrollViewPager(Context context) {
        super(context);
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param cycle whether paging past the last page goes back to the first (stored only).
     */
    public void setCycle(boolean cycle) {
        this.cycle = cycle;
    }

    /**
     * @param scrollDurationFactor how many times slower a page scroll is (stored only).
     */
    public void setScrollDurationFactor(double scrollDurationFactor) {
        this.scrollDurationFactor = scrollDurationFactor;
    }
}
