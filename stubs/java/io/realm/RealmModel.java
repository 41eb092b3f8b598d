package io.realm;

/**
 * Stand-in for Realm Java's RealmModel (in-memory replacement of Realm): the common type of stored
 * classes.
 */
public interface RealmModel {
}
