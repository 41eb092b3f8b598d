/*
 * Opens a video asset twice. The first time, the file is not yet on the device: the player gets
 * the remote URL, and the download callback later reports true with the asset id. The second time,
 * after that download, the player is started with the path of the kept file.
 */
package com.dordero.app.view.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.VideoView;

import com.dordero.app.ReaderTestCase;
import com.dordero.app.callback.IAssetDownloadCallBack;
import com.dordero.app.utility.Utils;
import com.dordero.orbitframework.R;
import com.dordero.orbitframework.model.IMAsset;
import com.dordero.orbitframework.modules.downloader.Downloader;
import com.dordero.orbitframework.toolkit.BaseTool;

import org.junit.Test;

import java.util.concurrent.Callable;

public class VideoActivityTest extends ReaderTestCase {

    @Test
    public void aVideoStreamsWhileItDownloadsThenPlaysFromTheDevice() throws Exception {
        startSignedIn();
        IMAsset video = asset(DEMO_VIDEO);
        // A one-element array lets the anonymous callback, which may run on another thread later,
        // store its result for the test thread to poll.
        final String[] told = new String[1];
        Utils.openFile(video, DEMO_VIDEO, new IAssetDownloadCallBack() {
            @Override
            public void onResult(boolean result, String assetId) {
                told[0] = result + " " + assetId;
            }
        });
        VideoActivity player = open(VideoActivity.class);
        assertEquals(video.getMetaInfo().url, shadowOf((VideoView) player.findViewById(R.id.video)).getVideoPath());
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return told[0] != null;
            }
        });
        assertEquals("true " + DEMO_VIDEO, told[0]);

        Utils.openFile(video, DEMO_VIDEO);
        // The kept file is the downloader's target for a hash of the asset URL, so it matches what
        // the first open downloaded.
        assertEquals(Downloader.getInstance().getTargetFile(BaseTool.getHashString(video.getMetaInfo().url)).getAbsolutePath(),
                started(VideoActivity.class).getStringExtra("path"));
    }
}
