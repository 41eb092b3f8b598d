/*
 * Runs the three update checks and sorts their results into per-category file lists that a
 * download flow reads by type. The constructor registers one API, one manifest and one asset check
 * in mDelegateMap; checkApiAndManifestUpdate runs the first two and stores their combined URLs and
 * size as InitDownload, while checkAssetUpdate runs the asset check and then sortFile, which reads
 * every stored asset and fills the 3D, image, video, document and thumbnail entries. Each entry
 * holds the files still to fetch, all files, and the size of each set, and is replaced on every
 * run.
 */
package com.dordero.orbitframework.modules.checkupdates;

import com.dordero.app.modules.downloadupdate.FileArrangeData;
import com.dordero.orbitframework.cache.OrbitCache;
import com.dordero.orbitframework.model.IMAsset;
import com.dordero.orbitframework.model.Meta;
import com.dordero.orbitframework.modules.dataservice.AssetService;
import com.dordero.orbitframework.modules.dataservice.DownloadsService;
import com.dordero.orbitframework.modules.downloader.Downloader;
import com.dordero.orbitframework.toolkit.BaseTool;

import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.HashMap;

public class ResourceUpdateListener implements  IUpdateListener {
    /**
     * Keys of mDelegateMap; getUpdateCheckDelegate expects one of these.
     */
    public static class DelegateType{
        public static final String ApiDelegate = "ApiDelegate";
        public static final String ManifestDelegate = "ManifestDelegate";
        public static final String AssetDelegate = "AssetDelegate";
    }
    /**
     * Keys of mFileArrangeMap; this class fills InitDownload and the five asset categories, while
     * UpdateDownload and UserDataDownload are not put here.
     */
    public static class DownloadType{
        public static final String InitDownload = "InitDownload";
        public static final String UpdateDownload = "UpdateDownload";
        public static final String UserDataDownload = "UserDataDownload";
        public static final String Asset3DDownload = "Asset3DDownload";
        public static final String ImageDownload = "ImageDownload";
        public static final String VideoDownload = "VideoDownload";
        public static final String DocumentDownload = "DocumentDownload";
        public static final String ThumbnailDownload = "ThumbnailDownload";
    }

    /**
     * Holds the three checks registered by the constructor, so the lookups below assume these keys
     * are present.
     */
    HashMap<String, ResourceUpdateCheck> mDelegateMap = new HashMap<String, ResourceUpdateCheck>();
    /**
     * Only stored and returned here; none of the checks in this class read it.
     */
    protected boolean mEnable = false;
    // 存放文件列表
    protected HashMap<String, FileArrangeData> mFileArrangeMap = new HashMap<>();

    public boolean isEnable() {
        return mEnable;
    }

    public void setEnable(boolean enable) {
        this.mEnable = enable;
    }

    public ResourceUpdateListener() {
        mEnable = false;
        register(DelegateType.ApiDelegate, new ApiUpdateCheck());
        register(DelegateType.ManifestDelegate, new ManifestUpdateCheck());
        register(DelegateType.AssetDelegate, new AssetUpdateCheck());    }

    /**
     * Keeps the first check registered for a type; a second registration with the same key is
     * ignored.
     */
    private void register(String type, ResourceUpdateCheck resourceUpdateCheck) {
        if (!mDelegateMap.containsKey(type)) {
            mDelegateMap.put(type, resourceUpdateCheck);
        }
    }

    /**
     * Returns the API check's list as last rebuilt, without running a new check.
     */
    public ArrayList<ResourceUpdateCheck.UrlHash> getApiUpdateList() {
        return mDelegateMap.get(DelegateType.ApiDelegate).getUpdateList();
    }

