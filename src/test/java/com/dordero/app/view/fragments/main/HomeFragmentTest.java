/*
 * Checks the Home module of MainActivity against the test server's seeded data. The header shows
 * the tenant name and per-kind counts taken from the server's own records. Each card list
 * (products, downloads, articles, feedback, collections) opens the matching screen when a row's
 * body is tapped. The helpers wait for a list to fill, scroll a row into place before tapping it,
 * and find a row by the id of its bound item. The last tests edit the server data before sign-in
 * to see how Home reacts.
 */
package com.dordero.app.view.fragments.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dordero.app.ReaderTestCase;
import com.dordero.app.beans.Products;
import com.dordero.app.view.activities.DocumentActivity;
import com.dordero.app.view.activities.HomeTraceActivity;
import com.dordero.app.view.activities.MainActivity;
import com.dordero.app.view.activities.PDFReaderActivity;
import com.dordero.app.view.activities.WebBrowseActivity;
import com.dordero.orbitframework.R;
import com.dordero.orbitframework.model.IMAsset;
import com.dordero.orbitframework.toolkit.ResourceTool;
import com.dordero.orbitframework.widget.recyclerview.MultiItemTypeAdapter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * Home: the team's newest content, and each card and "more" opening its screen.
 */
public class HomeFragmentTest extends ReaderTestCase {
    /**
     * Seeded ids. ACME must match the tenantId field that ownedByAcme compares against.
     */
    private static final String ACME = "5f0000000000000000000a01";
    private static final String ORBIT_X1 = "5f0000000000000000000f01";
    private static final String LAUNCH_ARTICLE = "5f0000000000000000001101";

