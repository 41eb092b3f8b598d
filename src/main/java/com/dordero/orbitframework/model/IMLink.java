package com.dordero.orbitframework.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * Whether the product, article or category with this uuid may be shared. invalid marks a row that
 * the last refresh did not find again.
 */
public class IMLink extends RealmObject {
    @PrimaryKey
    private String uuid;
    private String type;
    private String createdAt;
    private String updatedAt;
    private boolean shareable;
    private boolean invalid;

    public IMLink() {
    }

    /**
     * A new link starts valid, so writing it clears an earlier invalid mark.
     */
    public IMLink(String uuid, String type, String createdAt, String updatedAt, boolean shareable) {
        this.uuid = uuid;
        this.type = type;
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
        this.shareable = shareable;
        this.invalid = false;
    }

    public String getUuid() {
        return uuid;
    }

    public boolean isShareable() {
        return shareable;
    }

    public void setInvalid(boolean invalid) {
        this.invalid = invalid;
    }
}
