package io.realm;

/**
 * Stand-in for Realm Java's DynamicRealm (in-memory replacement of Realm): what a migration sees of
 * a store, its schema.
 */
public class DynamicRealm {
    private final RealmSchema schema;

    DynamicRealm(RealmSchema schema) {
        this.schema = schema;
    }

    public RealmSchema getSchema() {
        return schema;
    }
}
