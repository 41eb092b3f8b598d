/*
 * Shows the media store's image files, newest first, in a grid, with a camera tile at position 0
 * when asked for. Chosen paths are kept in the order they are tapped, and taps past the requested
 * count are ignored. Done returns the chosen paths. A photo taken with the camera is added and
 * returned at once, while a cancelled or unreadable capture has its new media store entry deleted.
 * Preselected paths that are missing from the media store are dropped. Unlike the library's
 * picker, this one has no folder list to narrow the grid.
 */
package me.nereo.multi_image_selector;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordero.orbitframework.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Stand-in for the multi-image-selector library's picker screen: a grid of the images in the
 * device's media store (newest first), with a camera tile first when asked for. Tapping images
 * chooses up to the given count; Done, or taking a photo, returns the chosen paths under
 * "select_result". Back returns nothing.
 */
public class MultiImageSelectorActivity extends Activity {
    public static final String EXTRA_SHOW_CAMERA = "show_camera";
    public static final String EXTRA_SELECT_COUNT = "max_select_count";
    public static final String EXTRA_DEFAULT_SELECTED_LIST = "default_list";

    private static final int REQUEST_CAMERA = 100;
    private static final int THUMBNAIL_SIZE = 200;

    private boolean mShowCamera;
    private int mMaxCount;
    private ArrayList<String> mImages = new ArrayList<>();
    private ArrayList<String> mSelected = new ArrayList<>();
    private Uri mCameraUri;
    private Button mDone;
    private ImageAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.multi_image_selector_activity);

        mShowCamera = getIntent().getBooleanExtra(EXTRA_SHOW_CAMERA, true);
        mMaxCount = getIntent().getIntExtra(EXTRA_SELECT_COUNT, 9);
        ArrayList<String> origin = getIntent().getStringArrayListExtra(EXTRA_DEFAULT_SELECTED_LIST);
        mImages = loadImages();
        if (origin != null) {
            for (String path : origin) {
                if (mImages.contains(path)) {
                    mSelected.add(path);
                }
            }
        }

        mDone = (Button) findViewById(R.id.picker_done);
        mDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithResult();
            }
        });
        GridView grid = (GridView) findViewById(R.id.picker_grid);
        grid.setEmptyView(findViewById(R.id.picker_empty));
        mAdapter = new ImageAdapter();
        grid.setAdapter(mAdapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String path = mAdapter.getItem(position);
                if (path == null) {
                    openCamera();
                } else if (mSelected.contains(path)) {
                    mSelected.remove(path);
                } else if (mSelected.size() < mMaxCount) {
                    mSelected.add(path);
                }
                updateDone();
                mAdapter.notifyDataSetChanged();
            }
        });
        updateDone();
    }

    private ArrayList<String> loadImages() {
        ArrayList<String> images = new ArrayList<>();
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    String path = cursor.getString(0);
                    if (path != null && new File(path).isFile()) {
                        images.add(path);
                    }
                }
            } finally {
                cursor.close();
            }
        }
        return images;
    }

    private void updateDone() {
        mDone.setText(getString(R.string.PICKER_DONE, mSelected.size(), mMaxCount));
        mDone.setEnabled(mSelected.size() > 0);
    }

    private void finishWithResult() {
        Intent data = new Intent();
        data.putStringArrayListExtra(MultiImageSelector.EXTRA_RESULT, mSelected);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * The photo goes into a new media store entry, so the camera app can write it without access
     * to this app's files.
     */
    private void openCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (intent.resolveActivity(getPackageManager()) == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        mCameraUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        if (mCameraUri == null) {
            return;
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mCameraUri);
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CAMERA && mCameraUri != null) {
            String path = null;
            if (resultCode == RESULT_OK) {
                Cursor cursor = getContentResolver().query(mCameraUri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
                if (cursor != null) {
                    try {
                        if (cursor.moveToFirst()) {
                            path = cursor.getString(0);
                        }
                    } finally {
                        cursor.close();
                    }
                }
            }
            if (path != null && new File(path).isFile()) {
                mSelected.add(path);
                finishWithResult();
            } else {
                getContentResolver().delete(mCameraUri, null, null);
            }
            mCameraUri = null;
        }
    }

    private class ImageAdapter extends BaseAdapter {
        private int offset() {
            return mShowCamera ? 1 : 0;
        }

        @Override
        public int getCount() {
            return mImages.size() + offset();
        }

        /**
         * The image path, or null for the camera tile.
         */
        @Override
        public String getItem(int position) {
            return position < offset() ? null : mImages.get(position - offset());
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView != null ? convertView
                    : getLayoutInflater().inflate(R.layout.multi_image_selector_item, parent, false);
            ImageView image = (ImageView) view.findViewById(R.id.picker_image);
            TextView camera = (TextView) view.findViewById(R.id.picker_camera);
            CheckBox check = (CheckBox) view.findViewById(R.id.picker_check);
            String path = getItem(position);
            camera.setVisibility(path == null ? View.VISIBLE : View.GONE);
            check.setVisibility(path == null ? View.GONE : View.VISIBLE);
            if (path == null) {
                image.setImageDrawable(null);
            } else {
                check.setChecked(mSelected.contains(path));
                image.setImageBitmap(decodeThumbnail(path));
            }
            return view;
        }

        private android.graphics.Bitmap decodeThumbnail(String path) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            int sample = 1;
            while (options.outWidth / (sample * 2) >= THUMBNAIL_SIZE && options.outHeight / (sample * 2) >= THUMBNAIL_SIZE) {
                sample *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sample;
            return BitmapFactory.decodeFile(path, options);
        }
    }
}
