/*
 * Hosts a DownloadsFragment and passes on whatever id and title the opener put in the intent. A
 * view statistic is recorded when the page is destroyed.
 */
package com.dordero.app.view.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.dordero.app.view.fragments.sub.DownloadsFragment;
import com.dordero.orbitframework.modules.stat.StatsParamGen;

public class DownloadsActivity extends ContainerActivity {

    @Override
    protected Fragment getFragment() {
        DownloadsFragment fragment = new DownloadsFragment();
        // The intent's extras become the fragment's arguments unchanged, so the id and title keys
        // set by openDownloads reach it directly. Either key may be absent.
        fragment.setArguments(getIntent().getExtras());
        return fragment;
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Recorded after super.onDestroy, using a view-page value built from mBeginTime.
        StatsParamGen.getInstance().localizeStatsParam("downloads", "view", "index", StatsParamGen.StatsValueFactory.createViewPageValue(mBeginTime));
    }

    public static void openDownloads(Context context, String id, String title) {
        Intent intent = new Intent(context, DownloadsActivity.class);
        Bundle bundle = new Bundle();
        // A null id or title is left out of the bundle rather than stored as null.
        if (id != null) {
            bundle.putString("id", id);
        }
        if (title != null) {
            bundle.putString("title", title);
        }
        intent.putExtras(bundle);
        // If a DownloadsActivity is already in the task, the activities above it are cleared
        // instead of another copy being stacked on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.w("download-resume", "DownloadsActivity onResume");
    }
}
