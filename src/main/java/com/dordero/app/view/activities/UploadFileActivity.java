/*
 * Lets the user pick up to nine images and choose a collection, then uploads the images one by one
 * and adds the uploaded items to that collection. The flow is a chain of activity results.
 * initView asks for read-storage permission and starts the image picker under REQUEST_IMAGE. Its
 * result opens AddToCollectionActivity under REQUEST_COLLECTION, and that result starts an
 * AsyncTask behind a horizontal ProgressDialog. The background loop posts UploadProgressMessage
 * events on EventBus, and onMessage moves the dialog bar when a message named "UploadProgress"
 * arrives. Backing out of either picker step, or pressing the dialog's cancel button, finishes the
 * activity.
 */
package com.dordero.app.view.activities;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.RecoverySystem;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.MenuItem;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dordero.app.message.AllFileUpdateMessage;
import com.dordero.app.message.CollectionUpdateMessage;
import com.dordero.app.message.UploadProgressMessage;
import com.dordero.app.message.UploadsUpdateMessage;
import com.dordero.orbitframework.R;
import com.dordero.orbitframework.api.OKHttpApi;
import com.dordero.orbitframework.core.IMessage;
import com.dordero.orbitframework.model.IMCollectionItem;
import com.dordero.orbitframework.model.IMUploads;
import com.dordero.orbitframework.model.OkHttpResponse;
import com.dordero.orbitframework.modules.dataservice.CollectionService;
import com.dordero.orbitframework.modules.dataservice.UploadsService;
import com.dordero.orbitframework.toolkit.HintTool;
import com.dordero.orbitframework.toolkit.ResourceTool;
import com.dordero.orbitframework.toolkit.SentryTool;
import com.dordero.orbitframework.toolkit.ThreadPoolTool;
import com.dordero.orbitframework.view.BaseActivity;
import com.dordero.orbitframework.view.IRequestPermission;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import me.nereo.multi_image_selector.MultiImageSelector;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * We could choose multiple files from the device and upload them to server.
 */
public class UploadFileActivity extends BaseActivity {

    /**
     * Request code for the image picker, whose result is handled in onActivityResult.
     */
    private static final int REQUEST_IMAGE = 2;
    
    /**
     * Request code for the collection chooser; its result carries the chosen id under
     * RESULT_COLLECTION.
     */
    private static final int REQUEST_COLLECTION = 3;

    /**
     * Extra key under which the collection chooser returns the chosen collection id.
     */
    public static final String RESULT_COLLECTION = "CollectionId";

    /**
     * File paths returned by the picker. They are also handed back to the picker as its
     * preselected list.
     */
    protected ArrayList<String> mSelectPath;
    
    /**
     * Collection chosen for this run; the add step is skipped while it is null.
     */
    protected String mCollectionId;

    /**
     * Count of files already processed, whether they succeeded or not. The progress listener reads
     * it on the worker thread, and the task returns it as its result.
     */
    protected int mCurrentFileIndex=0;

    /**
     * Created only when an upload starts; onDestroy dismisses it and clears it.
     */
    protected ProgressDialog mProgressDialog;
    
    /**
     * Items built from each successful upload response. The list is cleared at the start of every
     * run, and its size decides between the success hint and the failure hint.
     */
    protected ArrayList<IMCollectionItem> mAddList = new ArrayList<>();

    protected static final int REQUEST_STORAGE_READ_ACCESS_PERMISSION = 101;

    protected static final int REQUEST_STORAGE_WRITE_ACCESS_PERMISSION = 102;

    @Override
    protected void bindView() {

    }

    @Override
    protected void initView() {
        // The whole flow starts as soon as the view is set up; this screen has no content of its
        // own.
        pickImage();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.upload_file_activity;
    }

    @Override
    protected void bindListener() {

    }

    @Override
    public void finish() {
        super.finish();
        // Called right after super.finish() so these animations replace the default ones for
        // closing.
        overridePendingTransition(R.anim.dialog_in, R.anim.immediate_in);
    }

