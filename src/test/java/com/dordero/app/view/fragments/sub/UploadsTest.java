/*
 * Tests uploads end to end against the test server. Uploads planted in the server data must show
 * on the documents screen's third tab. Photos written into the media store are picked, uploaded
 * and added to a collection, and deletes must reach the server. Screens that return results are
 * wired by hand: when the picker or the add-to-collection screen finishes, its result is passed to
 * the upload screen. Checks poll the server's uploads under its lock, or read the app's local
 * services for what it keeps on the device.
 */
package com.dordero.app.view.fragments.sub;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.GridView;

import com.dordero.app.view.activities.AddToCollectionActivity;
import com.dordero.app.view.activities.MainActivity;
import com.dordero.app.view.activities.UploadFileActivity;
import com.dordero.app.view.fragments.main.CollectionFragment;
import com.dordero.orbitframework.R;
import com.dordero.orbitframework.modules.dataservice.CollectionService;
import com.dordero.orbitframework.modules.dataservice.UploadsService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

/**
 * Uploads: Alice's own files on the server, a photo of the phone uploaded into a collection, and
 * deleting an upload.
 */
public class UploadsTest extends DocumentsTestCase {

    /** An upload of Alice's on the server, as an earlier upload left it. */
    private static void uploadOnServer(String name) throws Exception {
        // Holds the server's lock, as the other helpers that touch server.data() do. The member id
        // and timestamps are copied from an existing collection, so the upload belongs to the same
        // member.
        synchronized (server) {
            JSONObject any = server.data().getJSONArray("collections").getJSONObject(0);
            // The file and thumbnail name an image the server serves, and the name is what the
            // list shows.
            server.data().getJSONArray("uploads").put(new JSONObject().put("_id", "5f0000000000000000001f01")
                    .put("memberId", any.getString("memberId")).put("name", name).put("file", "x1-side.png")
                    .put("fileName", name).put("thumbnail", "x1-side.png")
                    .put("createdAt", any.getString("createdAt")).put("updatedAt", any.getString("createdAt")));
        }
    }

