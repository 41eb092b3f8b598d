package com.dordero.app.view.activities;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;

import com.artifex.mupdfdemo.MuPDFReaderView;
import com.dordero.app.ReaderTestCase;
import com.dordero.orbitframework.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.concurrent.Callable;

public class PDFPreActivityTest extends ReaderTestCase {

    @Test
    public void eachPageIsFetchedAndShown() throws Exception {
        MainActivity main = startSignedIn();
        ArrayList<String> pages = new ArrayList<>();
        pages.add(asset(BROCHURE).getMetaInfo().url);
        Intent intent = new Intent(main, PDFPreActivity.class).putStringArrayListExtra("data", pages);
        final PDFPreActivity preview = Robolectric.buildActivity(PDFPreActivity.class, intent).setup().get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ViewGroup content = (ViewGroup) preview.findViewById(R.id.content);
                return content != null && content.getChildCount() == 1;
            }
        });
        MuPDFReaderView page = (MuPDFReaderView) ((ViewGroup) preview.findViewById(R.id.content)).getChildAt(0);
        assertTrue(page.getChildCount() == 1);
    }
}