    @Override
    public void onMessage(IMessage message) {
        super.onMessage(message);

        switch(message.getHeader().name){
            case "UploadProgress":
                // The body extra is cast to Integer, so a message with this name must carry an
                // Integer. The value is the overall percent, from 0 to 100.
                int percent = (Integer)message.getBody().extra;
                if(mProgressDialog != null){
                    mProgressDialog.setProgress(percent);

                    if(percent == 100){ //complete to upload file, now to add files to collection
                        mProgressDialog.setMessage(ResourceTool.getString(R.string.WAITING));
                    }
                }
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == REQUEST_IMAGE ){
            if (resultCode == RESULT_OK) {
                // Get the result list of select image paths
                mSelectPath = data.getStringArrayListExtra("select_result");

                // The chosen paths stay in mSelectPath while the collection chooser runs, and its
                // answer comes back under REQUEST_COLLECTION.
                AddToCollectionActivity.addForResult((Activity) mContext, REQUEST_COLLECTION);

            }else if(resultCode == RESULT_CANCELED) {
                // Backing out of the image picker closes this screen, since there is nothing else
                // to show.
                finish();
            }
        }else if(requestCode == REQUEST_COLLECTION){
            if (resultCode == RESULT_OK) {
                mCollectionId =data.getStringExtra(RESULT_COLLECTION);
                Log.w("upload", "本次上传所加入的精选集ID = "+mCollectionId);

                // State is reset before each run so that counts and added items never carry over
                // from an earlier upload.
                mAddList.clear();
                mCurrentFileIndex = 0;
                // With an empty selection, neither the task nor the dialog is created, and the
                // screen stays open.
                if(mSelectPath.size() > 0){
                    AsyncTask<Void, Void, Integer> task = new AsyncTask<Void, Void, Integer>(){

                        @Override
                        protected Integer doInBackground(Void... params) {
                            // One UploadsService serves the whole loop and is closed in the
                            // finally block, even when a JSON error ends the loop early.
                            UploadsService uploadsService = new UploadsService();
                            try{
                                // The dialog's cancel button stops the files left to upload.
                                for (int i = 0; i < mSelectPath.size() && !isCancelled();i++) {
                                    // A path whose file no longer exists is skipped but still
                                    // counted, so the progress still reaches 100.
                                    File file = new File(mSelectPath.get(i));
                                    if(file.exists()){
                                        Log.w("upload", "file path = " + file.getAbsolutePath());
                                        OkHttpResponse response = null;
                                        try {
                                            response = OKHttpApi.getInstance().uploadFile(file.getName(), file,new RecoverySystem.ProgressListener() {
                                                @Override
                                                public void onProgress(int progress) {
                                                    // The overall percent combines the finished files
                                                    // with the current file's progress. With 4 files and
                                                    // the second file (index 1) at 50, it is 1*100/4 +
                                                    // 50/4 = 25 + 12 = 37 under integer division.
                                                    int percent = mCurrentFileIndex*100/mSelectPath.size()+progress/mSelectPath.size();
                                                    Log.w("update", "percent = " + percent);
                                                    EventBus.getDefault().post(new UploadProgressMessage(percent));
                                                }
                                            });
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                            SentryTool.uploadErrorMessage(e);
                                        }

                                        if(response != null){
                                            if(response.success){
                                                Log.w("upload", "上传文件" +file.getName() + " 成功");
                                                if(response.body != null){
                                                    // A successful body is stored through createSingle
                                                    // and queued as a collection item. A malformed body
                                                    // throws JSONException, which ends the whole loop
                                                    // rather than just this file.
                                                    IMUploads uploaded = new IMUploads(new JSONObject(response.body));
                                                    uploadsService.createSingle(uploaded);

                                                    mAddList.add(new IMCollectionItem(uploaded));
                                                }
                                            }else{
                                                Log.w("upload", "上传文件" +file.getName() + " 失败");
                                            }
                                        }else{
                                            // A null response means the upload threw IOException,
                                            // which SentryTool has already been given.
                                            Log.w("upload", "上传文件" +file.getName() + " 失败");
                                        }
                                    }

                                    mCurrentFileIndex++;
                                    // After each file the bar moves to that file's whole share;
                                    // for example, 2 of 4 done gives 50.
                                    EventBus.getDefault().post(new UploadProgressMessage(100*mCurrentFileIndex / mSelectPath.size()));
                                }
                            }catch (JSONException ex){
                                ex.printStackTrace();
                                SentryTool.uploadErrorMessage(ex);
                            }finally {
                                uploadsService.close();
                            }

                            // Adding to the collection needs at least one uploaded item, a
                            // chosen collection id and a run that was not cancelled.
                            if(mAddList.size()>0 && !isCancelled()){
                                // CollectionService is closed in the finally block so it is
                                // released even if add throws.
                                CollectionService collectionService = new CollectionService();
                                try {
                                    if(mCollectionId != null){
                                        collectionService.add(mCollectionId, mAddList);
                                    }
                                } finally {
                                    collectionService.close();
                                }
                            }

                            // Returns how many files were processed, but onPostExecute ignores
                            // this and judges success by mAddList instead.
                            return mCurrentFileIndex;
                        }

                        @Override
                        protected void onPostExecute(Integer response) {
                            super.onPostExecute(response);

                            // At least one uploaded item counts as success, even when the
                            // collection add was skipped because no collection id was set.
                            if(mAddList.size() > 0){
                                EventBus.getDefault().post(new UploadsUpdateMessage());
                                EventBus.getDefault().post(new CollectionUpdateMessage());
                                EventBus.getDefault().post(new AllFileUpdateMessage());

                                // UPLOAD_MESSAGE is formatted with the number of items that were
                                // uploaded.
                                HintTool.hint((Activity) mContext,
                                        String.format(ResourceTool.getString(R.string.UPLOAD_MESSAGE),mAddList.size()));
                                // Finishing is delayed by 1.5 seconds so the hint stays visible
                                // before the screen closes.
                                new Handler().postDelayed(new Runnable(){
                                    @Override
                                    public void run() {
                                        finish();
                                    }
                                }, 1500);
                            }else{
                                HintTool.hint((Activity) mContext, ResourceTool.getString(R.string.UPLOAD_FAILED));
                                new Handler().postDelayed(new Runnable(){
                                    @Override
                                    public void run() {
                                        finish();
                                    }
                                }, 1500);
                            }
                        }
                    };

                    // The dialog is built on the UI thread before the task starts, so progress
                    // messages from the first file already find it set.
                    mProgressDialog = new ProgressDialog(mContext);
                    mProgressDialog.setMessage(ResourceTool.getString(R.string.UPLOADING));
                    mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    // A maximum of 100 matches the percent values the task posts.
                    mProgressDialog.setMax(100);
                    mProgressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, ResourceTool.getString(R.string.CANCEL), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            if (task != null) {
                                // cancel(true) may interrupt the running upload. Once a task is
                                // cancelled, onPostExecute does not run, so no hint or update
                                // messages follow.
                                task.cancel(true);
                            }

                            mProgressDialog.dismiss();
                            finish();
                        }
                    });
                    // The back key can dismiss the dialog without reaching this cancel button,
                    // while touches outside the dialog are ignored.
                    mProgressDialog.setCancelable(true);
                    mProgressDialog.setCanceledOnTouchOutside(false);
                    mProgressDialog.setIndeterminate(false);
                    mProgressDialog.show();

                    task.executeOnExecutor(ThreadPoolTool.getInstance().getDefaultExecutor());
                }

            }else if(resultCode == RESULT_CANCELED){
                // Backing out of the collection chooser drops the selection and closes the screen.
                Log.w("upload","取消本次上传");
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The dialog is dismissed here so it does not outlive the activity window.
        if(mProgressDialog != null){
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    private void pickImage(){
        // The picker opens only after read-storage permission is granted; onRefuse offers the
        // system settings instead.
        requestSpecPermission(Manifest.permission.READ_EXTERNAL_STORAGE, new IRequestPermission() {
            @Override
            public void onAllow() {
                // Image Picker
                boolean showCamera = true;// 是否显示相机，默认为是
                int maxNum = 9;             // 最大选择的数，默认为9张
                MultiImageSelector selector = MultiImageSelector.create();
                selector.showCamera(showCamera);
                selector.count(maxNum);
                selector.multi();

                // Passing the earlier selection preselects those images; on the first pick it is
                // null.
                selector.origin(mSelectPath);

                // The picker's result arrives in onActivityResult under REQUEST_IMAGE.
                selector.start(UploadFileActivity.this, REQUEST_IMAGE);

            }

            @Override
            public void onRefuse() {
                // The dialog cannot be cancelled, so the user must pick one of its two buttons.
                new MaterialDialog.Builder(mContext)
                        .title(ResourceTool.getString(R.string.PERMISSION_REQUEST))
                        .cancelable(false)
                        .content(ResourceTool.getString(R.string.ERROR_CAMERA_PERMISSION_DENIED))
                        .positiveText(R.string.GO_PERMISSION_SETTINGS)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                // Opens the general system settings and closes this screen, so the
                                // upload has to be started again after access is granted.
                                Intent intent = new Intent(Settings.ACTION_SETTINGS);
                                startActivity(intent);
                                finish();
                            }
                        })
                        .negativeText(R.string.CANCEL)
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                // Without the permission there is nothing to do, so declining
                                // closes the screen.
                                finish();
                            }
                        })
                        .show();
            }
        });

    }
}
