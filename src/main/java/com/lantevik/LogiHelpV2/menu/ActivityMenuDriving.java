/*
 * Hosts two TodayWorkFragment pages in a ViewPager: page 0 is set to dispatch mode and page 1 is
 * not. Tab buttons and swipes both lead to onPageSelected, which stores currentTab and calls
 * selectTab to highlight the matching button and have that fragment load its orders. onResume runs
 * selectTab as well, so the visible tab reloads whenever the activity returns. tabFragments must
 * be filled in onCreate before the adapter or selectTab reads it.
 */
package com.lantevik.LogiHelpV2.menu;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.lantevik.LogiHelpV2.R;
import com.lantevik.LogiHelpV2.app.fragment.TopFragment;
import com.lantevik.LogiHelpV2.data.AppUtils;

public class ActivityMenuDriving extends BaseMenuActivity implements
        View.OnClickListener,
        ViewPager.OnPageChangeListener
{

    private TopFragment headerFragment = null;
    private ViewPager pager;
    private Button nowTabButton = null;
    private Button completeTabButton = null;

    private DrivingPagerAdapter pagerAdapter = null;

    private int currentTab = 0;

    /**
     * Indexed by page position and returned as-is by the pager adapter's getItem.
     */
    private TodayWorkFragment tabFragments[] = new TodayWorkFragment[2];

    /**
     * Reuses a fragment the FragmentManager already holds under FragmentPagerAdapter's tag for
     * this pager and position, as after the activity is recreated. Otherwise it creates a new one.
     */
    private TodayWorkFragment findTabFragment(int position) {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(
                "android:switcher:" + pager.getId() + ":" + position);
        if (fragment instanceof TodayWorkFragment) {
            return (TodayWorkFragment) fragment;
        }
        return new TodayWorkFragment();
    }

    private void resetTabs() {
        nowTabButton.setTextColor(ContextCompat.getColor(this, R.color.order_distance_textcolor));
        nowTabButton.setBackgroundColor(ContextCompat.getColor(this, R.color.driving_tab_bg_unfocus));
        completeTabButton.setTextColor(ContextCompat.getColor(this, R.color.order_distance_textcolor));
        completeTabButton.setBackgroundColor(ContextCompat.getColor(this, R.color.driving_tab_bg_unfocus));
    }

    /**
     * Resets both buttons to the unfocused look, then highlights the one for currentTab and asks
     * that tab's fragment to load its orders.
     */
    private void selectTab() {
        resetTabs();

        getSupportFragmentManager();
        Fragment fragment = pagerAdapter.getItem(currentTab);

        if (currentTab == 0) {
            nowTabButton.setTextColor(ContextCompat.getColor(this, R.color.white));
            nowTabButton.setBackgroundColor(ContextCompat.getColor(this, R.color.driving_tab_bg_focus));
        } else if (currentTab == 1) {
            completeTabButton.setTextColor(ContextCompat.getColor(this, R.color.white));
            completeTabButton.setBackgroundColor(ContextCompat.getColor(this, R.color.driving_tab_bg_focus));
        }

        if (fragment instanceof TodayWorkFragment) {
            tabFragments[currentTab].loadOrders();
        }
    }

    private void moveToPage(int position) {
        pager.setCurrentItem(position);
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int position) {
        currentTab = position;
        selectTab();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    private class DrivingPagerAdapter extends FragmentPagerAdapter {
        public DrivingPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public Fragment getItem(int position) {
            return tabFragments[position];
        }

        /**
         * The empty override skips the superclass's detach, so a page stays attached once created.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

        }
    }

    @Override
    public void onClick(View v) {
        // Only the page is moved here; the button highlight and reload come from onPageSelected.
        if (v.getId() == R.id.btnDrivingNow) {
            currentTab = 0;
            moveToPage(0);

        } else if (v.getId() == R.id.btnDrivingComplete) {
            currentTab = 1;
            moveToPage(1);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppUtils.keepScreenOn(this);

        LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout mainLayout = (LinearLayout) inflater.inflate(R.layout.activity_driving, null);
        bodyLayout.addView(mainLayout);
        setBodyBackgroundColor(ContextCompat.getColor(this, R.color.dlg_contents_bg));

        headerFragment = new TopFragment();
        showTopFragment(headerFragment);

        nowTabButton = (Button) findViewById(R.id.btnDrivingNow);
        completeTabButton = (Button) findViewById(R.id.btnDrivingComplete);
        nowTabButton.setOnClickListener(this);
        completeTabButton.setOnClickListener(this);

        pager = (ViewPager) findViewById(R.id.pagerDriving);

        pagerAdapter = new DrivingPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(pagerAdapter);
        pager.addOnPageChangeListener(this);

        // Converts 0.5 dp to pixels and truncates. At density 2.0 this is 1 px; at density 1.0 it
        // is 0.5, cast to 0.
        pager.setPageMargin(
                (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0.5F, getResources().getDisplayMetrics()));
        pager.setPageMarginDrawable(R.color.sign_line2);

        tabFragments[0] = findTabFragment(0);
        tabFragments[1] = findTabFragment(1);

        // Both fragments get their mode before the first selectTab in onResume calls loadOrders.
        tabFragments[0].setDispatchMode(true);
        tabFragments[1].setDispatchMode(false);

        currentTab = 0;
    }

    @Override
    protected void onResume() {
        headerFragment.setBackMode(true);
        headerFragment.showTitle(false, getString(R.string.lnb_driving_list));
        selectTab();
        super.onResume();
    }

}