    // 收集Api和Manifest更新列表
    @Override
    public boolean checkApiAndManifestUpdate() {
        // Uses && so a failed API check skips the manifest check, whose list from the previous run
        // is then used. The InitDownload entry is rebuilt whatever the result, so callers can read
        // it even after false.
        boolean result;
        if (mDelegateMap.get(DelegateType.ApiDelegate).checkUpdate() && mDelegateMap.get(DelegateType.ManifestDelegate).checkUpdate()) {
            result = true;
        } else {
            result = false;
        }
        ArrayList<String> downloadList = new ArrayList<>();
        downloadList.addAll(getInitFileList());
        // The total is an int: each API entry adds 50000 and each manifest file its reported long
        // size, narrowed by the compound assignment. Example: two API entries plus manifest files
        // of 1200 and 800 give 102000.
        int downloadSize = 0;

        ArrayList<ResourceUpdateCheck.UrlHash> apiList = mDelegateMap.get(DelegateType.ApiDelegate).getUpdateList();
        ArrayList<ResourceUpdateCheck.UrlHash> manifestList = mDelegateMap.get(DelegateType.ManifestDelegate).getUpdateList();

        if (apiList != null) {
            for (int i = 0; i < apiList.size(); i++) {
                downloadSize += apiList.get(i).size;
            }
        }

        if (manifestList != null) {
            for (int i = 0; i < manifestList.size(); i++) {
                downloadSize += manifestList.get(i).size;
            }
        }

        // The same list and total serve as both the pending and the full set.
        mFileArrangeMap.put(DownloadType.InitDownload, new FileArrangeData(downloadList, downloadList, downloadSize, downloadSize));

        return result;
    }

    // 收集asset列表
    @Override
    public boolean checkAssetUpdate() {
        // sortFile runs even when the server check fails, sorting whatever assets are already
        // stored.
        boolean result;
        result = mDelegateMap.get(DelegateType.AssetDelegate).checkUpdate();
        sortFile();

        return result;
    }

    // 获取已分类项目
    public FileArrangeData getFileArrangeData(String type) {
        // Returns null until the matching check has run.
        return mFileArrangeMap.get(type);
    }


    /**
     * API URLs are relative and get OrbitCache.apiBase in front, while manifest URLs are used as
     * given; the contains test keeps each URL once, so an API entry and a manifest file with the
     * same full URL appear once.
     */
    public ArrayList<String> getInitFileList() {
        ArrayList<String> initFileList = new ArrayList<String>();
        ArrayList<ResourceUpdateCheck.UrlHash> apiList = mDelegateMap.get(DelegateType.ApiDelegate).getUpdateList();
        ArrayList<ResourceUpdateCheck.UrlHash> manifestList = mDelegateMap.get(DelegateType.ManifestDelegate).getUpdateList();

        if (apiList != null) {

            for (int i = 0; i < apiList.size(); i++) {

                String url =OrbitCache.apiBase + apiList.get(i).url;
                if (!initFileList.contains(url)) {
                    initFileList.add(url);
                }

            }
        }

        if (manifestList != null) {
            for (int i = 0; i < manifestList.size(); i++) {
                if (!initFileList.contains(manifestList.get(i).url)) {
                    initFileList.add(manifestList.get(i).url);
                }
            }
        }

        return initFileList;
    }

