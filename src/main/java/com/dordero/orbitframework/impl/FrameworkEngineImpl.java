/*
 * Holds services in a HashMap keyed by tag and drives their lifecycle. launch calls onCreate on
 * every RealmService first and then on the rest. shutdown calls onDestroy on every service and
 * empties the map, so a later launch only reaches services added again after it. Among services
 * that are not RealmService, the order follows HashMap iteration, which is unspecified.
 */
package com.dordero.orbitframework.impl;

import com.dordero.orbitframework.core.IFrameworkEngine;
import com.dordero.orbitframework.core.Service;
import com.dordero.orbitframework.services.RealmService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class FrameworkEngineImpl implements IFrameworkEngine<Service> {

    /**
     * The first service registered under a tag keeps it; both add overloads ignore later services
     * that bring the same tag.
     */
    private HashMap<String,Service> mServices = new HashMap<String, Service>();

    @Override
    public void launch() {
        Iterator<Map.Entry<String,Service>> iterators = mServices.entrySet().iterator();
        List<Service> delayCreates = new ArrayList<>();

        // Call all service's onCreate method, RealmService first
        while (iterators.hasNext()) {
            Map.Entry<String, Service> entry = iterators.next();
            Service service = entry.getValue();

            // instanceof also matches subclasses of RealmService, so they are created in this
            // first pass too.
            if (service instanceof RealmService) {
                service.onCreate();
            } else {
                delayCreates.add(service);
            }
        }

        // Non-Realm services are held back until the map has been fully walked, so they start
        // after any RealmService, wherever it falls in iteration order.
        for (int i = 0; i < delayCreates.size(); i ++) {
            delayCreates.get(i).onCreate();
        }
    }


    @Override
    public void shutdown() {
        Iterator<Map.Entry<String,Service>> iterators = mServices.entrySet().iterator();

        // Call all service's onDestroy method
        while (iterators.hasNext()) {
            Map.Entry<String, Service> entry = iterators.next();
            Service service = entry.getValue();

            service.onDestroy();
        }

        // Runs after every onDestroy, so each service is destroyed once and none is left for a
        // later launch.
        mServices.clear();
    }


    @Override
    public void add(Service service) {
        // Calling add(new DownloadService()) twice keeps the first instance, because both return
        // the tag "DownloadService".
        if (!mServices.containsKey(service.getTag())) {
            mServices.put(service.getTag(), service);
        }
    }


    @Override
    public void add(String tag,Service service) {
        if (!mServices.containsKey(tag)) {
            mServices.put(tag, service);
        }
    }


    @Override
    public Service get(Class<Service> eClass) {
        Iterator<Map.Entry<String,Service>> iterators = mServices.entrySet().iterator();
        Service service = null;

        // Traverse the service hold by service map
        while (iterators.hasNext()) {
            Map.Entry<String, Service> entry = iterators.next();
            String tag = entry.getKey();
            Service serviceTraverse = entry.getValue();

            if (tag.equals(eClass.getSimpleName())) {
                service = serviceTraverse;
            }

        }

        return service;
    }

    @Override
    public Service get(String tag) {
        // Returns null for an unknown tag, as HashMap.get does.
        return mServices.get(tag);
    }


}
