/*
 * Runs a text search over every page of a MuPDF document on a background AsyncTask while a
 * progress dialog shows. go() cancels any earlier search, and each page with at least one hit
 * becomes a SearchTaskResult. On the UI thread the dialog is dismissed, and a non-empty list goes
 * to the subclass's onTextFound; otherwise a no-results alert appears. stop() can be called at any
 * time to cancel the search and dismiss the dialog.
 */
package com.dordero.app.beans;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Handler;

import com.artifex.mupdfdemo.MuPDFCore;
import com.artifex.mupdfdemo.SearchTaskResult;
import com.dordero.orbitframework.R;
import com.dordero.orbitframework.toolkit.ResourceTool;

import java.util.ArrayList;
import java.util.List;

public abstract class SearchPDFTask {
    private final Handler mHandler;
    private final Context mContext;
    private final MuPDFCore mCore;
    private ProgressDialog mProgressDialog;
    private final AlertDialog.Builder mAlertBuilder;
    private AsyncTask<Void,Integer,List<SearchTaskResult>> mSearchTask;
    private static final int SEARCH_PROGRESS_DELAY = 200;


    public SearchPDFTask(Context context, MuPDFCore core)
    {
        mContext = context;
        mCore = core;
        // The no-argument Handler binds to the calling thread's Looper, so the constructor must
        // run on a thread that has one, normally the UI thread.
        mHandler = new Handler();
        mAlertBuilder = new AlertDialog.Builder(context);
    }
    protected abstract void onTextFound(List<SearchTaskResult> result);

    public void stop()
    {
        if(mSearchTask!=null)
        {
            // A cancelled AsyncTask skips onPostExecute, so the dialog is dismissed here instead
            // of by the task.
            mSearchTask.cancel(true);
            mSearchTask = null;
            if(mProgressDialog!=null && mProgressDialog.isShowing())
                mProgressDialog.dismiss();
        }
    }

    public void go(final String text)
    {
        if(mCore == null)
            return;
        // Cancelling first keeps one search, and one progress dialog, active at a time.
        stop();
        mProgressDialog = new ProgressDialog(mContext);
        mProgressDialog.setMessage(ResourceTool.getString(R.string.WAITING));
        mProgressDialog.show();
        mSearchTask = new AsyncTask<Void, Integer, List<SearchTaskResult>>() {


            @Override
            protected List<SearchTaskResult> doInBackground(Void... params) {
                List<SearchTaskResult> searchResults = new ArrayList<>();
                // Page indexes are zero-based: hits on pages 1 and 3 of a five-page document yield
                // two results, in page order.
                for(int i = 0; i<mCore.countPages(); i++)
                {
                    RectF[] hits = mCore.searchPage(i,text);
                    if(hits!=null && hits.length>0)
                    {
                        SearchTaskResult result = new SearchTaskResult(text,i,hits);
                        searchResults.add(result);
                    }
                }
                return searchResults;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected void onCancelled() {
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
            }
            @Override
            protected void onPostExecute(List<SearchTaskResult> result) {
                if(mProgressDialog!=null && mProgressDialog.isShowing())
                    mProgressDialog.dismiss();
                if(result!=null && result.size()>0)
                {
                    SearchPDFTask.this.onTextFound(result);
                }
                else
                {
                    // The shared builder is reconfigured on each empty search; setTitle overwrites
                    // the previous title.
                    mAlertBuilder.setTitle(R.string.SEARCH_NO_RESULTS);
                    AlertDialog alert = mAlertBuilder.create();
                    alert.setButton(AlertDialog.BUTTON_POSITIVE, mContext.getString(R.string.OK),
                            (DialogInterface.OnClickListener) null);
                    alert.show();
                }
            }

        };

        mSearchTask.execute();

    }
}
