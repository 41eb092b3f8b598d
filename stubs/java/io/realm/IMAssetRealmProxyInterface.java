package io.realm;

/**
 * Stand-in for the accessor interface Realm's annotation processor generates for IMAsset (in-memory
 * replacement of Realm).
 */
public interface IMAssetRealmProxyInterface {
    String realmGet$uuid();

    void realmSet$uuid(String value);

    String realmGet$history();

    void realmSet$history(String value);

    String realmGet$meta();

    void realmSet$meta(String value);

    String realmGet$createAt();

    void realmSet$createAt(String value);

    String realmGet$updatedAt();

    void realmSet$updatedAt(String value);

    String realmGet$type();

    void realmSet$type(String value);

    boolean realmGet$invalid();

    void realmSet$invalid(boolean value);

    boolean realmGet$shareable();

    void realmSet$shareable(boolean value);
}