    // 资源分类
    public void sortFile() {
        // Walks every stored asset once and puts it in one category: types starting with asset-
        // are 3D, others go by the mime type containing image, then video, else document. Each
        // asset joins the all list for its category, and the pending list only when
        // DownloadsService reports its uuid as not downloaded; sizes come from parsing meta.size
        // and are skipped when it is null.
        AssetService service = new AssetService();
        DownloadsService downloadsService = new DownloadsService();

        RealmResults<IMAsset> assets = service.findAllAsset();
        ArrayList<String> thumbnailList = new ArrayList<>();
        ArrayList<String> allThumbnailList = new ArrayList<>();
        long thumbnailDownloadSize = 0;
        long thumbnailAllSize = 0;
        ArrayList<IMAsset> imageList = new ArrayList<>();
        ArrayList<IMAsset> allImageList = new ArrayList<>();
        long imageDownloadSize = 0;
        long imageAllSize = 0;
        ArrayList<IMAsset> videoList = new ArrayList<>();
        ArrayList<IMAsset> allVideoList = new ArrayList<>();
        long videoDownloadSize = 0;
        long videoAllSize = 0;
        ArrayList<IMAsset> documentList = new ArrayList<>();
        ArrayList<IMAsset> allDocumentList = new ArrayList<>();
        long documentDownloadSize = 0;
        long documentAllSize = 0;
        ArrayList<IMAsset> asset3dList = new ArrayList<>();
        ArrayList<IMAsset> allAsset3dList = new ArrayList<>();
        long asset3dDownloadSize = 0;
        long asset3dAllSize = 0;

        try{
            for (int i = 0; i < assets.size(); i++) {
                Meta meta = assets.get(i).getMetaInfo();
                // Assets without meta info are left out of every list and total, thumbnails
                // included.
                if(meta != null) {
                    if (assets.get(i).getType().startsWith("asset-")) {
                        //生成3D资源文件
                        if (!downloadsService.isDownloaded(assets.get(i).getUuid())) {
                            asset3dList.add(service.getUnManagedObject(assets.get(i)));
                            if (meta.size != null) {
                                asset3dDownloadSize += Long.parseLong(meta.size);
                            }
                        }
                        allAsset3dList.add(service.getUnManagedObject(assets.get(i)));
                        if (meta.size != null) {
                            asset3dAllSize += Long.parseLong(meta.size);
                        }
                    } else {
                        //生成图片、视频和文档列表
                        if (!downloadsService.isDownloaded(assets.get(i).getUuid())) {
                            // Example: an image not yet downloaded with size 2048 adds 2048 to
                            // both image totals; once downloaded it adds only to imageAllSize.
                            if (meta.mimeType.contains("image")) {
                                imageList.add(service.getUnManagedObject(assets.get(i)));
                                if (meta.size != null) {
                                    imageDownloadSize += Long.parseLong(meta.size);
                                }
                            } else if (meta.mimeType.contains("video")) {
                                videoList.add(service.getUnManagedObject(assets.get(i)));
                                if (meta.size != null) {
                                    videoDownloadSize += Long.parseLong(meta.size);
                                }
                            }else{
                                documentList.add(service.getUnManagedObject(assets.get(i)));
                                if (meta.size != null) {
                                    documentDownloadSize += Long.parseLong(meta.size);
                                }
                            }
                        }
                        if (meta.mimeType.contains("image")) {
                            allImageList.add(service.getUnManagedObject(assets.get(i)));
                            if (meta.size != null) {
                                imageAllSize += Long.parseLong(meta.size);
                            }
                        }else if (meta.mimeType.contains("video")) {
                            allVideoList.add(service.getUnManagedObject(assets.get(i)));
                            if (meta.size != null) {
                                videoAllSize += Long.parseLong(meta.size);
                            }
                        }else{
                            allDocumentList.add(service.getUnManagedObject(assets.get(i)));
                            if (meta.size != null) {
                                documentAllSize += Long.parseLong(meta.size);
                            }
                        }
                    }

                    //生成缩略图列表
                    if(meta.thumbnail != null && meta.thumbnail.length() > 0){
                        // Thumbnails are deduplicated by URL and count as pending when the
                        // downloader's target file, keyed by the URL's hash, does not exist; each
                        // adds a fixed 50000.
                        if(!Downloader.getInstance().getTargetFile(BaseTool.getHashString(meta.thumbnail)).exists() && !thumbnailList.contains(meta.thumbnail)){
                            thumbnailList.add(meta.thumbnail);
                            thumbnailDownloadSize += 50000;
                        }
                        if(!allThumbnailList.contains(meta.thumbnail)){
                            allThumbnailList.add(meta.thumbnail);
                            thumbnailAllSize += 50000;
                        }
                    }
                }
            }
        }finally {
            // The services are closed even when a size fails to parse; that exception then leaves
            // mFileArrangeMap with the entries from the previous run.
            service.close();
            downloadsService.close();
        }

        // Entries are put only after the whole walk has succeeded, so each category is replaced as
        // a unit.
        mFileArrangeMap.put(DownloadType.Asset3DDownload , new FileArrangeData(asset3dList, allAsset3dList, asset3dDownloadSize, asset3dAllSize));
        mFileArrangeMap.put(DownloadType.ImageDownload , new FileArrangeData(imageList, allImageList, imageDownloadSize, imageAllSize));
        mFileArrangeMap.put(DownloadType.VideoDownload , new FileArrangeData(videoList, allVideoList, videoDownloadSize, videoAllSize));
        mFileArrangeMap.put(DownloadType.DocumentDownload , new FileArrangeData(documentList, allDocumentList, documentDownloadSize, documentAllSize));
        mFileArrangeMap.put(DownloadType.ThumbnailDownload , new FileArrangeData(thumbnailList, allThumbnailList, thumbnailDownloadSize, thumbnailAllSize));

    }

    /**
     * Returns null for a type that is not one of the DelegateType keys.
     */
    @Override
    public ResourceUpdateCheck getUpdateCheckDelegate(String type) {
        return mDelegateMap.get(type);
    }
}
