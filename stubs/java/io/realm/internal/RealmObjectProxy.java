package io.realm.internal;

/**
 * Stand-in for Realm Java's generated-proxy contract (in-memory replacement of Realm). The
 * in-memory store keeps the model objects themselves, so no class implements it.
 */
public interface RealmObjectProxy {
    void realm$injectObjectContext();
}
