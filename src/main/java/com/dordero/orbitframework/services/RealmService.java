/*
 * Opens the Realm database for the current account. It reads the current tenant and user ids from
 * OrbitConfig, builds a configuration at schema version 6, makes it Realm's default, and compacts
 * the file. The migration upgrades older files one version step at a time, and each block bumps
 * oldVersion so the next block runs in the same call. The configuration is kept in a public static
 * field, so any reader sees the one built by the latest onCreate.
 */
package com.dordero.orbitframework.services;

import android.util.Log;

import com.dordero.app.application.ContextDelegate;
import com.dordero.app.application.Migration;
import com.dordero.orbitframework.cache.OrbitConfig;
import com.dordero.orbitframework.core.Service;

import io.realm.DynamicRealm;
import io.realm.FieldAttribute;
import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmSchema;

public class RealmService extends Service {

    /**
     * Null until onCreate has run; because it is static, every instance shares it, and
     * getRealmConfig returns this same field.
     */
    public static RealmConfiguration realmConfig;

    @Override
    public void onCreate() {
        /**
         * realm initialize
         */
        Log.w("logout", "RealmService onCreate");
        // For tenant "t1" and user "u9" the file is "t1_u9.realm", so each tenant and user pair
        // gets its own database file.
        String tenantId = OrbitConfig.getString("currentTenant");
        String userId = OrbitConfig.getString("currentUser");
        Log.w("logout", "file name = " + tenantId + "_" + userId + ".realm");
        // Realm.init must run before RealmConfiguration.Builder is used, which is why it comes
        // before the builder below.
        Realm.init(ContextDelegate.getInstance().getApplication());
        /**
         * realm config
         */
        realmConfig = new RealmConfiguration.Builder()
                .name(tenantId + "_" + userId + ".realm")
                .schemaVersion(6)
                .migration(new Migration() {
                    @Override
                    public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
                        // Each block matches one old version and then increments oldVersion. A
                        // file at version 3 therefore runs the blocks for 3, 4 and 5 in order and
                        // ends at 6.
                        RealmSchema schema = realm.getSchema();
                        if (oldVersion == 1) {
                            // The step from version 1 to 2 replaces the IMNotification class with
                            // IMAnnouncement; removing the class drops its rows with it.
                            schema.remove("IMNotification");
                            schema.create("IMAnnouncement")
                                    .addField("uuid", String.class, FieldAttribute.PRIMARY_KEY)
                                    .addField("type", String.class)
                                    .addField("title", String.class)
                                    .addField("content", String.class)
                                    .addField("read", boolean.class)
                                    .addField("createAt", String.class)
                                    .addField("updatedAt", String.class);
                            oldVersion++;
                        }

                        if (oldVersion == 2) {
                            // The step from version 2 to 3 adds a shareable flag to the existing
                            // IMAsset and IMFolder classes.
                            schema.get("IMAsset")
                                    .addField("shareable", boolean.class);
                            schema.get("IMFolder")
                                    .addField("shareable", boolean.class);
                            oldVersion++;
                        }

                        if (oldVersion == 3) {
                            // The step from version 3 to 4 adds the IMStatsLog class, keyed by a
                            // uuid primary key, with a long ts field and a send flag.
                            schema.create("IMStatsLog")
                                    .addField("uuid", String.class, FieldAttribute.PRIMARY_KEY)
                                    .addField("tenant_id", String.class)
                                    .addField("udid", String.class)
                                    .addField("member_id", String.class)
                                    .addField("platform", String.class)
                                    .addField("ua", String.class)
                                    .addField("app_version", String.class)
                                    .addField("channel", String.class)
                                    .addField("os_version", String.class)
                                    .addField("device_brand", String.class)
                                    .addField("device_model", String.class)
                                    .addField("device_resolution", String.class)
                                    .addField("network_access", String.class)
                                    .addField("network_carrier", String.class)
                                    .addField("event_category", String.class)
                                    .addField("event_action", String.class)
                                    .addField("event_label", String.class)
                                    .addField("event_value", String.class)
                                    .addField("ts", long.class)
                                    .addField("send", boolean.class);
                            oldVersion++;
                        }

                        if (oldVersion == 4) {
                            schema.get("IMCollectionItem").addField("resourceId", String.class);
                            schema.get("IMCollectionItem").addField("resourceType", String.class);
                            schema.create("IMLink")
                                    .addField("uuid", String.class, FieldAttribute.PRIMARY_KEY)
                                    .addField("type", String.class)
                                    .addField("createdAt", String.class)
                                    .addField("updatedAt", String.class)
                                    .addField("shareable", boolean.class)
                                    .addField("invalid", boolean.class);
                            oldVersion++;
                        }

                        if (oldVersion == 5) {
                            // This step relies on IMAnnouncement existing; for files upgraded from
                            // version 1, the first step creates it.
                            schema.get("IMAnnouncement")
                                    .addField("send", boolean.class);
                            oldVersion++;
                        }
                    }
                })
                .build();
        // Because this is the default, Realm.getDefaultInstance elsewhere opens this tenant and
        // user's file.
        Realm.setDefaultConfiguration(realmConfig);
        // compactRealm rewrites the file to reclaim unused space and returns true only on success;
        // the result is used only for the log line.
        if (Realm.compactRealm(realmConfig)) {
            Log.w("service", "数据库清除成功");
        }
    }

    @Override
    public void onDestroy() {
    }

    public RealmConfiguration getRealmConfig() {
        return realmConfig;
    }
}
