/*
 * Fragment that lists pending asset updates by category (images with thumbnails, video, documents
 * and 3D files) and lets the user choose which categories to download. initContentView shows a
 * progress dialog and runs a background task that checks for asset updates. When there are
 * updates, the task passes one shared DownloadStat through DownloadFactory for each category key
 * in turn and keeps only the categories with a positive count. onPostExecute stores that map in
 * mData and fills the description labels. The start button reads the checkboxes, sums the counts
 * in mData for the chosen keys, and posts a DownloadResourceMessage with the key list when the
 * total is above zero.
 */
package com.dordero.app.view.fragments;

import android.app.ProgressDialog;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.artifex.mupdfdemo.AsyncTask;
import com.dordero.app.message.DownloadResourceMessage;
import com.dordero.app.modules.downloadupdate.DownloadFactory;
import com.dordero.app.modules.downloadupdate.DownloadStat;
import com.dordero.orbitframework.R;
import com.dordero.orbitframework.modules.checkupdates.ResourceUpdateListener;
import com.dordero.orbitframework.toolkit.BaseTool;
import com.dordero.orbitframework.toolkit.HintTool;
import com.dordero.orbitframework.toolkit.ThreadPoolTool;
import com.dordero.orbitframework.widget.AvoidDoubleClickListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

public class AccountDownloadFragment extends NormalFragment{

    protected TextView mImageDesc;
    protected TextView mVideoDesc;
    protected TextView mDocumentDesc;
    protected TextView mFileDesc;
    protected TextView mStartDownload;
    protected CheckBox mImageCheck;
    protected CheckBox mVideoCheck;
    protected CheckBox mDocumentCheck;
    protected CheckBox mFileCheck;
    /**
     * Written on the background thread by the update check and read by the start button. It stays
     * false until the check returns, so tapping start earlier shows the no-update hint.
     */
    protected boolean mHasUpdate = false;

    /**
     * These category keys are used to query DownloadStat, as keys in mData, and as the entries of
     * the selection list posted for download.
     */
    private final String THUMBNAIL  = "ThumbnailDownload";
    private final String IMAGE = "ImageDownload";
    private final String VIDEO = "VideoDownload";
    private final String DOCUMENT = "DocumentDownload";
    private final String FILE_3D = "Asset3DDownload";

    /**
     * Maps a category key to its pending-download info. It starts empty, is replaced wholesale by
     * the background task's result, and only holds categories whose count is above zero.
     */
    HashMap<String, DownloadStat.DownloadInfo> mData = new HashMap<>();

    protected ProgressDialog mProgressDialog;

    public AccountDownloadFragment(){}

    @Override
    protected String getTitleName() {
        return "下载";
    }

    @Override
    protected String getMenuText() {
        return null;
    }

    @Override
    protected boolean showMenu() {
        return false;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.account_download_fragment;
    }

    @Override
    protected void menuAction() {

    }

    @Override
    protected void bindContentView() {
        mImageDesc = (TextView) mRoot.findViewById(R.id.download_image_desc);
        mVideoDesc = (TextView) mRoot.findViewById(R.id.download_video_desc);
        mDocumentDesc = (TextView) mRoot.findViewById(R.id.download_document_desc);
        mFileDesc = (TextView) mRoot.findViewById(R.id.download_file_desc);
        mImageCheck = (CheckBox)mRoot.findViewById(R.id.download_image_check);
        mVideoCheck = (CheckBox)mRoot.findViewById(R.id.download_video_check);
        mDocumentCheck = (CheckBox)mRoot.findViewById(R.id.download_document_check);
        mFileCheck = (CheckBox)mRoot.findViewById(R.id.download_file_check);
        mStartDownload = (TextView)mRoot.findViewById(R.id.download_start);
    }

