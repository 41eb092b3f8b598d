/*
 * Covers the update screen. It checks that the screen opens after sign-in, and that it rebuilds
 * from its intent once the static UpdateInfo is gone. Other checks cover the DownloadManager
 * request enqueued by the update button, whose id is kept in default shared preferences, and the
 * install intent sent when the matching download completes. Further cases are forced updates that
 * cannot be left, reuse of a finished download for the same version, and a refused storage
 * permission. Tests reach the screen through splash, welcome and sign-in, or build it directly
 * after setting UpdateInfo.
 */
package com.dordero.app.view.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;

import com.dordero.app.AppTestCase;
import com.dordero.orbitframework.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

/**
 * A new version of the app: the check at sign-in, its download and its install.
 */
public class AppUpdateActivityTest extends AppTestCase {

    /**
     * Robolectric's shadow of the app's DownloadManager records enqueued requests, so tests can
     * look them up by id and set their status.
     */
    private static ShadowDownloadManager downloads() {
        return shadowOf((DownloadManager) app().getSystemService(Context.DOWNLOAD_SERVICE));
    }

    /**
     * The id the screen saved under DownloadManager.EXTRA_DOWNLOAD_ID in default preferences, or
     * -1 when nothing has been saved.
     */
    private static long savedDownloadId() {
        return PreferenceManager.getDefaultSharedPreferences(app()).getLong(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
    }

    /**
     * The status is set before the completion broadcast, so the receiver reads the final status
     * when it handles the broadcast; idle lets that handling run before returning.
     */
    private static void completeDownload(long id, int status) {
        shadowOf(downloads().getRequest(id)).setStatus(status);
        app().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        idle();
    }

    /**
     * Sets the static UpdateInfo the screen reads, then builds the screen through setup();
     * forceUpdate decides whether the prompt can be dismissed.
     */
    private static ActivityController<AppUpdateActivity> prompt(boolean forceUpdate) {
        AppUpdateActivity.UpdateInfo = new AppUpdateActivity.UpdateInfo("Orbit 2.2.0", "Faster sync.",
                server.baseUrl() + "/files/orbit-2.1.1.apk", "2.2.0", forceUpdate);
        return Robolectric.buildActivity(AppUpdateActivity.class).setup();
    }

    /**
     * Signs in after a start through the splash, which tells the check-in this app's version.
     */
    private AppUpdateActivity promptAtSignIn() throws Exception {
        // Raising the server's version to 2.2.0 makes the check at sign-in find a newer version
        // than the app's.
        server.data().getJSONObject("appVersion").put("version", "2.2.0");
        Robolectric.buildActivity(SplashActivity.class).setup();
        next(WelcomeActivity.class);
        startSignedIn();
        return next(AppUpdateActivity.class);
    }

    @Test
    public void aNewerVersionIsOfferedAtSignIn() throws Exception {
        AppUpdateActivity update = promptAtSignIn();
        assertTrue(shows(update, "New version 2.2.0 is available"));
        assertTrue(shows(update, "Faster sync and bug fixes."));
        assertTrue(shows(update, update.getString(R.string.APP_UPDATE_OK)));
    }

    @Test
    public void thePromptComesBackAfterTheProcessWasKilled() throws Exception {
        AppUpdateActivity update = promptAtSignIn();
        // With the static field cleared, the rebuilt screen can only take its data from the intent
        // it was started with.
        AppUpdateActivity.UpdateInfo = null;
        AppUpdateActivity restored = Robolectric.buildActivity(AppUpdateActivity.class, update.getIntent()).setup().get();
        assertTrue(shows(restored, "New version 2.2.0 is available"));
    }

    @Test
    public void updateDownloadsTheNewVersion() throws Exception {
        AppUpdateActivity update = promptAtSignIn();
        click(update, R.id.update);

        // The saved id must match a request the download manager actually holds, carrying the
        // update's URL as URI and its version as description.
        DownloadManager.Request request = downloads().getRequest(savedDownloadId());
        assertEquals(server.baseUrl() + "/files/orbit-2.1.1.apk", shadowOf(request).getUri().toString());
        assertEquals("2.2.0", shadowOf(request).getDescription().toString());
        // A non-forced update finishes the screen once the download is enqueued.
        assertTrue(update.isFinishing());
    }

    @Test
    public void theCompletedDownloadIsInstalled() throws Exception {
        AppUpdateActivity update = promptAtSignIn();
        click(update, R.id.update);
        // Clears activities started so far, so the next started activity read below is the
        // install.
        shadowOf(app()).clearNextStartedActivities();

        completeDownload(savedDownloadId(), DownloadManager.STATUS_SUCCESSFUL);
        Intent install = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // FLAG_GRANT_READ_URI_PERMISSION gives the receiving installer read access to the URI of
        // the downloaded package.
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void aForcedUpdateCannotBeLeftAndOffersTheInstallOnceDownloaded() {
        ActivityController<AppUpdateActivity> controller = prompt(true);
        AppUpdateActivity update = controller.get();
        // With forceUpdate the close button is gone and back does not finish the screen.
        assertEquals(View.GONE, update.findViewById(R.id.close).getVisibility());
        update.onBackPressed();
        assertFalse(update.isFinishing());

        click(update, R.id.update);
        Button button = (Button) update.findViewById(R.id.update);
        assertFalse(button.isEnabled());
        assertEquals(update.getString(R.string.APP_UPDATING), button.getText().toString());
        assertFalse(update.isFinishing());

        // Marks the download done without a broadcast; after pause and resume, the button must
        // reflect that status, enabled again and offering the install.
        shadowOf(downloads().getRequest(savedDownloadId())).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        controller.pause().resume();
        assertTrue(button.isEnabled());
        assertEquals(update.getString(R.string.APP_INSTALL_NOW), button.getText().toString());
    }

    @Test
    public void aVersionDownloadedBeforeIsInstalledWithoutDownloadingAgain() {
        click(prompt(false).get(), R.id.update);
        long first = savedDownloadId();
        shadowOf(downloads().getRequest(first)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        shadowOf(app()).clearNextStartedActivities();

        AppUpdateActivity again = prompt(false).get();
        assertEquals(again.getString(R.string.APP_INSTALL_NOW), ((Button) again.findViewById(R.id.update)).getText().toString());
        click(again, R.id.update);
        // A single request in total, with the saved id unchanged, shows the second click installed
        // the finished file instead of enqueueing again.
        assertEquals(1, downloads().getRequestCount());
        assertEquals(first, savedDownloadId());
        assertEquals(Intent.ACTION_VIEW, shadowOf(app()).getNextStartedActivity().getAction());
    }

    @Test
    public void anOtherVersionDownloadedBeforeIsDownloadedAgain() {
        click(prompt(false).get(), R.id.update);
        shadowOf(downloads().getRequest(savedDownloadId())).setStatus(DownloadManager.STATUS_SUCCESSFUL);

        // Same URL but a different version: the earlier finished download is not reused, so the
        // button offers the update again and a second request is enqueued.
        AppUpdateActivity.UpdateInfo = new AppUpdateActivity.UpdateInfo("Orbit 2.3.0", "",
                server.baseUrl() + "/files/orbit-2.1.1.apk", "2.3.0", false);
        AppUpdateActivity next = Robolectric.buildActivity(AppUpdateActivity.class).setup().get();
        assertEquals(next.getString(R.string.APP_UPDATE_OK), ((Button) next.findViewById(R.id.update)).getText().toString());
        click(next, R.id.update);
        assertEquals(2, downloads().getRequestCount());
    }

    @Test
    public void otherDownloadsAndFailedOnesInstallNothing() {
        AppUpdateActivity update = prompt(true).get();
        click(update, R.id.update);
        long id = savedDownloadId();
        shadowOf(app()).clearNextStartedActivities();

        // A failed download starts no install and shows the download-failed error on the screen.
        completeDownload(id, DownloadManager.STATUS_FAILED);
        assertNull(shadowOf(app()).getNextStartedActivity());
        assertTrue(shows(update, update.getString(R.string.ERROR_DOWNLOAD_FAILED)));

        // A completion broadcast for any other id, here the saved id plus one, must be ignored.
        app().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id + 1));
        idle();
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void refusingStorageLeadsToTheSettings() {
        shadowOf(app()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppUpdateActivity update = prompt(false).get();
        click(update, R.id.update);
        // 123 is the request code passed back; a denied result must enqueue nothing and show a
        // dialog with the storage-denied message.
        update.onRequestPermissionsResult(123, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{android.content.pm.PackageManager.PERMISSION_DENIED});

        assertEquals(0, downloads().getRequestCount());
        assertTrue(contains(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                update.getString(R.string.ERROR_STORAGE_PERMISSION_DENIED)));
    }
}
