/*
 * Shows a PDF with MuPDF, using the file path, title and asset details from the launching intent.
 * One MuPDFCore is opened and shared by three parts: the paging view, a horizontal strip of page
 * thumbnails and a vertical list of search hits. initView reads the extras and calls initCore,
 * which builds the core, the paging view and the search task; only after that are both adapters
 * made with the same core. Page moves reach onMoveToChild, which updates the thumbnail highlight
 * and logs a per-page stat. Search text goes from the SearchView through SearchPDFTask into
 * mSearchData, and tapping a hit sets the shared SearchTaskResult and jumps to its page.
 */
package com.dordero.app.view.activities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.artifex.mupdfdemo.MuPDFCore;
import com.artifex.mupdfdemo.MuPDFPageAdapter;
import com.artifex.mupdfdemo.MuPDFReaderView;
import com.artifex.mupdfdemo.SearchTaskResult;
import com.dordero.app.beans.SearchPDFTask;
import com.dordero.app.utility.Utils;
import com.dordero.app.view.activities.guide.GuidePdfReaderActivity;
import com.dordero.app.view.adapters.PDFPreviewListAdpater;
import com.dordero.app.view.adapters.PDFSearchListAdapter;
import com.dordero.orbitframework.R;
import com.dordero.orbitframework.model.IMAsset;
import com.dordero.orbitframework.model.IMCollectionItem;
import com.dordero.orbitframework.modules.stat.StatsParamGen;
import com.dordero.orbitframework.toolkit.AppInfoTool;
import com.dordero.orbitframework.toolkit.SentryTool;
import com.dordero.orbitframework.view.BaseActivity;
import com.dordero.orbitframework.widget.recyclerview.SmartRecycleView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PDFReaderActivity extends BaseActivity {

    /**
     * Starts as the "path" extra; openFile then overwrites it with only the part after the last
     * slash.
     */
    protected String mFilePath;
    /**
     * Null when the file fails to open or has zero pages; in that case no paging view is built.
     */
    protected MuPDFCore mCore;
    protected String mTitle;
    protected Toolbar mToolBar;
    protected RelativeLayout mContentLayout;
    protected SearchView mSearchView;
    /**
     * Only created when mCore is non-null, which is why later code checks it for null.
     */
    protected MuPDFReaderView mDocView;
    /**
     * JSON text of the asset, parsed anew by each menu action that needs it.
     */
    private String mAssetStr;
    private SmartRecycleView mPreviewView;
    private SmartRecycleView mSearchList;
    private PDFPreviewListAdpater mPreviewListAdapter;
    /**
     * Page last reported by onMoveToChild, 0-based; it is used to clear the old thumbnail's
     * highlight, and plus one as the page number in stats.
     */
    private int mOldPosition = 0;
    /**
     * Page to open at, applied 500 ms after initView; 0 means no jump is made.
     */
    private int mStartPos;
    protected LinearLayout mContent;
    protected SearchPDFTask mSearchPdfTask;
    private PDFSearchListAdapter mSearchAdapter;


    /**
     * Current search hits; indices here match rows in the search list. A successful search
     * replaces the whole list, and resume, close or a changed query clears it.
     */
    private List<SearchTaskResult> mSearchData = new ArrayList<>();
    /**
     * Set when a hit is tapped and cleared when search closes; while it is set, moving to a page
     * selects the first hit on that page.
     */
    private boolean isSearchMode = false;
    private boolean mIsShareable;
    /**
     * When the current page came into view; reset on each page move so each viewed_by_page stat
     * covers one page.
     */
    private long mPageStartTime;
    private String mAssetId;
    /**
     * When the reader opened; used for the whole-file view stat in onDestroy.
     */
    private long mStartTime;

    @Override
    protected void bindView() {
        mToolBar = (Toolbar) findViewById(R.id.toolbar);
        mPreviewView = (SmartRecycleView) findViewById(R.id.preview_list);
        mSearchList = (SmartRecycleView) findViewById(R.id.search_list);
        mContent = (LinearLayout) findViewById(R.id.root);


    }

    @Override
    protected void initView() {

        mStartPos = getIntent().getIntExtra("startpos", 0);
        mAssetStr = getIntent().getStringExtra("asset");
        mTitle = getIntent().getStringExtra("title");
        mFilePath = getIntent().getStringExtra("path");
        mAssetId = getIntent().getStringExtra("assetId");
        // Defaults to true, so the share and other menu items show unless the launcher passes
        // false.
        mIsShareable = getIntent().getBooleanExtra("shareable", true);
        setSupportActionBar(mToolBar);
        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        if (mToolBar != null) {
            mToolBar.setBackgroundColor(AppInfoTool.getViColor());
            if (mTitle != null) {
                ab.setTitle(mTitle);
            }
        }


        // Must run before the adapters are built, because both take mCore and their bitmap
        // delegates read it.
        initCore();
        mPreviewListAdapter = new PDFPreviewListAdpater(this, mCore);
        mPreviewListAdapter.setActivity(this);
        mPreviewListAdapter.setBitmapDelegate(new PDFPreviewListAdpater.IBitmapGetterDelegate() {
            @Override
            public Bitmap getBitmap(int pos) {
                // The thumbnail keeps the page's aspect ratio: the width comes from the dimension
                // and the height scales with it. For example, a 200 px width on a 600x800 page
                // gives h = 200*800/600 = 266 after truncation, and the whole page is drawn into
                // that w by h bitmap.
                PointF size = mCore.getPageSize(pos);
                int w = getResources().getDimensionPixelSize(R.dimen.thumbnail_default_width);
                int h = (int) (w * size.y / size.x);
                Bitmap b = mCore.drawPage(pos, w, h, 0, 0, w, h);
                return b;
            }
        });
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mPreviewView.setLayoutManager(linearLayoutManager);
        mPreviewView.setAdapter(mPreviewListAdapter);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mSearchList.setLayoutManager(layoutManager);
        // Leaves a 2 px gap under each search hit.
        mSearchList.addItemDecoration(new SpacesItemDecoration(2));
        mSearchAdapter = new PDFSearchListAdapter(this, mCore, mSearchData);
        mSearchAdapter.setActivity(this);
        mSearchAdapter.setBitmapDelegate(new PDFSearchListAdapter.IBitmapGetterDelegate() {
            @Override
            public Bitmap getBitmap(int pos) {
                // Uses the same sizing as the preview thumbnails, so search rows and the strip
                // render pages alike.
                PointF size = mCore.getPageSize(pos);
                int w = getResources().getDimensionPixelSize(R.dimen.thumbnail_default_width);
                int h = (int) (w * size.y / size.x);
                Bitmap b = mCore.drawPage(pos, w, h, 0, 0, w, h);
                return b;
            }
        });
        mSearchList.setAdapter(mSearchAdapter);
        sendShowGuideMessage();

        // Both clocks start together: mStartTime measures the whole session, and mPageStartTime is
        // restarted at every page move.
        mStartTime = System.currentTimeMillis();
        mPageStartTime = System.currentTimeMillis();
        // The strip is shown and the start page applied after a 500 ms delay. The jump is skipped
        // for page 0, or when no paging view exists because the file did not open.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mPreviewView.setVisibility(View.VISIBLE);
                if (mStartPos != 0 && mDocView != null) {
                    mDocView.setDisplayedViewIndex(mStartPos);
                }
            }
        }, 500);


    }


    protected void initCore() {
        mContentLayout = (RelativeLayout) this.findViewById(R.id.content);

        // Uri.decode turns percent escapes in the extra back into plain characters. openFile also
        // assigns mCore itself.
        mCore = openFile(Uri.decode(mFilePath));
        // A document that opens but has no pages is released and then handled like one that failed
        // to open.
        if (mCore != null && mCore.countPages() == 0) {
            mCore.onDestroy();
            mCore = null;
        }
        if (mCore == null || mCore.countPages() == 0 || mCore.countPages() == -1) {
            Log.e("debug", "Document Not Opening");
        }

        if (mCore != null) {
            mDocView = new MuPDFReaderView(this) {


                @Override
                protected void onMoveToChild(final int i) {
                    // onDestroy sets mCore to null, so a move callback that arrives late stops
                    // here.
                    if (mCore == null)
                        return;
                    super.onMoveToChild(i);
                    // In search mode, landing on a page that has a hit selects that page's first
                    // hit, and resetupChildren is called so the page views pick up the new
                    // selection.
                    if (isSearchMode) {
                        int num = getIndexOfPageNum(i);
                        if(num != -1) {
                            SearchTaskResult.set(mSearchData.get(num));
                            mDocView.resetupChildren();
                        }
                    }
                    Log.w("debug", "move to next");
                    // The stat is for the page being left: mOldPosition still holds it, and +1
                    // makes it 1-based. For example, leaving index 2 logs page 3 with the time
                    // since mPageStartTime.
                    StatsParamGen.getInstance().localizeStatsParam("asset", "viewed_by_page", mAssetId, StatsParamGen.StatsValueFactory.createPdfPageValue(mTitle, mOldPosition + 1, mPageStartTime));
                    mPageStartTime = System.currentTimeMillis();
                    // The old thumbnail is redrawn only when the page really changed; updateState
                    // then marks the new one.
                    if (mOldPosition != i) {
                        mPreviewListAdapter.notifyItemChanged(mOldPosition);
                    }

                    mOldPosition = i;
                    mPreviewListAdapter.updateState(i);
                    // The strip scrolls 200 ms later so that page i's thumbnail comes into view.
                    mPreviewView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mPreviewView.smoothScrollToPosition(i);
                        }
                    }, 200);

                }

                @Override
                protected void onTapMainDocArea() {
                    Log.w("debug", "on click");
                    // If the toolbar is hidden or the strip is visible, a tap toggles the chrome:
                    // a visible strip is hidden along with the action bar and the status bar goes
                    // fullscreen, otherwise all of them are shown again. If the toolbar shows but
                    // the strip does not, only the action bar and status bar are hidden.
                    if (!mToolBar.isShown() || mPreviewView.getVisibility() == View.VISIBLE) {
                        if (mPreviewView.getVisibility() == View.VISIBLE) {
                            mPreviewView.setVisibility(View.INVISIBLE);
                            if (getSupportActionBar() != null) {
                                getSupportActionBar().hide();
                            }

                            int uiOptions =  View.SYSTEM_UI_FLAG_FULLSCREEN;
                            mContent.setSystemUiVisibility(uiOptions);


                        } else {
                            mPreviewView.setVisibility(View.VISIBLE);
                            if (getSupportActionBar() != null) {
                                getSupportActionBar().show();
                            }
                            mContent.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                        }
                    } else {
                        if (getSupportActionBar() != null) {
                            getSupportActionBar().hide();
                        }
                        int uiOptions =  View.SYSTEM_UI_FLAG_FULLSCREEN;
                        mContent.setSystemUiVisibility(uiOptions);
                    }
                }

                @Override
                protected void onDocMotion() {
                }


            };
            mDocView.setAdapter(new MuPDFPageAdapter(this, mCore));
            // An alpha of 0xB3 (179 of 255) gives roughly 70% opaque black behind the pages.
            mDocView.setBackgroundColor(Color.argb(0xB3, 0, 0, 0));
            mContentLayout.addView(mDocView);
        }


        mSearchPdfTask = new SearchPDFTask(this, mCore) {
            @Override
            protected void onTextFound(List<SearchTaskResult> result) {
                if (result != null) {
                    for (int i = 0; i < result.size(); i++) {
                        SearchTaskResult result1 = result.get(i);

                    }
                    // A null or empty result leaves the old list and its visibility as they were.
                    // A non-empty one replaces mSearchData outright, so later clear() calls act on
                    // the task's own list.
                    if (result.size() > 0) {
                        mSearchData = result;
                        mSearchAdapter.setData(mSearchData);
                        mSearchAdapter.notifyDataSetChanged();
                        mSearchList.setVisibility(View.VISIBLE);
                    }


                }

            }
        };


    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume drops the selected hit and empties the hit list, so search state does not
        // carry over when the screen is left and reopened.
        SearchTaskResult.set(null);
        if (mSearchData != null) {
            mSearchData.clear();
            if (mSearchAdapter != null) {
                mSearchAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mSearchPdfTask != null) {
            // Stops any running search while the screen is paused.
            mSearchPdfTask.stop();
        }
    }

    private MuPDFCore openFile(String path) {
        // Keeps only the file name: "/a/b/doc.pdf" gives "doc.pdf", and a path with no slash is
        // kept whole. The full path is still the one that gets opened.
        int lastSlashPos = path.lastIndexOf('/');
        mFilePath = new String(lastSlashPos == -1
                ? path
                : path.substring(lastSlashPos + 1));
        MuPDFCore core = null;
        // Any exception while opening gives a null result, which initCore treats as no document.
        try {
            mCore = new MuPDFCore(this, path);
            core = mCore;
        } catch (Exception e) {

        }
        return core;
    }

    @Override
    public void onDestroy() {
        // The core is released before the final stats are logged; those stats use only the title,
        // the timestamps and mOldPosition. The last viewed_by_page entry covers the page still on
        // screen.
        if (mCore != null)
            mCore.onDestroy();
        mCore = null;
        super.onDestroy();
        StatsParamGen.getInstance().localizeStatsParam("asset", "view", mAssetId, StatsParamGen.StatsValueFactory.createFilesViewValue(mTitle, mStartTime));
        StatsParamGen.getInstance().localizeStatsParam("asset", "viewed_by_page", mAssetId, StatsParamGen.StatsValueFactory.createPdfPageValue(mTitle, mOldPosition + 1, mPageStartTime));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.pdf_reader_activity;
    }

    @Override
    protected void bindListener() {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.pdf_reader_menu, menu);
        MenuItem share = menu.findItem(R.id.share);
        // share and other are shown only when mIsShareable is true.
        if (share != null) {
            if (mIsShareable) {
                share.setVisible(true);
            } else {
                share.setVisible(false);
            }
        }

        MenuItem other = menu.findItem(R.id.other);
        if (other != null) {
            if (mIsShareable) {
                other.setVisible(true);
            } else {
                other.setVisible(false);
            }
        }
        MenuItem menuItem = menu.findItem(R.id.search);
        // The search item's action view must be a SearchView, because all search listeners hang
        // off it.
        mSearchView = (SearchView) MenuItemCompat.getActionView(menuItem);
        mSearchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Closing search leaves search mode, clears the selected hit and the list, and
                // redraws the pages with no marks.
                isSearchMode = false;
                SearchTaskResult.set(null);
                mSearchData.clear();
                mSearchAdapter.setData(mSearchData);
                mSearchAdapter.notifyDataSetChanged();
                if (mDocView != null) {
                    mDocView.resetupChildren();
                }
                mSearchList.setVisibility(View.GONE);
                return false;
            }
        });
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // A search runs only when the query is submitted; returning false lets the
                // SearchView do its default handling.
                mSearchPdfTask.go(query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Changing the text away from the selected hit's txt drops the selection and the
                // hits but keeps the list visible; empty text also hides the list.
                if (SearchTaskResult.get() != null && !newText.equals(SearchTaskResult.get().txt)) {
                    SearchTaskResult.set(null);
                    mSearchData.clear();
                    mSearchAdapter.setData(mSearchData);
                    mSearchAdapter.notifyDataSetChanged();
                    if (mDocView != null) {
                        mDocView.resetupChildren();
                    }
                }
                if ("".equals(newText)) {
                    SearchTaskResult.set(null);
                    mSearchData.clear();
                    mSearchAdapter.setData(mSearchData);
                    mSearchAdapter.notifyDataSetChanged();
                    if (mDocView != null) {
                        mDocView.resetupChildren();
                    }
                    mSearchList.setVisibility(View.GONE);
                }
                return false;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.share) {
            try {
                // The asset is parsed from mAssetStr on every tap. A JSON error is reported
                // through SentryTool and the action is skipped.
                ShareActivity.share(this, IMCollectionItem.createFromAsset(new IMAsset(new JSONObject(mAssetStr))));
            } catch (JSONException e) {
                e.printStackTrace();
                SentryTool.uploadErrorMessage(e);
            }
        } else if (item.getItemId() == R.id.add) {
            // Parses and handles errors the same way as share.
            try {
                AddToCollectionActivity.add(this, IMCollectionItem.createFromAsset(new IMAsset(new JSONObject(mAssetStr))));
            } catch (JSONException e) {
                e.printStackTrace();
                SentryTool.uploadErrorMessage(e);
            }
        } else if (item.getItemId() == R.id.other) {
            try {
                Utils.openWithOthers(new IMAsset(new JSONObject(mAssetStr)));
            } catch (JSONException e) {
                e.printStackTrace();
                SentryTool.uploadErrorMessage(e);
            }
        } else if (item.getItemId() == android.R.id.home) {
            // Home (up) closes the reader, and the call still falls through to super.
            this.finish();
        }
        return super.onOptionsItemSelected(item);
    }

    public void previewItemClick(int position) {
        // position is a page index, matching the pos the preview delegate renders.
        mDocView.setDisplayedViewIndex(position);
    }

    public void searchItemClick(int position) {
        // position indexes mSearchData, not a page; the hit's pageNumber gives the page. Search
        // mode is turned on so later page moves keep selecting hits.
        isSearchMode = true;
        hideKeyboard();
        SearchTaskResult.set(mSearchData.get(position));
        mDocView.setDisplayedViewIndex(mSearchData.get(position).pageNumber);
        mDocView.resetupChildren();
        mSearchList.setVisibility(View.GONE);
    }

    private void hideKeyboard() {
        // Uses mSearchView's window token, so it relies on onCreateOptionsMenu having run.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(mSearchView.getWindowToken(), 0);
        }
    }

    @Override
    protected Class<?> getShowGuideClass() {
        return GuidePdfReaderActivity.class;
    }

    @Override
    protected boolean isSupportLandScape() {
        return true;
    }

    // index of the first search result on the given page, or -1
    public int getIndexOfPageNum(int page){
        // Returns the first match in list order. For example, with hits on pages [1, 3, 3], page 3
        // gives 1 and page 2 gives -1.
        if(mSearchData == null || mSearchData.size() == 0)return -1;
        for(int i=0;i<mSearchData.size();i++){
            SearchTaskResult s = mSearchData.get(i);
            if(page == s.pageNumber)return i;
        }
        return -1;
    }

    /**
     * Adds a fixed gap under every item and no other offsets.
     */
    class SpacesItemDecoration extends RecyclerView.ItemDecoration {


        private int space;

        public SpacesItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

           outRect.bottom = space;

        }
    }
}
