package io.realm;

import java.util.AbstractList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for Realm Java's RealmResults (in-memory replacement of Realm). Live: each read runs the
 * query again, so the results shrink as their objects are deleted or stop matching.
 */
public class RealmResults<E extends RealmModel> extends AbstractList<E> {
    private final RealmQuery<E> query;
    private final String sortField;
    private final Sort sortOrder;

    RealmResults(RealmQuery<E> query, String sortField, Sort sortOrder) {
        this.query = query;
        this.sortField = sortField;
        this.sortOrder = sortOrder;
    }

    @Override
    public E get(int location) {
        return query.find(sortField, sortOrder).get(location);
    }

    @Override
    public int size() {
        return query.find(sortField, sortOrder).size();
    }

    public RealmResults<E> sort(String fieldName, Sort sortOrder) {
        RealmStore.field(query.getModelClass(), fieldName);
        return new RealmResults<>(query, fieldName, sortOrder);
    }

    public boolean deleteAllFromRealm() {
        List<E> found = query.find(sortField, sortOrder);
        query.getStore().delete(found);
        return !found.isEmpty();
    }

    public boolean deleteLastFromRealm() {
        List<E> found = query.find(sortField, sortOrder);
        if (found.isEmpty()) {
            return false;
        }
        query.getStore().delete(Collections.singletonList(found.get(found.size() - 1)));
        return true;
    }
}
