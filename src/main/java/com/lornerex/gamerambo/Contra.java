/*
 * Adds a banner ad overlay and analytics tracking on top of the Contra4redux game activity.
 * onCreate lets the base activity set up first, then lays an inflated overlay over the window,
 * loads an AdMob banner into it and wires a close button. All show and hide changes go through the
 * handler. A hide message hides the overlay and button and queues a show message 60 seconds later,
 * so the banner keeps coming back. The close button and the back key both send hide, and onDestroy
 * drops any pending messages.
 */
package com.lornerex.gamerambo;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.apperhand.device.android.AndroidSDKProvider;
import com.soldalia.games.gunbo.Contra4redux;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.google.analytics.tracking.android.EasyTracker;

public class Contra extends Contra4redux {
	/**
	 * Message codes carried in Message.what and matched in handleMessage.
	 */
	private static final int SHOW_ADVERTIST = 0;
    private static final int HIDE_ADVETIST = 1;
    private FrameLayout mLayoutAdvertist;
	private ImageButton mBtClose;
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
                int index = msg.what;
                if (index == SHOW_ADVERTIST) {
                	mLayoutAdvertist.setVisibility(View.VISIBLE);
                    mBtClose.setVisibility(View.VISIBLE);
                }
                if (index == HIDE_ADVETIST) {
                    mLayoutAdvertist.setVisibility(View.GONE);
                    mBtClose.setVisibility(View.GONE);
                    // show the banner again after a minute
                    handler.sendEmptyMessageDelayed(SHOW_ADVERTIST, 60000);
                }
        }
	};
	
	@Override
    protected void onStart() {
            super.onStart();
            EasyTracker.getInstance().activityStart(this);
    }

    @Override
    protected void onStop() {
            super.onStop();
            EasyTracker.getInstance().activityStop(this);
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs after super.onCreate so addContentView stacks the overlay above whatever the base
		// activity has already placed.
		addAdvertistment();

		EasyTracker.getInstance().setContext(this);

        AndroidSDKProvider.initSDK(this);
	};
	
	private void addAdvertistment()
    {
            try {
                    // Inflated with no parent, so the layout params are supplied in the
                    // addContentView call instead.
                    View viewAdvertist = LayoutInflater.from(this).inflate(
                                    R.layout.layout_advertist, null);
                    this.addContentView(viewAdvertist, new ViewGroup.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

                    // findViewById searches the whole window, which now includes the overlay just
                    // added.
                    mLayoutAdvertist = (FrameLayout) findViewById(R.id.layout_advertist_player);
                    mBtClose = (ImageButton) findViewById(R.id.close_avertist_player);

                    AdView adView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");

                    AdRequest adRequest = new AdRequest();
                    adView.loadAd(adRequest);

                    // The banner is pinned to the right edge and spans the overlay's full height.
                    mLayoutAdvertist.addView(adView, new FrameLayout.LayoutParams(
                                    FrameLayout.LayoutParams.WRAP_CONTENT,
                                    FrameLayout.LayoutParams.MATCH_PARENT,
                                    Gravity.RIGHT));
                    mBtClose.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                    hideAvertist();
                            }
                    });
            } catch (Exception e) {
                    e.printStackTrace();
            }
    }
	
	private void hideAvertist() {
        if (handler != null) {
                handler.sendEmptyMessage(HIDE_ADVETIST);
        }
	}
	

	
	
	@Override
	public void onDestroy() {
            super.onDestroy();
            if (handler != null) {
                // A null token removes every pending message, including a queued delayed show, so
                // nothing fires after the activity is gone.
                handler.removeCallbacksAndMessages(null);
            }
	}
	
	@Override
	public void onBackPressed() {
	        super.onBackPressed();
	        hideAvertist();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	        // Each hide queues its own delayed show, so a back press seen here and in
	        // onBackPressed can queue two.
	        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
	                hideAvertist();
	        }
	        return super.onKeyDown(keyCode, event);
	}
}
