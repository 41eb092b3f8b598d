package io.realm;

/**
 * Stand-in for Realm Java's FieldAttribute (in-memory replacement of Realm).
 */
public enum FieldAttribute {
    PRIMARY_KEY
}
