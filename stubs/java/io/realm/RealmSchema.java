package io.realm;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Realm Java's RealmSchema (in-memory replacement of Realm): the classes of a store by
 * name. The store keeps objects by their Java class, so the schema is only a record.
 */
public class RealmSchema {
    private final Map<String, RealmObjectSchema> classes = new HashMap<>();

    /**
     * Null when the store has no such class, as in Realm.
     */
    public RealmObjectSchema get(String className) {
        return classes.get(className);
    }

    public RealmObjectSchema create(String className) {
        if (classes.containsKey(className)) {
            throw new IllegalArgumentException("Class already exists: " + className);
        }
        RealmObjectSchema schema = new RealmObjectSchema(className);
        classes.put(className, schema);
        return schema;
    }

    public void remove(String className) {
        if (classes.remove(className) == null) {
            throw new IllegalArgumentException("Cannot remove missing class: " + className);
        }
    }
}
