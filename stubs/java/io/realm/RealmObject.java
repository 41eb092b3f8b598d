package io.realm;

/**
 * Stand-in for Realm Java's RealmObject (in-memory replacement of Realm). A managed object is the
 * very instance a store keeps, so its setters write the store; an unmanaged one is a plain object.
 */
public abstract class RealmObject implements RealmModel {
    /**
     * The store that keeps this instance, or null while it is unmanaged or after its deletion.
     */
    transient RealmStore realm$store;

    public final void deleteFromRealm() {
        if (realm$store == null) {
            throw new IllegalStateException("Object malformed: missing object in Realm.");
        }
        realm$store.delete(java.util.Collections.singletonList(this));
    }
}
