/*
 * Base class for the Realm-backed services: it holds one Realm in mRealm, either opened from the
 * default configuration or passed in, and gives subclasses shared wipe, close and detach helpers.
 * A Realm instance is bound to the thread that opened it, so each service must be used and closed
 * on that thread.
 */
package com.dordero.orbitframework.modules.dataservice;

import com.dordero.orbitframework.services.RealmService;

import io.realm.Realm;
import io.realm.RealmModel;

public class DataService {
    protected Realm mRealm;

    public DataService() {
        this.mRealm = Realm.getDefaultInstance();
    }

    public DataService(Realm realm) {
        this.mRealm = realm;
    }

    /**
     * Removes every object of every class in this Realm; subclasses override this to narrow it.
     */
    public void deleteAll() {
        this.mRealm.executeTransaction(
                new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        mRealm.deleteAll();
                    }
                }

        );
    }

    /**
     * After close, mRealm is null, so any later call on this service throws a
     * NullPointerException.
     */
    public void close() {
        mRealm.close();
        mRealm = null;
        // Compacts the database file once this instance is closed
        if ( RealmService.realmConfig != null && Realm.compactRealm(RealmService.realmConfig) ) {
        }
    }

    /**
     * Returns a detached copy that stays readable after close; a null argument returns null.
     */
    public <E extends RealmModel> E getUnManagedObject(final E object) {
        if ( object != null ) {
            return mRealm.copyFromRealm(object);
        } else {
            return null;
        }
    }

}
