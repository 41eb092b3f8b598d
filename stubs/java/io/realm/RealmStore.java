package io.realm;

import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Part of the in-memory replacement of Realm: one store per configuration name, living as long as
 * the process. It keeps the model instances themselves per class, by primary key (by identity for
 * a class without one), so a managed object is the stored instance and its setters write the
 * store. Saving copies the fields of the object given, saving its linked objects and list items
 * too; deleting clears the links and list entries that pointed at the deleted objects.
 */
final class RealmStore {
    private static final Map<String, RealmStore> STORES = new HashMap<>();
    private static final Map<Class<?>, List<Field>> FIELDS = new ConcurrentHashMap<>();

    /**
     * Held by the thread inside executeTransaction: writes outside a transaction fail, as in Realm.
     */
    final ReentrantLock writeLock = new ReentrantLock();
    private final Map<Class<?>, Map<Object, RealmObject>> tables = new HashMap<>();
    private final RealmSchema schema = new RealmSchema();
    private long version;
    private int openCount;

    /**
     * Opens the store of this configuration's name, made at its schema version on first use. A
     * store kept at a lower version is migrated first.
     */
    static synchronized RealmStore open(RealmConfiguration configuration) {
        RealmStore store = STORES.get(configuration.name);
        if (store == null) {
            store = new RealmStore();
            store.version = configuration.schemaVersion;
            STORES.put(configuration.name, store);
        } else if (store.version < configuration.schemaVersion) {
            // Realm signals a missing migration with RealmMigrationNeededException rather than
            // IllegalStateException.
            if (configuration.migration == null) {
                throw new IllegalStateException("Migration is required for " + configuration.name);
            }
            // The schema handed over holds only classes that earlier migrations created, not the
            // stored model classes. So get of an existing class can give null where Realm finds
            // it, and no change made to it reaches the stored objects.
            configuration.migration.migrate(new DynamicRealm(store.schema), store.version, configuration.schemaVersion);
            store.version = configuration.schemaVersion;
        }
        store.openCount++;
        return store;
    }

    static synchronized void close(RealmStore store) {
        store.openCount--;
    }

    /**
     * Compacting has nothing to do in memory; as in Realm it fails while an instance is open.
     */
    static synchronized boolean compact(RealmConfiguration configuration) {
        RealmStore store = STORES.get(configuration.name);
        return store == null || store.openCount == 0;
    }

    synchronized Collection<RealmObject> all(Class<?> clazz) {
        Map<Object, RealmObject> table = tables.get(clazz);
        return table == null ? Collections.<RealmObject>emptyList() : new ArrayList<>(table.values());
    }

    @SuppressWarnings("unchecked")
    synchronized <E extends RealmModel> E copy(E object, boolean update) {
        checkInTransaction();
        if (object == null) {
            throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
        }
        return (E) copy((RealmObject) object, update, new IdentityHashMap<Object, RealmObject>());
    }

    private RealmObject copy(RealmObject object, boolean update, Map<Object, RealmObject> done) {
        if (object == null) {
            return null;
        }
        RealmObject target = done.get(object);
        if (target != null) {
            return target;
        }
        Class<?> clazz = object.getClass();
        if (object.realm$store == this) {
            // Already managed: only what was linked or added to it unmanaged still needs saving.
            target = object;
        } else {
            Map<Object, RealmObject> table = table(clazz);
            // With no primary key the key is the object itself, so copyToRealmOrUpdate just
            // inserts. Realm throws IllegalArgumentException for such a class.
            Object key = key(object);
            target = table.get(key);
            if (target != null && !update) {
                throw new IllegalArgumentException("Primary key value already exists: " + key);
            }
            if (target == null) {
                target = newInstance(clazz);
                target.realm$store = this;
                table.put(key == object ? target : key, target);
            }
        }
        done.put(object, target);
        for (Field field : fields(clazz)) {
            Object value = get(field, object);
            if (value instanceof RealmObject) {
                value = copy((RealmObject) value, update, done);
            } else if (value instanceof RealmList) {
                List<RealmModel> items = new ArrayList<>();
                for (Object item : (RealmList<?>) value) {
                    items.add(copy((RealmObject) item, update, done));
                }
                @SuppressWarnings("unchecked")
                RealmList<RealmModel> list = (RealmList<RealmModel>) get(field, target);
                if (list == null || list.store != this) {
                    list = new RealmList<>();
                    list.store = this;
                }
                list.clear();
                list.addAll(items);
                value = list;
            }
            set(field, target, value);
        }
        return target;
    }