    /**
     * The Home list with this id, once it holds something.
     */
    private static RecyclerView list(MainActivity main, int id) throws Exception {
        // Polls until the adapter holds at least one row; the id picks which Home list to use.
        final RecyclerView list = (RecyclerView) main.findViewById(id);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getItemCount() > 0;
            }
        });
        return list;
    }

    private static void tap(RecyclerView list, int position) {
        // Scrolling first gets a view holder bound for the position, since
        // findViewHolderForAdapterPosition returns null for a row that isn't laid out.
        list.scrollToPosition(position);
        idle();
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.body).performClick();
        idle();
    }

    private static int productPosition(RecyclerView list, String id) {
        // Treats every item as a Products and returns the first match's position; when nothing
        // matches, the test fails.
        List datas = ((MultiItemTypeAdapter) list.getAdapter()).getDatas();
        for (int i = 0; i < datas.size(); i++) {
            if (id.equals(((Products) datas.get(i))._id)) {
                return i;
            }
        }
        throw new AssertionError("no product " + id);
    }

    /**
     * Counts the records of the named server collection whose tenantId equals ACME; records
     * without a tenantId are not counted.
     */
    private static int ownedByAcme(String name) throws Exception {
        JSONArray all = server.data().getJSONArray(name);
        int count = 0;
        for (int i = 0; i < all.length(); i++) {
            if (ACME.equals(all.getJSONObject(i).optString("tenantId"))) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void homeShowsTheTeamAndItsNewestContent() throws Exception {
        final MainActivity main = startSignedIn();
        // The expected labels are the HOME_* format strings filled with counts from the server
        // data, so added seed records don't need the test changed.
        final String products = String.format(ResourceTool.getString(R.string.HOME_PRODUCTS), ownedByAcme("products"));
        final String files = String.format(ResourceTool.getString(R.string.HOME_FILES), ownedByAcme("assets"));
        final String articles = String.format(ResourceTool.getString(R.string.HOME_ARTICLES), ownedByAcme("articles"));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shows(main, "Acme Medical") && shows(main, products) && shows(main, files)
                        && shows(main, articles) && shows(main, "For Dr. Wang");
            }
        });
        // The feedback list is expected to hold exactly three entries.
        assertEquals(3, list(main, R.id.recycle_tacking).getAdapter().getItemCount());
    }

    @Test
    public void productCardOpensTheProductPage() throws Exception {
        MainActivity main = startSignedIn();
        RecyclerView products = list(main, R.id.recycle_product);
        tap(products, productPosition(products, ORBIT_X1));
        Intent intent = started(WebBrowseActivity.class);
        // The URL must end with the tenant path, the product's id and the via=native_home query.
        assertTrue(intent.getStringExtra("url"), intent.getStringExtra("url")
                .endsWith("/t/acme/#!/product/" + ORBIT_X1 + "?via=native_home"));
    }

    @Test
    public void fileCardOpensTheFile() throws Exception {
        MainActivity main = startSignedIn();
        RecyclerView files = list(main, R.id.recycle_downloads);
        List datas = ((MultiItemTypeAdapter) files.getAdapter()).getDatas();
        // Unlike productPosition, this keeps the last match. It leaves -1 when the brochure is
        // missing, which makes tap throw.
        int position = -1;
        for (int i = 0; i < datas.size(); i++) {
            if (BROCHURE.equals(((IMAsset) datas.get(i)).getUuid())) {
                position = i;
            }
        }
        tap(files, position);
        assertEquals(BROCHURE, started(PDFReaderActivity.class).getStringExtra("assetId"));
    }

    @Test
    public void articleCardOpensTheArticle() throws Exception {
        MainActivity main = startSignedIn();
        RecyclerView articles = list(main, R.id.recycle_articles);
        tap(articles, 0);
        assertTrue(started(WebBrowseActivity.class).getStringExtra("url").contains("/#!/article/"));
    }

    @Test
    public void feedbackCardOpensTheShare() throws Exception {
        MainActivity main = startSignedIn();
        tap(list(main, R.id.recycle_tacking), 0);
        assertTrue(started(HomeTraceActivity.class).getStringExtra("showcase").contains("Orbit X1 documents"));
    }

    @Test
    public void collectionCardOpensTheCollection() throws Exception {
        MainActivity main = startSignedIn();
        tap(list(main, R.id.recycle_documents), 0);
        DocumentActivity document = next(DocumentActivity.class);
        assertTrue(shows(document, "For Dr. Wang"));
    }

    @Test
    public void aCollectionPageRebuiltAfterAnotherOpenedKeepsItsOwn() throws Exception {
        // Appends a copy of the first collection with a new id and name, so Home lists two
        // collections that differ only in id and name.
        JSONArray collections = server.data().getJSONArray("collections");
        collections.put(new JSONObject(collections.getJSONObject(0).toString())
                .put("_id", "0f1e2d3c4b5a69788796a5b4c3d2e1f1").put("name", "Trade fair"));
        MainActivity main = startSignedIn();
        final RecyclerView documents = list(main, R.id.recycle_documents);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return documents.getAdapter().getItemCount() == 2;
            }
        });
        tap(documents, 0);
        DocumentActivity first = next(DocumentActivity.class);
        // The list order isn't fixed, so the test records whichever name the first page shows.
        String name = shows(first, "Trade fair") ? "Trade fair" : "For Dr. Wang";
        tap(documents, 1);
        // The second page must not show that name, and a page rebuilt from the first page's saved
        // intent must still show it.
        assertFalse(shows(next(DocumentActivity.class), name));
        assertTrue(shows(Robolectric.buildActivity(DocumentActivity.class, first.getIntent()).setup().get(), name));
    }

    @Test
    public void moreShortcutsOpenTheirLists() throws Exception {
        MainActivity main = startSignedIn();
        // product_more opens a web page, while document_more and trace_more switch MainActivity's
        // module in place.
        click(main, R.id.product_more);
        assertTrue(started(WebBrowseActivity.class).getStringExtra("url").endsWith("/t/acme/#!/products?via=native_home"));
        click(main, R.id.document_more);
        assertEquals("Document", main.getCurrentModuleName());
        assertEquals(View.VISIBLE, main.findViewById(R.id.document_page).getVisibility());
        click(main, R.id.trace_more);
        assertEquals("Trace", main.getCurrentModuleName());
    }

    @Test
    public void aFreeUsersHomeHasNoShareActivity() throws Exception {
        // Sets alice's groups to [3] before sign-in. The trace areas must then be gone while the
        // collection list stays.
        JSONArray members = server.data().getJSONArray("members");
        for (int i = 0; i < members.length(); i++) {
            if (ALICE.equals(members.getJSONObject(i).optString("email"))) {
                members.getJSONObject(i).put("groups", new JSONArray().put(3));
            }
        }
        MainActivity main = startSignedIn();
        assertEquals(View.GONE, main.findViewById(R.id.trace_more_layout).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.trace_list_layout).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.collection_list_layout).getVisibility());
    }
}
