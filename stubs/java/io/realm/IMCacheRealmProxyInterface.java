package io.realm;

/**
 * Stand-in for the accessor interface Realm's annotation processor generates for IMCache (in-memory
 * replacement of Realm).
 */
public interface IMCacheRealmProxyInterface {
    String realmGet$uuid();

    void realmSet$uuid(String value);

    String realmGet$url();

    void realmSet$url(String value);

    String realmGet$content_type();

    void realmSet$content_type(String value);

    int realmGet$content_length();

    void realmSet$content_length(int value);

    String realmGet$etag();

    void realmSet$etag(String value);

    String realmGet$hash();

    void realmSet$hash(String value);

    String realmGet$expired_at();

    void realmSet$expired_at(String value);

    String realmGet$created_at();

    void realmSet$created_at(String value);

    String realmGet$updated_at();

    void realmSet$updated_at(String value);

    String realmGet$download_type();

    void realmSet$download_type(String value);
}
