/*
 * Shows a PDF given by URL inside the fragment using the MuPDF reader. The URL's hash names the
 * cached file: if that file exists it opens at once, otherwise downloadFile fetches it on a
 * background executor and opens it when done. initCore opens the file into mCore, drops documents
 * with no pages, and adds a reader view only for a usable document. onDestroy releases mCore and
 * clears it, and the reader view checks for this before moving between pages.
 */
package com.dordero.app.view.fragments;

import android.net.Uri;
import android.util.Log;
import android.widget.RelativeLayout;

import com.artifex.mupdfdemo.AsyncTask;
import com.artifex.mupdfdemo.MuPDFCore;
import com.artifex.mupdfdemo.MuPDFPageAdapter;
import com.artifex.mupdfdemo.MuPDFReaderView;
import com.dordero.orbitframework.R;
import com.dordero.orbitframework.modules.downloader.Downloader;
import com.dordero.orbitframework.toolkit.BaseTool;
import com.dordero.orbitframework.toolkit.FileTool;
import com.dordero.orbitframework.toolkit.OKHttpTool;
import com.dordero.orbitframework.toolkit.SentryTool;
import com.dordero.orbitframework.toolkit.ThreadPoolTool;
import com.dordero.orbitframework.view.BaseFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Response;

public class PDFPageFragment extends BaseFragment {

    /**
     * Taken from mExtra in initView, and stays null unless the extra is a String.
     */
    protected String mUrl;
    protected Downloader mDownloader;

    protected RelativeLayout mContent;
    protected MuPDFCore mCore;
    protected MuPDFReaderView mDocView;

    @Override
    protected void bindView() {
        mContent = (RelativeLayout) mRoot.findViewById(R.id.content);
    }

    @Override
    protected void initView() {

        if (mExtra != null && mExtra instanceof String) {
            mUrl = (String) mExtra;
        }


        mDownloader = Downloader.getInstance();

        // The same URL always hashes to the same target file, so a PDF downloaded once is opened
        // from disk the next time.
        final String id = BaseTool.getHashString(mUrl);

        if (mDownloader.getTargetFile(id).exists()) {
            String path = mDownloader.getTargetFile(id).getAbsolutePath();
            initCore(path);
        } else {
            AsyncTask<Void, Void, String> okHttpTask = new AsyncTask<Void, Void, String>() {
                @Override
                protected String doInBackground(Void... voids) {
                    return downloadFile(mUrl);
                }

                @Override
                protected void onPostExecute(String targetPath) {
                    // A null path means the download failed. The view then stays empty, as it
                    // does once the user has left the page.
                    if (targetPath != null && isAdded()) {
                        initCore(targetPath);
                    }
                }
            };
            okHttpTask.executeOnExecutor(ThreadPoolTool.getInstance().getDefaultExecutor());
        }

    }

    protected void initCore(String targetPath) {
        // Percent-escapes in the path are decoded before MuPDF opens it.
        mCore = openFile(Uri.decode(targetPath));

        // A document with zero pages is treated like one that failed to open. After this, mCore is
        // either null or has pages.
        if (mCore != null && mCore.countPages() == 0) {
            mCore = null;
        }

        if (mCore == null || mCore.countPages() == 0
                || mCore.countPages() == -1) {
            Log.e("debug", "Document Not Opening");
        }

        if (mCore != null) {
            // onMoveToChild returns early once mCore is null, as it is after onDestroy.
            mDocView = new MuPDFReaderView(getActivity()) {
                @Override
                protected void onMoveToChild(int i) {
                    if (mCore == null)
                        return;
                    super.onMoveToChild(i);
                }

                @Override
                protected void onTapMainDocArea() {
                    Log.w("debug", "on click");
                }

                @Override
                protected void onDocMotion() {

                }
            };
            mDocView.setAdapter(new MuPDFPageAdapter(getActivity(), mCore));
            mDocView.setMode(MuPDFReaderView.Mode.Viewing);
            mContent.addView(mDocView);
        }
    }


    /**
     * Sets the field and returns it, or returns null if the MuPDF constructor throws any
     * exception. initCore then assigns the return value to mCore.
     */
    private MuPDFCore openFile(String path) {
        try {
            mCore = new MuPDFCore(mContext, path);
        } catch (Exception e) {
            return null;
        }
        return mCore;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.pdf_preview_fragment;
    }

    @Override
    protected void bindListener() {

    }

    public String downloadFile(String url) {
        Log.w("debug_pdf", "file downloadFile : " + url);
        try {
            Response response = OKHttpTool.getInstance().downloadSync(url);
            final String fileName = BaseTool.getHashString(url);
            // Only a successful response is read; any other status falls through to return null.
            if (response.isSuccessful()) {
                InputStream is = null;
                // Copies the body into a temporary file in 2048-byte chunks and counts the bytes.
                // For example, a declared length of 5000 is read as 2048 + 2048 + 904, so current
                // equals total and the file is moved.
                byte[] buf = new byte[2048];
                int len = 0;
                FileOutputStream fos = null;
                try {
                    long total = response.body().contentLength();
                    long current = 0;
                    is = response.body().byteStream();
                    File file = mDownloader.createTmpFile(fileName);
                    fos = new FileOutputStream(file);
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                        current += len;
                    }
                    fos.flush();

                    // The file is moved only if the bytes read equal the declared content length,
                    // or the server declared none (-1). Otherwise the method falls through and
                    // returns null.
                    if (total == -1 || total == current) {
                        // The target path is returned only when the copy-and-delete reports
                        // success; false falls through to null.
                        if (FileTool.copyFileAndDeleteSource(file, Downloader.getInstance().getTargetFile(fileName))) {
                            Log.w("debug_pdf", "重命名文件成功");
                            if (Downloader.getInstance().getTargetFile(fileName).exists()) {
                                Log.w("debug_pdf", "当前文件存在");
                            }
                            return Downloader.getInstance().getTargetFile(fileName).getAbsolutePath();
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    SentryTool.uploadErrorMessage(e);
                } finally {
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                            SentryTool.uploadErrorMessage(e);
                        }
                    }

                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                            SentryTool.uploadErrorMessage(e);
                        }
                    }

                    // The response is closed last, after both streams.
                    if (response != null) {
                        response.close();
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            SentryTool.uploadErrorMessage(e);
        }

        return null;
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.w("debug_pdf", "onPause===" + mUrl);
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.w("debug_pdf", "onStop===" + mUrl);
    }

    public void recycle() {

    }

    @Override
    public void onDestroy() {
        // Releases the MuPDF core and sets mCore to null, so the reader view's onMoveToChild check
        // stops further page moves.
        Log.w("debug_pdf", "onDestroy===" + mUrl);

        if (mCore != null)
            mCore.onDestroy();
        mCore = null;
        super.onDestroy();
    }
}
