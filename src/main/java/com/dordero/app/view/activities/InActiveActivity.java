/*
 * Shows the screen a user reaches while waiting for account activation: a looping loading GIF and
 * a single button. On setup it records a stats event whose flow label is "signup" or "signin",
 * chosen by OrbitCache.registerInClient, which InfoCompleteActivity sets to true. Both the button
 * and the system back key pass this activity to SceneManager.autoChangeScene.
 */
package com.dordero.app.view.activities;

import android.view.View;
import android.widget.TextView;

import com.dordero.app.application.SceneManager;
import com.dordero.app.widget.GifImageView;
import com.dordero.orbitframework.R;
import com.dordero.orbitframework.cache.OrbitCache;
import com.dordero.orbitframework.modules.stat.StatsParamGen;
import com.dordero.orbitframework.view.BaseActivity;

public class InActiveActivity extends BaseActivity {

    protected TextView mBtn;

    protected GifImageView mGif;

    @Override
    protected void bindView() {
        // The GIF view must be bound here, before initView loads the movie resource into it.
        mGif = (GifImageView) findViewById(R.id.inactive_gif);
        mBtn = (TextView) findViewById(R.id.btn);

    }

    @Override
    protected void initView() {
        StatsParamGen.getInstance().localizeStatsParam(OrbitCache.registerInClient ? "signup" : "signin", "waiting_for_activation", "", "", true);
        mGif.setMovieResource(R.raw.image_loading);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.inactive_activity;
    }

    @Override
    protected void bindListener() {
        mBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SceneManager.getInstance().autoChangeScene(InActiveActivity.this);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Skips super.onBackPressed(), so back does not finish this activity on its own; it takes
        // the same path as the button.
        SceneManager.getInstance().autoChangeScene(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