    /**
     * Waits until the server holds exactly count uploads, and returns a copy taken under the lock
     * so later reads do not race the server.
     */
    private static JSONArray uploadsOnServer(final int count) throws Exception {
        final JSONArray[] uploads = new JSONArray[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                synchronized (server) {
                    uploads[0] = new JSONArray(server.data().getJSONArray("uploads").toString());
                }
                return uploads[0].length() == count;
            }
        });
        return uploads[0];
    }

    /** Hands the result a screen finished with back to the screen that asked for it. */
    private static void returnResult(Activity caller, Activity screen) {
        // receiveResult matches the screen's intent to the request the caller started it with, and
        // passes on the screen's result code and data.
        ShadowActivity finished = shadowOf(screen);
        shadowOf(caller).receiveResult(screen.getIntent(), finished.getResultCode(), finished.getResultIntent());
        idle();
    }

    @Test
    public void theUploadsTabListsAlicesUploads() throws Exception {
        // Planted before the app starts, so the upload is already on the server when the app
        // fetches; tab 2 is the uploads tab.
        uploadOnServer("Stand photo.png");
        MainActivity main = startSignedIn();
        tab(openDocuments(main), 2);
        row(main, "Stand photo.png");
    }

    /** A photo taken with the phone, in its media store. */
    private static File photoOfThePhone(String name) throws Exception {
        // The photo is registered in the media store as a PNG under DCIM.
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM);
        Uri photo = app().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        File file;
        // DATA holds the file path the media store assigned, and real image bytes fetched from the
        // server are written there below.
        try (Cursor cursor = app().getContentResolver().query(photo, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            cursor.moveToFirst();
            file = new File(cursor.getString(0));
        }
        // The directory may not exist yet, so it is made before writing.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), serverFile("x1-front.png"));
        return file;
    }

    /** Starts an upload from the documents screen and picks that many of the phone's photos. */
    private static UploadFileActivity pickPhotos(MainActivity main, int count) throws Exception {
        // The upload action opens the upload screen, which then starts the photo picker, so both
        // are taken in that order.
        action(openDocuments(main), R.id.upload);
        UploadFileActivity upload = next(UploadFileActivity.class);
        MultiImageSelectorActivity picker = next(MultiImageSelectorActivity.class);
        // Position 0 is left out and picking starts at 1: a count of 2 clicks positions 1 and 2.
        for (int i = 1; i <= count; i++) {
            ((GridView) picker.findViewById(R.id.picker_grid)).performItemClick(null, i, i);
        }
        // Done finishes the picker, and its result is then handed to the upload screen by hand.
        picker.findViewById(R.id.picker_done).performClick();
        returnResult(upload, picker);
        return upload;
    }

    @Test
    public void aPhotoOfThePhoneIsUploadedIntoACollection() throws Exception {
        File file = photoOfThePhone("stand.png");
        MainActivity main = startSignedIn();
        UploadFileActivity upload = pickPhotos(main, 1);
        // With the photos picked, the upload screen asks for a collection.
        AddToCollectionActivity addTo = next(AddToCollectionActivity.class);
        open(row(addTo, COLLECTION));
        // The chosen collection goes back to the upload screen, which then uploads.
        returnResult(upload, addTo);

        // The server must end with one upload named after the phone's file and holding its bytes,
        // and the collection must gain that upload as its second item.
        JSONObject uploaded = uploadsOnServer(1).getJSONObject(0);
        assertEquals(file.getName(), uploaded.getString("name"));
        assertArrayEquals(Files.readAllBytes(file.toPath()), serverFile(uploaded.getString("file")));
        assertEquals(uploaded.getString("_id"), itemsOnServer(COLLECTION, 2).getJSONObject(1).getJSONObject("asset").getString("_id"));
    }

    @Test
    public void aCancelledUploadAddsNothingMoreToTheCollection() throws Exception {
        photoOfThePhone("stand.png");
        photoOfThePhone("side.png");
        MainActivity main = startSignedIn();
        // Two photos are picked, so cancelling leaves the second one unsent.
        UploadFileActivity upload = pickPhotos(main, 2);
        AddToCollectionActivity addTo = next(AddToCollectionActivity.class);
        open(row(addTo, COLLECTION));
        // The server takes the first file only once the upload is cancelled.
        synchronized (server) {
            // The upload's progress dialog is the latest dialog shown, and its negative button
            // cancels.
            returnResult(upload, addTo);
            ((ProgressDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        }
        // Only one upload may reach the server.
        uploadsOnServer(1);
        // Waits a moment, so anything added after the cancel would reach the local collection
        // before it is counted.
        Thread.sleep(1000);
        CollectionService collections = new CollectionService();
        try {
            // The device's own copy of the collection, looked up by id, must still hold just its
            // one starting item.
            assertEquals(1, collections.findById(COLLECTION_ID).getItems().size());
        } finally {
            collections.close();
        }
    }

    @Test
    public void aDeletedUploadLeavesTheServer() throws Exception {
        uploadOnServer("Stand photo.png");
        MainActivity main = startSignedIn();
        tab(openDocuments(main), 2);
        // Deleting through the row's menu must remove the upload from the server's list.
        menu(row(main, "Stand photo.png"), R.id.delete);
        uploadsOnServer(0);
        // Once the server has it, the delete is not kept to be sent again.
        waitFor(() -> {
            // A new service is opened and closed on each poll.
            UploadsService uploads = new UploadsService();
            try {
                return uploads.findAllDeleted().isEmpty();
            } finally {
                uploads.close();
            }
        });
    }

    @Test
    public void noUploadOfflineOrWithoutAPhoto() throws Exception {
        MainActivity main = startSignedIn();
        CollectionFragment documents = openDocuments(main);
        network(null);
        action(documents, R.id.upload);
        // Offline, the upload action shows the error on the screen and starts no activity.
        assertTrue(shows(main, app().getString(R.string.ERROR_OFFLINE)));
        assertNull(shadowOf(app()).getNextStartedActivity());
        network(ConnectivityManager.TYPE_WIFI);
        action(documents, R.id.upload);
        UploadFileActivity upload = next(UploadFileActivity.class);
        MultiImageSelectorActivity picker = next(MultiImageSelectorActivity.class);
        // With nothing picked, the picker's done button stays disabled.
        assertFalse(picker.findViewById(R.id.picker_done).isEnabled());
        // Backing out of the picker returns an empty result, after which the upload screen
        // finishes itself.
        picker.onBackPressed();
        returnResult(upload, picker);
        assertTrue(upload.isFinishing());
    }

    @Test
    public void aFailedUploadSaysSo() throws Exception {
        photoOfThePhone("stand.png");
        MainActivity main = startSignedIn();
        UploadFileActivity upload = pickPhotos(main, 1);
        AddToCollectionActivity addTo = next(AddToCollectionActivity.class);
        open(row(addTo, COLLECTION));
        // The server stops after the collection is picked but before the upload screen gets it, so
        // the upload itself fails.
        server.stop();
        returnResult(upload, addTo);
        // The failure message may show after the result is handled, so it is polled.
        waitFor(() -> shows(upload, app().getString(R.string.UPLOAD_FAILED)));
    }
}
