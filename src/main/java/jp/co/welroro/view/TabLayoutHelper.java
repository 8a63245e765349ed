package jp.co.welroro.view;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

/**
 * Picks the tab mode of a TabLayout that shows a ViewPager's pages: fixed tabs filling the width
 * while all titles fit, scrollable tabs once they don't. It looks again whenever the pages change
 * or the TabLayout is resized.
 */
public class TabLayoutHelper {
    private final TabLayout mTabLayout;
    private boolean mAutoAdjustTabMode;
    private final Runnable mAdjustTabModeRunnable = this::adjustTabMode;

    public TabLayoutHelper(TabLayout tabLayout, ViewPager viewPager) {
        mTabLayout = tabLayout;
        PagerAdapter adapter = viewPager.getAdapter();
        if (adapter != null) {
            adapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    requestAdjustTabMode();
                }
            });
        }
        mTabLayout.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            if (right - left != oldRight - oldLeft) {
                requestAdjustTabMode();
            }
        });
    }

    public void setAutoAdjustTabModeEnabled(boolean enabled) {
        mAutoAdjustTabMode = enabled;
        requestAdjustTabMode();
    }

    private void requestAdjustTabMode() {
        if (mAutoAdjustTabMode) {
            // Posted, so that it runs after the TabLayout has rebuilt its tabs.
            mTabLayout.removeCallbacks(mAdjustTabModeRunnable);
            mTabLayout.post(mAdjustTabModeRunnable);
        }
    }

    private void adjustTabMode() {
        int width = mTabLayout.getWidth() - mTabLayout.getPaddingLeft() - mTabLayout.getPaddingRight();
        if (!mAutoAdjustTabMode || width <= 0 || mTabLayout.getChildCount() == 0) {
            return;
        }
        ViewGroup tabStrip = (ViewGroup) mTabLayout.getChildAt(0);
        int tabsWidth = 0;
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            View tab = tabStrip.getChildAt(i);
            tab.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            tabsWidth += tab.getMeasuredWidth();
        }
        if (tabsWidth <= width) {
            mTabLayout.setTabMode(TabLayout.MODE_FIXED);
            mTabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        } else {
            mTabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        }
    }
}
