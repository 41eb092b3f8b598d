/*
 * Shows sync progress for up to five resource categories, each drawn by a DownloadDisplay tagged
 * in bindView. refresh runs from initView and on "DownloadResourceUpdate". It builds one download
 * delegate per display from the main activity's resource-update listener and download stat, shows
 * only categories that have files, and toggles the spinner and placeholder. "DownloadUpdate"
 * messages redraw the display whose tag matches the progress type, and "DownloadPause" cancels
 * them all. onSaveInstanceState stores which categories are downloading under "DownloadStatus"
 * through MapService.
 */
package com.dordero.app.view.fragments.main;

import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.dordero.app.application.ContextDelegate;
import com.dordero.app.modules.downloadupdate.DownloadFactory;
import com.dordero.app.modules.downloadupdate.DownloadFileDelegate;
import com.dordero.app.modules.downloadupdate.DownloadProgressData;
import com.dordero.app.modules.downloadupdate.DownloadStat;
import com.dordero.orbitframework.R;
import com.dordero.orbitframework.core.IMessage;
import com.dordero.orbitframework.modules.checkupdates.ResourceUpdateListener;
import com.dordero.orbitframework.modules.dataservice.MapService;
import com.dordero.orbitframework.modules.downloader.Downloader;
import com.dordero.orbitframework.toolkit.ResourceTool;
import com.dordero.orbitframework.view.MainNativeFragment;
import com.dordero.orbitframework.widget.DownloadDisplay;

import java.util.ArrayList;

public class ResourceDownloadFragment extends MainNativeFragment{

    protected DownloadDisplay mThumbnailDownloadDisplay;
    protected DownloadDisplay mImageDownloadDisplay;
    protected DownloadDisplay mDocumentDownloadDisplay;
    protected DownloadDisplay mVideoDownloadDisplay;
    protected DownloadDisplay m3dDownloadDisplay;
    /**
     * Stat shared by all displays; null until refresh runs with an enabled listener.
     */
    protected DownloadStat mCurrentDownloadStat;
    protected LinearLayout mPlaceHolder;
    protected View mProgressBar;

    /**
     * The two lists run in parallel: the delegate at index i is attached to the display at index
     * i.
     */
    protected ArrayList<DownloadDisplay> mDownloadDisplayList = new ArrayList<>();
    protected ArrayList<DownloadFileDelegate> mDownloadDelegateList = new ArrayList<>();

    @Override
    protected void bindListener() {

    }

    /**
     * A display missing from the layout is skipped, so the list holds only views that exist. The
     * tag given here later keys the delegate, the stat lookup and the progress messages.
     */
    protected void setTag(DownloadDisplay displayView, String tag){
        if(displayView!=null){
            displayView.init(tag);
            mDownloadDisplayList.add(displayView);
        }
    }

    @Override
    protected void bindView() {
        super.bindView();
        mPlaceHolder = (LinearLayout) mRoot.findViewById(R.id.place_holder);
        mProgressBar = mRoot.findViewById(R.id.loading);
        mThumbnailDownloadDisplay = (DownloadDisplay) mRoot.findViewById(R.id.thumbnail_download_status);
        mImageDownloadDisplay = (DownloadDisplay) mRoot.findViewById(R.id.image_download_status);
        mDocumentDownloadDisplay = (DownloadDisplay) mRoot.findViewById(R.id.document_download_status);
        mVideoDownloadDisplay = (DownloadDisplay) mRoot.findViewById(R.id.video_download_status);
        m3dDownloadDisplay = (DownloadDisplay) mRoot.findViewById(R.id.asset3d_download_status);

        // The order of these calls sets the order of mDownloadDisplayList and so the order in the
        // saved status string.
        setTag(mThumbnailDownloadDisplay, "ThumbnailDownload");
        setTag(mImageDownloadDisplay, "ImageDownload");
        setTag(mDocumentDownloadDisplay, "DocumentDownload");
        setTag(mVideoDownloadDisplay, "VideoDownload");
        setTag(m3dDownloadDisplay, "Asset3DDownload");
    }

    @Override
    protected void initView() {
        super.initView();
        refresh();
    }

