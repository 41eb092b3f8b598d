package com.dordero.app.application;

import io.realm.RealmMigration;

/**
 * Base of the schema migration that RealmService builds anew on every start. All migrations count
 * as equal, so each new configuration of one Realm file matches the one it was opened with.
 */
public abstract class Migration implements RealmMigration {

    @Override
    public boolean equals(Object o) {
        return o instanceof Migration;
    }

    @Override
    public int hashCode() {
        return Migration.class.hashCode();
    }
}
