package io.realm;

/**
 * Stand-in for Realm Java's Sort (in-memory replacement of Realm).
 */
public enum Sort {
    ASCENDING,
    DESCENDING
}
