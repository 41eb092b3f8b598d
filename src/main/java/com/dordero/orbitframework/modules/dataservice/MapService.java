/*
 * Stores string values under unique keys in the IMMap table, opening one Realm transaction for
 * each write. set upserts a row and then reads it back through get to report success. delete
 * removes the row when it exists, and get and findByKey look up a key, returning the value or the
 * whole row.
 */
package com.dordero.orbitframework.modules.dataservice;

import com.dordero.orbitframework.model.IMMap;

import io.realm.Realm;

public class MapService extends DataService {

    public MapService(Realm realm) {
        super(realm);
    }

    public MapService() {

    }


    /**
     * 向map表里面设置一个<key,value>
     * @param key unique
     * @param value 值
     * @return 设置结果true or false
     */
    public boolean set(final String key, final String value) {
        final IMMap map = new IMMap(key, value);

        mRealm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                realm.copyToRealmOrUpdate(map);
            }
        });

        // True only if get reads back a non-null value for the key after the write.
        return (get(key) != null);
    }

    /**
     * 通过key查找value
     * @param key unique
     * @return null表示找不到
     */
    public String get(String key) {
        IMMap map =  mRealm
                .where(IMMap.class)
                .equalTo("key", key )
                .findFirst();

        if ( map != null ) {
            return map.getValue();
        }

        return null;
    }

    /**
     * 删除一个key
     * @param key unique
     */
    public void delete(String key) {
        final IMMap map =  mRealm
                .where(IMMap.class)
                .equalTo("key", key )
                .findFirst();

        // An absent key is a no-op, and no transaction is opened.
        if ( map != null ) {
            mRealm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    map.deleteFromRealm();
                }
            });
        }

    }

    /**
     * Returns the managed row rather than its value, or null when the key is absent.
     */
    public IMMap findByKey(String key) {
        return  mRealm
                .where(IMMap.class)
                .equalTo("key", key )
                .findFirst();
    }


}
