/*
 * Drives BaseWrapper inside a SmartRecycleView that is measured and laid out, with the test itself
 * acting as loader, more-condition and empty-layout source. Each test queues pages with page().
 * onLoad, posted to the main looper, appends the next queued page to mDatas, calls back and then
 * refreshes. layout() runs the looper and then measures and lays out, so posted loads land and
 * visible rows get bound. mBinds records each bind as position plus name, and mLoads counts load
 * requests.
 */
package com.dordero.orbitframework.widget.recyclerview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextThemeWrapper;
import android.view.View;

import com.dordero.app.model.Contact;
import com.dordero.app.view.viewdelegate.CharacterDelegate;
import com.dordero.orbitframework.R;
import com.dordero.orbitframework.toolkit.IAsyncCallback;
import com.dordero.orbitframework.widget.recyclerview.base.ViewHolder;
import com.dordero.orbitframework.widget.recyclerview.wrapper.BaseWrapper;
import com.dordero.orbitframework.widget.recyclerview.wrapper.IAutoLoadMore;
import com.dordero.orbitframework.widget.recyclerview.wrapper.IGetEmptyLayout;
import com.dordero.orbitframework.widget.recyclerview.wrapper.ILoad;
import com.dordero.orbitframework.widget.recyclerview.wrapper.ILoadCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The list rules of the screens, with the app's CharacterDelegate rows. The loader acts as
 * RecycleViewFragment does: it loads in the background, calls back, then refreshes the wrapper
 * with its own list.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseWrapperTest implements ILoad, IAutoLoadMore, IGetEmptyLayout {

    /**
     * Pages are taken from the front, one per load, and a load with none left throws in remove(0).
     * Each test must therefore queue at least as many pages as the loads it triggers.
     */
    private final List<List<Contact>> mPages = new ArrayList<>();
    private final List<Contact> mDatas = new ArrayList<>();
    private final List<String> mBinds = new ArrayList<>();
    private int mLoads;
    private int mEmptyLayout = -1;
    private RecyclerView mList;
    private BaseWrapper<Contact> mWrapper;

    @Before
    public void setUp() {
        MultiItemTypeAdapter<Contact> adapter = new MultiItemTypeAdapter<>(RuntimeEnvironment.getApplication());
        // The delegate still binds the row as the app does, then records the bind so tests can
        // check which positions were rebound.
        adapter.addItemViewDelegate(new CharacterDelegate() {
            @Override
            public void convert(ViewHolder holder, Contact t, int position) {
                super.convert(holder, t, position);
                mBinds.add(position + t.getName());
            }
        });
        mWrapper = new BaseWrapper<>(adapter, this);
        mWrapper.setEmptyLayoutGetter(this);
        mWrapper.setAutoToLoadMoreCondition(this);
        mList = new SmartRecycleView(new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme));
        mList.setLayoutManager(new LinearLayoutManager(mList.getContext()));
        mList.setAdapter(mWrapper);
    }

    @Override
    public void onLoad(final ILoadCallback callback) {
        mLoads++;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The check below is on the whole accumulated list, so an empty page counts as a
                // failure only while no earlier rows exist.
                mDatas.addAll(mPages.remove(0));
                if (mDatas.size() > 0) {
                    callback.onSuccess();
                } else {
                    callback.onFailure();
                }
                mWrapper.refresh(mDatas);
            }
        });
    }

    @Override
    public void onLoad(ILoadCallback callback, IAsyncCallback asyncCallback) {
    }

    /** Pages of two, as TraceCommonFragment pages by 15: a full last page means more may come. */
    @Override
    public boolean autoLoadMore() {
        // An even count, zero included, means more may come. After "A" and "B" the count is 2, so
        // the footer asks again. After "C" the count is 3, which stops paging.
        return mDatas.size() % 2 == 0;
    }

    @Override
    public int getEmptyLayout() {
        return mEmptyLayout;
    }

    private void page(String... names) {
        List<Contact> page = new ArrayList<>();
        for (String name : names) {
            page.add(new Contact(name, true));
        }
        mPages.add(page);
    }

    private void layout() {
        // Idling first lets loads posted during the previous pass finish before this pass binds
        // rows.
        shadowOf(Looper.getMainLooper()).idle();
        mList.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        mList.layout(0, 0, 480, 800);
    }

    @Test
    public void loadsFirstPageItselfThenPagesWhileMoreCanLoad() {
        page("A", "B");
        page("C");
        // The first layout makes the wrapper request a load itself, which is only posted so far;
        // the one row counted is not yet a data row.
        layout();
        assertEquals(1, mLoads);
        assertEquals(1, mWrapper.getItemCount());

        // Idling runs the posted load: A and B arrive, the even count keeps the footer, and
        // binding it starts the second load.
        layout();
        // A full page: the footer row is bound and asks for the next page.
        assertEquals(Arrays.asList("0A", "1B"), mBinds);
        assertEquals(2, mLoads);

        // The second page brings C, giving three rows with no footer, and the odd count stops
        // further loads, so mLoads stays at 2.
        layout();
        assertEquals(3, mWrapper.getItemCount());
        assertEquals(2, mLoads);
        // The wrapper keeps its own copy of the rows.
        mDatas.clear();
        assertEquals(3, mWrapper.getDatas().size());
    }

    @Test
    public void showsTheEmptyLayoutOfEachLoad() {
        page();
        page();
        page();
        // Each of the three queued empty pages feeds one load in this test: the first through
        // layout, the other two through the direct reloads below.
        mEmptyLayout = R.layout.item_contact;
        layout();
        layout();
        assertNotNull(mList.getChildAt(0).findViewById(R.id.contact_bg));

        // A reload, as pull-to-refresh does it, after which the screen names another layout.
        mEmptyLayout = R.layout.country_item;
        // Calls the loader directly with the wrapper's own callback, as a reload does. The single
        // child shows that the new empty layout replaced the old one.
        onLoad(mWrapper.getLoadCallBack());
        layout();
        assertEquals(1, mList.getChildCount());
        assertNotNull(mList.getChildAt(0).findViewById(R.id.country_code));

        // With -1 no empty layout is shown, and the wrapper then reports no rows at all.
        mEmptyLayout = -1;
        onLoad(mWrapper.getLoadCallBack());
        layout();
        assertEquals(0, mWrapper.getItemCount());
    }

    @Test
    public void removeRebindsTheRowsAfterIt() {
        page("A", "B", "C");
        layout();
        layout();
        // Binds from the initial load are dropped, so only the rebinding caused by remove is
        // checked.
        mBinds.clear();

        // Removing row 0 shifts B and C to positions 0 and 1. The expected binds require both to
        // be rebound with their new positions.
        mWrapper.remove(0);
        layout();
        assertEquals(Arrays.asList("B", "C"), Arrays.asList(mWrapper.getDatas().get(0).getName(), mWrapper.getDatas().get(1).getName()));
        assertEquals(Arrays.asList("0B", "1C"), mBinds);
    }
}
