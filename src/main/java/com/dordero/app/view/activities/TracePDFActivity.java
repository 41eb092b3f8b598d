/*
 * Shows per-page statistics for a PDF asset as a list, one row for each page key found in the
 * "data" extra. initView reads the title, data and asset strings from the launching intent, sets
 * up the toolbar and RecyclerView, and then calls getPageThumbnails. That method fetches the
 * asset's preview list off the main thread. Back on the main thread it fills mThumbnails and then
 * calls initData whatever the outcome of the request. initData turns each page key into a
 * PDFTraceData, attaches the matching thumbnail when one exists, sorts the rows by page and hands
 * them to the adapter.
 */
package com.dordero.app.view.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.dordero.app.beans.PDFTraceData;
import com.dordero.app.view.adapters.DataTracePDFDetailAdapter;
import com.dordero.orbitframework.R;
import com.dordero.orbitframework.cache.OrbitCache;
import com.dordero.orbitframework.model.IMAsset;
import com.dordero.orbitframework.model.OkHttpResponse;
import com.dordero.orbitframework.toolkit.AppInfoTool;
import com.dordero.orbitframework.toolkit.OKHttpTool;
import com.dordero.orbitframework.toolkit.ThreadPoolTool;
import com.dordero.orbitframework.view.BaseActivity;
import com.dordero.orbitframework.widget.recyclerview.DividerItemDecoration;
import com.dordero.orbitframework.widget.recyclerview.SmartRecycleView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TracePDFActivity extends BaseActivity {

    private SmartRecycleView mRecyclerView;
    private DataTracePDFDetailAdapter mPDFAdapter;
    /**
     * Thumbnail URLs indexed by page number minus one. It stays null until a successful preview
     * response is parsed, and a slot stays null when its element had no "small" key.
     */
    private String[] mThumbnails;
    /**
     * Raw JSON object from the "data" extra, keyed by page number; initData parses it only after
     * the thumbnail request has finished.
     */
    private String mData;
    /**
     * Asset JSON string from the "asset" extra. It is parsed for the uuid used in the request and
     * passed unchanged into every row.
     */
    private String mAssetStr;
    protected Toolbar mToolBar;
    
    @Override
    protected void bindView() {
        mToolBar = (Toolbar)findViewById(R.id.toolbar);
        mRecyclerView = (SmartRecycleView)findViewById(R.id.recycler);
    }

    @Override
    protected void initView() {
        // The toolbar has to be installed as the support action bar before getSupportActionBar can
        // return it for the Up button and the title.
        setSupportActionBar(mToolBar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        Intent intent = getIntent();
        String pdfName = intent.getStringExtra("title");
        mData = intent.getStringExtra("data");
        mAssetStr = intent.getStringExtra("asset");
        
        if (mToolBar != null) {
            mToolBar.setBackgroundColor(AppInfoTool.getViColor());
            if (pdfName != null) {
                actionBar.setTitle(pdfName);
            }
        }

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mPDFAdapter = new DataTracePDFDetailAdapter(this);
        mRecyclerView.setAdapter(mPDFAdapter);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this, 1));
        
        // The list stays empty until the preview request finishes and initData runs from
        // onPostExecute.
        getPageThumbnails();
    }
    
    /**
     * The blocking network call runs in doInBackground on the shared executor from ThreadPoolTool,
     * and parsing and list building happen in onPostExecute on the UI thread.
     */
    public void getPageThumbnails(){
        AsyncTask<Void, Void, OkHttpResponse> task = new AsyncTask<Void, Void, OkHttpResponse>(){

            @Override
            protected OkHttpResponse doInBackground(Void... params) {
                OkHttpResponse response = null;
                
                try {
                    // A malformed asset string or a failed request is only logged and leaves
                    // response null, which onPostExecute treats as having no thumbnails.
                    IMAsset asset = new IMAsset(new JSONObject(mAssetStr));
                    String url = OrbitCache.apiBase+"/assets/"+asset.getUuid()+"/preview";
                    response = OKHttpTool.getInstance().getSync(url, true);
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                
                return  response;
            }
            
            @Override
            protected void onPostExecute(OkHttpResponse response) {
                if(response != null){
                    if(response.success){
                        try {
                            JSONArray array = new JSONArray(response.body);
                            // The array is sized to the response, so element i becomes the
                            // thumbnail for page i + 1; for example, a three-element array covers
                            // pages 1 to 3.
                            mThumbnails = new String[array.length()];
                            
                            for(int i =0;i<array.length();i++){
                                JSONObject object = array.getJSONObject(i);
                                if(object.has("small")){
                                    mThumbnails[i] = object.getString("small");
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                
                // Called outside the success checks so the page statistics still appear, without
                // thumbnails, when the request fails or returns bad JSON.
                initData(mData);
            }
        };
        
        task.executeOnExecutor(ThreadPoolTool.getInstance().getDefaultExecutor());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.pdf_trace_activity;
    }

    @Override
    protected void bindListener() {

    }

    /**
     * Each top-level key of objStr is a page number whose value may carry "count" and "duration",
     * and a missing field defaults to 0. A JSONException ends the loop, and the pages read so far
     * are still shown.
     */
    private void initData(String objStr){
        List<PDFTraceData> pdfTraceDataList = new ArrayList<>();

        try {
            JSONObject obj = new JSONObject(objStr);
            Iterator<String> iterator = obj.keys();
            while(iterator.hasNext()){
                String key = iterator.next();
                int pdfCount=0;
                double pdfDuration=0;


                if(obj.getJSONObject(key).has("count")) {
                    pdfCount = obj.getJSONObject(key).getInt("count");
                }

                if(obj.getJSONObject(key).has("duration")) {
                    pdfDuration=obj.getJSONObject(key).getDouble("duration");
                }
                
                // A thumbnail is used only when the page lies in 1..mThumbnails.length. With 3
                // thumbnails, page 3 reads index 2, while page 0 or page 4 gets an empty string.
                if(mThumbnails != null && Integer.valueOf(key) >= 1 && Integer.valueOf(key) <= mThumbnails.length){
                    pdfTraceDataList.add(new PDFTraceData(Integer.valueOf(key), pdfCount, pdfDuration, mAssetStr, mThumbnails[Integer.valueOf(key) -1]));
                }else{
                    pdfTraceDataList.add(new PDFTraceData(Integer.valueOf(key), pdfCount, pdfDuration,mAssetStr,""));
                }
                
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // JSONObject key order is not guaranteed, so rows are sorted by ascending page number
        // before display.
        Collections.sort(pdfTraceDataList,new order());

        mPDFAdapter.refresh(pdfTraceDataList);
        mPDFAdapter.notifyDataSetChanged();
    }
    
    /**
     * Orders rows by ascending page number, returning the difference of the two page values.
     */
    class order implements Comparator<PDFTraceData>{

        @Override
        public int compare(PDFTraceData lhs, PDFTraceData rhs) {
            return lhs.getPage()-rhs.getPage();
        }
        
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // Respond to the action bar's Up/Home button
            case android.R.id.home:

                // Up/Home closes this screen, and the event is still passed on to the superclass
                // afterwards.
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }



}
