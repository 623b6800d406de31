/*
 * Launcher that loads the business profile through its use case and, only when that reports true,
 * gives the pager its two pages. Two public methods let the pages move the pager without
 * animation, and deep-link dialogs open on this activity.
 */
package com.garrevio.whitelabel.activities.startactivity;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.garrevio.whitelabel.R;
import com.garrevio.whitelabel.activities.ActivityBase;
import com.garrevio.whitelabel.activities.startactivity.fragments.order_method.OrderMethodFlowFragment;
import com.garrevio.whitelabel.activities.startactivity.fragments.store_list_first.StorelistFlowFragment;
import com.garrevio.whitelabel.di.DI;
import com.garrevio.whitelabel.fragments.deeplink.DeepLink;
import com.garrevio.whitelabel.fragments.deeplink.DeepLinkDialog;
import com.garrevio.whitelabel.logic.usecases.UCGetBusinessProfile;

/**
 * The launcher. It loads the business profile and its stores, then shows the start pager: the
 * order-method page first, the store list next.
 */
public class StartActivity extends ActivityBase implements DeepLinkDialog.DialogRequestedListener {
    private ViewPager pager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        pager = findViewById(R.id.startPager);
        // A false result, or the empty third callback, leaves the pager with no adapter and so no
        // pages.
        DI.getAppComponent().get(UCGetBusinessProfile.class).requestAsync(null).subscribe(loaded -> {
            // Only the current page is resumed. So StorelistFlowFragment.onResume, which reloads
            // its stores, runs when the user reaches page 1 rather than when the page is created.
            if (loaded) pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
                @NonNull
                @Override
                public Fragment getItem(int position) {
                    // Position 0 is the order-method page; with a count of 2, the other branch is
                    // only position 1.
                    return position == 0 ? new OrderMethodFlowFragment() : new StorelistFlowFragment();
                }

                @Override
                public int getCount() {
                    return 2;
                }
            });
        }, true, () -> { });
    }

    public void pagerGoToNextPage() {
        // From page 0 this moves to 1; a target past the last page is clamped to it by ViewPager.
        pager.setCurrentItem(pager.getCurrentItem() + 1, false);
    }

    /** This app has no separate postcode search page: the store list stands in for it. */
    public void pagerGoToPostCodeSearchFromOrderTypeList() {
        pager.setCurrentItem(1, false);
    }

    @Override
    public void onDeepLinkDialogRequested(DeepLink deepLink) {
        DeepLinkDialog.show(this, deepLink);
    }
}