    @Override
    protected void initContentView() {

        // The dialog is dismissed in onPostExecute once the update check and the per-category
        // counting finish.
        mProgressDialog = new ProgressDialog(mContext);
        mProgressDialog.setMessage("请稍候...");
        mProgressDialog.show();

        AsyncTask<Void, Void, HashMap<String, DownloadStat.DownloadInfo>> asyncTask = new AsyncTask<Void, Void, HashMap<String, DownloadStat.DownloadInfo>>() {
            @Override
            protected HashMap<String, DownloadStat.DownloadInfo> doInBackground(Void... params) {
                HashMap<String, DownloadStat.DownloadInfo> data = new HashMap<>();
                ResourceUpdateListener listener = new ResourceUpdateListener();
                // When the check finds no updates, the returned map stays empty, so no label is
                // filled.
                mHasUpdate = listener.checkAssetUpdate();
                if(mHasUpdate) {
                    // All five categories share one DownloadStat. Each key is read from it right
                    // after the factory call for that key.
                    DownloadStat downloadStat = new DownloadStat();
                    DownloadFactory.createFileDownloader(THUMBNAIL, downloadStat, listener);
                    DownloadStat.DownloadInfo thumbnailInfo = downloadStat.getDownloadInfo(THUMBNAIL);
                    // Categories with nothing to download are left out of the map. Because of
                    // this, the later containsKey checks also mean the category has pending files.
                    if(thumbnailInfo.count > 0) {
                        data.put(THUMBNAIL, thumbnailInfo);
                    }
                    Log.w("debug_download", "thumbnail count  : " + thumbnailInfo.count + "  size :  " + thumbnailInfo.size);

                    DownloadFactory.createFileDownloader(IMAGE, downloadStat, listener);
                    DownloadStat.DownloadInfo imageInfo = downloadStat.getDownloadInfo(IMAGE);
                    if(imageInfo.count > 0) {
                        data.put(IMAGE, imageInfo);
                    }
                    Log.w("debug_download", "image count : " + imageInfo.count + "  size : " + imageInfo.size);

                    DownloadFactory.createFileDownloader(VIDEO, downloadStat, listener);
                    DownloadStat.DownloadInfo videoInfo = downloadStat.getDownloadInfo(VIDEO);
                    if(videoInfo.count > 0) {
                        data.put(VIDEO, videoInfo);
                    }
                    Log.w("debug_download", "video count : " + videoInfo.count + "  size : " + videoInfo.size);

                    DownloadFactory.createFileDownloader(DOCUMENT, downloadStat, listener);
                    DownloadStat.DownloadInfo documentInfo = downloadStat.getDownloadInfo(DOCUMENT);
                    if(documentInfo.count > 0) {
                        data.put(DOCUMENT, documentInfo);
                    }
                    Log.w("debug_download", "document count : " + documentInfo.count + "  size : " + documentInfo.size);

                    DownloadFactory.createFileDownloader(FILE_3D, downloadStat, listener);
                    DownloadStat.DownloadInfo download3dInfo = downloadStat.getDownloadInfo(FILE_3D);
                    if(download3dInfo.count > 0) {
                        data.put(FILE_3D, download3dInfo);
                    }
                    Log.w("debug_download", "3d count : " + download3dInfo.count + "  size : " + download3dInfo.size);
                }

                return data;
            }

            @Override
            protected void onPostExecute(HashMap<String, DownloadStat.DownloadInfo> result) {
                if(mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                mData = result;
                // An empty result leaves every description label as it is.
                if(result.size() > 0) {
                    int thumbnailNeedDownloadCount = 0;
                    if(result.containsKey(THUMBNAIL)) {
                        thumbnailNeedDownloadCount = result.get(THUMBNAIL).count;
                    }

                    // Thumbnails have no row of their own and are shown only inside the image row.
                    // An update that has thumbnails but no IMAGE entry therefore leaves the image
                    // label unchanged.
                    if(result.containsKey(IMAGE)) {
                        // Example: 3 thumbnails and 5 images show a count of 8. The size shown is
                        // the IMAGE entry's size plus the THUMBNAIL entry's size.
                        int imageTotalCount = result.get(IMAGE).count + thumbnailNeedDownloadCount;
                        mImageDesc.setText("（" + mContext.getString(R.string.COLLECTION_FILE_COUNTS, imageTotalCount) + " " + BaseTool.getSizeString(result.get(IMAGE).size + (result.containsKey(THUMBNAIL) ? result.get(THUMBNAIL).size : 0)) + "）");
                    }

                    if(result.containsKey(VIDEO)) {
                        mVideoDesc.setText("（" + mContext.getString(R.string.COLLECTION_FILE_COUNTS, result.get(VIDEO).count) + " " + BaseTool.getSizeString(result.get(VIDEO).size) + "）");
                    }

                    if(result.containsKey(DOCUMENT)) {
                        mDocumentDesc.setText("（" + mContext.getString(R.string.COLLECTION_FILE_COUNTS, result.get(DOCUMENT).count) + " " + BaseTool.getSizeString(result.get(DOCUMENT).size) + "）");
                    }

                    if(result.containsKey(FILE_3D)) {
                        mFileDesc.setText("（" + mContext.getString(R.string.COLLECTION_FILE_COUNTS, result.get(FILE_3D).count) + " " + BaseTool.getSizeString(result.get(FILE_3D).size) + "）");
                    }
                }
            }
        };
        // The task runs on the executor provided by ThreadPoolTool.
        asyncTask.executeOnExecutor(ThreadPoolTool.getInstance().getDefaultExecutor());
    }

    @Override
    protected void bindContentListener() {
        mStartDownload.setOnClickListener(new AvoidDoubleClickListener() {
            @Override
            public void onAvoidDoubleClick(View v) {
                Log.w("debug_download", mImageCheck.isChecked() + "  " + mVideoCheck.isChecked() + "  " + mDocumentCheck.isChecked() + "  " + mFileCheck.isChecked());

                // A false value covers two cases: the check found nothing, or the check has not
                // finished yet.
                if(mHasUpdate) {
                    ArrayList<String> select = new ArrayList<>();
                    int count = 0;
                    // Ticking images selects both the thumbnail and the image keys, which matches
                    // how the image row combines the two counts.
                    if(mImageCheck.isChecked()) {
                        select.add(THUMBNAIL);
                        select.add(IMAGE);
                    }

                    if(mVideoCheck.isChecked()) {
                        select.add(VIDEO);
                    }

                    if(mDocumentCheck.isChecked()) {
                        select.add(DOCUMENT);
                    }

                    if(mFileCheck.isChecked()) {
                        select.add(FILE_3D);
                    }

                    // Example: images and video are ticked, and mData holds THUMBNAIL=3, IMAGE=5
                    // and no VIDEO entry. The select list is [ThumbnailDownload, ImageDownload,
                    // VideoDownload] and the count is 8, so the message is posted. Keys missing
                    // from mData add nothing to the count.
                    if(select.size() > 0) {
                        for(int i=0;i<select.size();i++) {
                            String key = select.get(i);
                            if(mData.containsKey(key)) {
                                count += mData.get(key).count;
                            }
                        }

                        // Only the total decides whether to post. The posted list can still name
                        // categories with nothing pending, as VideoDownload does in the example
                        // above.
                        if(count > 0) {
                            EventBus.getDefault().post(new DownloadResourceMessage(select));
                        }else{
                            HintTool.hint(getActivity(), "请选择下载内容");
                        }
                    }else{
                        HintTool.hint(getActivity(), "请选择下载内容");
                    }
                }else {
                    HintTool.hint(getActivity(), "没有更新");
                }
            }
        });
    }
}
