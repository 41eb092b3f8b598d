/*
 * Holds a version string in the IMVersion table. set upserts an IMVersion built from the value and
 * reports whether get then finds a version. get returns the version of the first stored row, or
 * null when the table is empty.
 */
package com.dordero.orbitframework.modules.dataservice;

import com.dordero.orbitframework.model.IMVersion;

import io.realm.Realm;

public class VersionControlService extends DataService {

    public VersionControlService() {

    }

    public VersionControlService(Realm realm) {
        this.mRealm = realm;
    }

    /**
     * 向Version表里面设置一个Version的值
     * @param value Version的值
     * @return 设置结果true or false
     */
    public boolean set(final String value) {
        final IMVersion version = new IMVersion(value);

        mRealm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                realm.copyToRealmOrUpdate(version);
            }
        });

        // Checks only that some version is stored, not that it equals value.
        return (get() != null);
    }


    /**
     * 返回Version
     * @return null表示找不到
     */
    public String get() {
        IMVersion map = mRealm.where(IMVersion.class).findFirst();

        if ( map != null ) {
            return map.getVersion();
        }

        return null;
    }



}
