package io.realm;

import android.content.Context;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;

/**
 * Stand-in for Realm Java's Realm (in-memory replacement of Realm, whose native libraries don't load
 * on the JVM). Every instance of one configuration shares that configuration's store for the life of
 * the process. A transaction holds the store's write lock; it is not rolled back when it throws.
 */
public class Realm {
    private static RealmConfiguration defaultConfiguration;

    private final RealmStore store;
    private boolean closed;

    public interface Transaction {
        void execute(Realm realm);
    }

    private Realm(RealmStore store) {
        this.store = store;
    }

    /**
     * The context is ignored here, while Realm uses it to load its native library and find the
     * app's files folder.
     */
    public static synchronized void init(Context context) {
        if (defaultConfiguration == null) {
            defaultConfiguration = new RealmConfiguration.Builder().build();
        }
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        defaultConfiguration = configuration;
    }

    public static boolean compactRealm(RealmConfiguration configuration) {
        return RealmStore.compact(configuration);
    }

    public static Realm getDefaultInstance() {
        RealmConfiguration configuration;
        synchronized (Realm.class) {
            configuration = defaultConfiguration;
        }
        if (configuration == null) {
            throw new IllegalStateException("Call `Realm.init(Context)` before calling this method.");
        }
        // Each call makes a new instance. Realm instead hands back one reference-counted instance
        // per thread.
        return new Realm(RealmStore.open(configuration));
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(store, clazz);
    }

    public void executeTransaction(Transaction transaction) {
        // The lock is reentrant, so a nested transaction simply runs inside the outer one. Realm
        // throws when a write transaction is already open.
        store.writeLock.lock();
        try {
            transaction.execute(this);
        } finally {
            store.writeLock.unlock();
        }
    }

    public <E extends RealmModel> E copyToRealm(E object) {
        return store.copy(object, false);
    }

    public <E extends RealmModel> E copyToRealmOrUpdate(E object) {
        return store.copy(object, true);
    }

    public <E extends RealmModel> List<E> copyToRealmOrUpdate(Iterable<E> objects) {
        List<E> managed = new ArrayList<>();
        for (E object : objects) {
            managed.add(store.copy(object, true));
        }
        return managed;
    }

    @SuppressWarnings("unchecked")
    public <E extends RealmModel> E copyFromRealm(E realmObject) {
        // An unmanaged object is copied here like any other, but Realm throws
        // IllegalArgumentException for it.
        return (E) store.detach((RealmObject) realmObject, new IdentityHashMap<Object, RealmObject>());
    }

    public void deleteAll() {
        store.deleteAll();
    }

    public void close() {
        if (!closed) {
            closed = true;
            RealmStore.close(store);
        }
    }
}