    protected void refresh(){

        Log.w("sync", "onResume in ResourceDownloadFragment");

        ResourceUpdateListener listener = ContextDelegate.getInstance().getMainActivity().getResourceUpdateListener();

        // Work is done only with an enabled listener; otherwise a log line is written and the
        // views are left as they were.
        if(listener!=null&&listener.isEnable()){

            // Cleared so the delegates are rebuilt index for index with the display list on each
            // refresh.
            mDownloadDelegateList.clear();

            mCurrentDownloadStat = ContextDelegate.getInstance().getMainActivity().getDownloadStat();

            // Falls back to an empty stat when the main activity has none.
            if(mCurrentDownloadStat==null){
                mCurrentDownloadStat = new DownloadStat();
            }

            if(listener!=null){

                for(int i=0;i<mDownloadDisplayList.size();++i){
                    mDownloadDelegateList.add(DownloadFactory.createFileDownloader(mDownloadDisplayList.get(i).getTag(), mCurrentDownloadStat, listener));
                }

                boolean empty = true;

                for(int i=0;i<mDownloadDisplayList.size();++i) {
                    mDownloadDisplayList.get(i).setDownloadDelegate(mDownloadDelegateList.get(i));
                    // A category with allCount 0 is hidden. For example, if only images and videos
                    // have files, two displays are shown with speed 0, empty becomes false, and
                    // the placeholder is hidden.
                    if(mCurrentDownloadStat.getDownloadInfo(mDownloadDisplayList.get(i).getTag()).allCount == 0){
                        mDownloadDisplayList.get(i).setVisibility(View.GONE);
                    }else{
                        empty = false;
                        mDownloadDisplayList.get(i).setVisibility(View.VISIBLE);
                        mDownloadDisplayList.get(i).update(mCurrentDownloadStat, 0L);
                    }
                }

                // The loading spinner is hidden only after a refresh that reached this point.
                if(mProgressBar!=null){
                    mProgressBar.setVisibility(View.GONE);
                }

                if(mPlaceHolder!=null){
                    if(empty){
                        mPlaceHolder.setVisibility(View.VISIBLE);
                    }else{
                        mPlaceHolder.setVisibility(View.GONE);
                    }
                }

            }

        }else if(listener==null){
            Log.w("sync", "listener 此时为空-------------->>>");
        }else if(listener.isEnable()==false){
            Log.w("sync", "listener此时不可用");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected String getTitleName() {
        return ResourceTool.getString(R.string.MENU_SYNC);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.resource_download_fragment;
    }

    @Override
    protected int getViewPageId() {
        return -1;
    }

    @Override
    protected boolean viewPageSupport() {
        return false;
    }

    @Override
    public void onMessage(IMessage message) {
        super.onMessage(message);

        switch (message.getHeader().name) {
            case "DownloadUpdate":
                DownloadProgressData downloadProgressData = (DownloadProgressData) message.getBody().extra;
                String type = downloadProgressData.type;
                long speed = downloadProgressData.progress.getSpeed();

                // Progress messages are ignored until refresh has set the stat. Only the display
                // whose tag equals the message type is updated.
                if(mCurrentDownloadStat!=null){
                    for(int i=0;i<mDownloadDisplayList.size();++i) {
                        if(mDownloadDisplayList.get(i).getTag().equals(type)){
                            mDownloadDisplayList.get(i).update(mCurrentDownloadStat, speed);
                        }
                    }
                }

                break;
            case "DownloadResourceUpdate":
                refresh();
                break;
            case "DownloadPause":
                for(int i=0;i<mDownloadDisplayList.size();++i){
                    // Calls cancel(false) on every display, whatever its category.
                    mDownloadDisplayList.get(i).cancel(false);
                }
                break;
            default:
                break;
        }
    }


    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        menu.clear();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // The status is written only while the downloader reports an active download; otherwise an
        // empty string is stored below.
        if (Downloader.getInstance().isDownloading()) {

            String saveDownloadingStatus = "";
            // Joins the tags of the downloading displays with ";". A separator follows each entry
            // except one at the last index. With Image and Video downloading out of five displays,
            // the result is "ImageDownload;VideoDownload;". If Asset3D is also downloading, it
            // ends "...;Asset3DDownload".
            for(int i=0;i<mDownloadDisplayList.size();++i){
                if(mDownloadDisplayList.get(i).isDownloading()){
                    saveDownloadingStatus += mDownloadDisplayList.get(i).getTag();
                    if(i!=mDownloadDisplayList.size()-1){
                        saveDownloadingStatus += ";";
                    }
                }
            }

            // The service is closed in finally even if storing the value throws.
            MapService service = new MapService();
            try {
                Log.w("sync", "保存下载状态为:"+saveDownloadingStatus);
                service.set("DownloadStatus", saveDownloadingStatus);
            } finally {
                service.close();
            }
        } else {

            MapService service = new MapService();

            try {
                Log.w("sync", "保存下载状态为:");
                service.set("DownloadStatus", "");
            } finally {
                service.close();
            }
        }
        Log.w("sync","ResourceDownloadFragment onSaveInstanceState");
    }
}
