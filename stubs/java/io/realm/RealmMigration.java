package io.realm;

/**
 * Stand-in for Realm Java's RealmMigration (in-memory replacement of Realm).
 */
public interface RealmMigration {
    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
