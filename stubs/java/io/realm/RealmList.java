package io.realm;

import java.util.ArrayList;

/**
 * Stand-in for Realm Java's RealmList (in-memory replacement of Realm). The list of a managed
 * object saves an unmanaged object added to it, as Realm does.
 */
public class RealmList<E extends RealmModel> extends ArrayList<E> {
    /**
     * The store of the object owning this list, or null while the list is unmanaged.
     */
    transient RealmStore store;

    public RealmList() {
    }

    @Override
    public boolean add(E object) {
        return super.add(store == null ? object : store.copy(object, true));
    }
}