    /**
     * A detached deep copy: linked objects and list items are copied too, into unmanaged lists.
     */
    synchronized RealmObject detach(RealmObject object, Map<Object, RealmObject> done) {
        if (object == null) {
            return null;
        }
        RealmObject copy = done.get(object);
        if (copy != null) {
            return copy;
        }
        copy = newInstance(object.getClass());
        done.put(object, copy);
        for (Field field : fields(object.getClass())) {
            Object value = get(field, object);
            if (value instanceof RealmObject) {
                value = detach((RealmObject) value, done);
            } else if (value instanceof RealmList) {
                RealmList<RealmModel> list = new RealmList<>();
                for (Object item : (RealmList<?>) value) {
                    list.add(detach((RealmObject) item, done));
                }
                value = list;
            }
            set(field, copy, value);
        }
        return copy;
    }

    synchronized void delete(Collection<? extends RealmModel> objects) {
        checkInTransaction();
        Set<Object> deleted = Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());
        for (RealmModel model : objects) {
            RealmObject object = (RealmObject) model;
            if (object.realm$store == this) {
                Object key = key(object);
                table(object.getClass()).remove(key);
                // The deleted instance keeps its values and stays readable here. In Realm, reading
                // it afterwards throws IllegalStateException.
                object.realm$store = null;
                deleted.add(object);
            }
        }
        if (deleted.isEmpty()) {
            return;
        }
        for (Map<Object, RealmObject> table : tables.values()) {
            for (RealmObject object : table.values()) {
                for (Field field : fields(object.getClass())) {
                    Object value = get(field, object);
                    if (deleted.contains(value)) {
                        set(field, object, null);
                    } else if (value instanceof RealmList) {
                        Iterator<?> it = ((RealmList<?>) value).iterator();
                        while (it.hasNext()) {
                            if (deleted.contains(it.next())) {
                                it.remove();
                            }
                        }
                    }
                }
            }
        }
    }

    synchronized void deleteAll() {
        checkInTransaction();
        for (Map<Object, RealmObject> table : tables.values()) {
            for (RealmObject object : table.values()) {
                object.realm$store = null;
            }
        }
        tables.clear();
    }

    private void checkInTransaction() {
        // Only copies and deletes make this check. A setter on a managed object writes its field
        // outside any transaction, where Realm throws IllegalStateException.
        if (!writeLock.isHeldByCurrentThread()) {
            throw new IllegalStateException("Cannot modify managed objects outside of a write transaction.");
        }
    }

    private Map<Object, RealmObject> table(Class<?> clazz) {
        Map<Object, RealmObject> table = tables.get(clazz);
        if (table == null) {
            table = new LinkedHashMap<>();
            tables.put(clazz, table);
        }
        return table;
    }

    /**
     * The primary key's value, or the object itself when its class has none.
     */
    private static Object key(RealmObject object) {
        for (Field field : fields(object.getClass())) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                return get(field, object);
            }
        }
        return object;
    }

    /**
     * The persisted fields: every instance field declared below RealmObject.
     */
    static List<Field> fields(Class<?> clazz) {
        List<Field> fields = FIELDS.get(clazz);
        if (fields == null) {
            fields = new ArrayList<>();
            for (Class<?> c = clazz; c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    // Transient fields and fields marked Ignore are stored here too, where Realm
                    // leaves them out.
                    if (!Modifier.isStatic(field.getModifiers()) && !field.isSynthetic()) {
                        field.setAccessible(true);
                        fields.add(field);
                    }
                }
            }
            FIELDS.put(clazz, fields);
        }
        return fields;
    }

    static Field field(Class<?> clazz, String name) {
        for (Field field : fields(clazz)) {
            if (field.getName().equals(name)) {
                return field;
            }
        }
        throw new IllegalArgumentException("Invalid field name: '" + name + "' in " + clazz.getSimpleName());
    }

    static Object get(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void set(Field field, Object object, Object value) {
        try {
            field.set(object, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static RealmObject newInstance(Class<?> clazz) {
        try {
            Constructor<?> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            return (RealmObject) constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Class needs a no-argument constructor: " + clazz.getName(), e);
        }
    }
}
