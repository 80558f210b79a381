/*
 * Shows saved downloads in two tabs supplied by DownloadsTabAdapter, with videos at position 0 and
 * images at 1, as the casts in onBackPressed and selectAll assume. Fragments call showSelectAll
 * and hideSelectAll to swap the menu's ad item for the select-all icon while a selection is
 * active. Back presses and taps on that icon are routed to the current fragment. The activity also
 * logs a screen view, loads a banner, and keeps an interstitial loaded, reloading it after each
 * close so the menu can show it again.
 */
package com.brineno.instantsaver.activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.tabs.TabLayout;
import com.brineno.instantsaver.InstaSave;
import com.brineno.instantsaver.R;
import com.brineno.instantsaver.adapter.DownloadsTabAdapter;
import com.brineno.instantsaver.base.BaseActivity;
import com.brineno.instantsaver.fragments.ImagesFragment;
import com.brineno.instantsaver.fragments.VideosFragment;

public class DownloadsActivity extends BaseActivity {

    private final String TAG = DownloadsActivity.class.getSimpleName();
    private Toolbar mToolbar;
    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    private AdView mAdView;
    private InterstitialAd mInterstitialAd;
    private DownloadsTabAdapter mDownloadsTabAdapter;
    private ImageView mSelectAll;
    private Tracker mTracker;
    /**
     * Set in onCreateOptionsMenu and null until the menu exists, hence the null checks in
     * showSelectAll and hideSelectAll.
     */
    private MenuItem mShowAds;

    public static void start(Context context) {
        context.startActivity(new Intent(context, DownloadsActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_downloads);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // analytics screen view event
        mTracker = ((InstaSave) getApplication()).getDefaultTracker();
        // The screen name must be set before send so the hit is attributed to this screen.
        mTracker.setScreenName("DownloadsActivity");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.downloads);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // The up arrow just finishes, so it behaves like a plain back press and skips the
        // selection handling in onBackPressed.
        mToolbar.setNavigationOnClickListener(view -> finish());

        mViewPager = findViewById(R.id.viewPager);
        mTabLayout = findViewById(R.id.tabLayout);
        mSelectAll = findViewById(R.id.imgSelectAll);

        mDownloadsTabAdapter = new DownloadsTabAdapter(getSupportFragmentManager(), DownloadsActivity.this);
        mViewPager.setAdapter(mDownloadsTabAdapter);
        // setupWithViewPager takes the tab titles from the adapter and keeps tab and page
        // selection in step.
        mTabLayout.setupWithViewPager(mViewPager);

        mSelectAll.setOnClickListener(v -> selectAll());

        // interstitial ad
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.admob_interstitial_id));
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // An interstitial can be shown only once, so a fresh one is requested after each
                // close so the next menu tap has an ad ready.
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });

        // banner ad
        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest);
    }

    @Override
    public void onBackPressed() {
        // Back first leaves selection mode on the current tab. Only when there is no active
        // selection, no current fragment, or an unexpected fragment type does it close the
        // activity. For example, on the images tab with a selection active, position is 1, the
        // ImagesFragment cast succeeds, hideDeleteButton runs and the activity stays open.
        int position = mViewPager.getCurrentItem();

        if (position == 0) {
            try {
                VideosFragment current = (VideosFragment) mDownloadsTabAdapter.getCurrentFragment();
                if (current != null && current.mSelectionActive) {
                    current.hideDeleteButton();
                } else {
                    super.onBackPressed();
                }
            } catch (ClassCastException e) {
                super.onBackPressed();
            }
        } else if (position == 1) {
            try {
                ImagesFragment current = (ImagesFragment) mDownloadsTabAdapter.getCurrentFragment();
                if (current != null && current.mSelectionActive) {
                    current.hideDeleteButton();
                } else {
                    super.onBackPressed();
                }
            } catch (ClassCastException e) {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Acts only when the current tab's fragment is in selection mode; otherwise the tap does
     * nothing.
     */
    private void selectAll() {
        int position = mViewPager.getCurrentItem();

        if (position == 0) {
            try {
                VideosFragment current = (VideosFragment) mDownloadsTabAdapter.getCurrentFragment();
                if (current != null && current.mSelectionActive) {
                    current.selectAll();
                }
            } catch (ClassCastException e) {
                // A cast failure here is only logged and the tap is ignored.
                e.printStackTrace();
            }
        } else if (position == 1) {
            try {
                ImagesFragment current = (ImagesFragment) mDownloadsTabAdapter.getCurrentFragment();
                if (current != null && current.mSelectionActive) {
                    current.selectAll();
                }
            } catch (ClassCastException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.downloads_menu, menu);
        mShowAds = menu.findItem(R.id.menuShowAds);
        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menuShowAds) {
            showAds();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void showAds() {
        // If the interstitial has not finished loading, the tap is silently ignored.
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }

    /**
     * Fragments call this when entering selection mode; the ad item and the select-all icon never
     * show at the same time.
     */
    public void showSelectAll() {
        if (mShowAds != null) {
            mShowAds.setVisible(false);
        }
        mSelectAll.setVisibility(View.VISIBLE);
    }

    /**
     * Reverse of showSelectAll, called when selection mode ends.
     */
    public void hideSelectAll() {
        if (mShowAds != null) {
            mShowAds.setVisible(true);
        }
        mSelectAll.setVisibility(View.GONE);
    }
}
