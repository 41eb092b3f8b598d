/*
 * Hosts a CollectionContentFragment for one collection chosen by uuid. The page is started from
 * the main activity that ContextDelegate holds.
 */
package com.dordero.app.view.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.dordero.app.application.ContextDelegate;
import com.dordero.app.view.fragments.sub.CollectionContentFragment;
import com.dordero.orbitframework.model.IMCollection;
import com.dordero.orbitframework.modules.dataservice.CollectionService;

public class DocumentActivity extends ContainerActivity {

    /**
     * The page finds its collection by the uuid in its intent, so an earlier page that rebuilds
     * its fragment keeps its own.
     */
    public static void open(IMCollection c) {
        Intent intent = new Intent(ContextDelegate.getInstance().getMainActivity().getActivity(), DocumentActivity.class);
        intent.putExtra("collection", c.getUuid());
        ContextDelegate.getInstance().getMainActivity().getActivity().startActivity(intent);

    }
    @Override
    protected Fragment getFragment() {
        CollectionContentFragment fragment = new CollectionContentFragment();
        CollectionService service = new CollectionService();
        // Looks up the collection by the uuid extra and hands the fragment an unmanaged object.
        // The finally block closes the service even if the lookup throws, so the service is not
        // left open.
        try {
            fragment.setExtra(service.getUnManagedObject(service.findById(getIntent().getStringExtra("collection"))));
        } finally {
            service.close();
        }
        Bundle args = new Bundle();
        // Every fragment built here gets via_home set to true.
        args.putBoolean("via_home", true);
        fragment.setArguments(args);

        return fragment;
    }

}
