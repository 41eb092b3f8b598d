package io.realm;

/**
 * Stand-in for the accessor interface Realm's annotation processor generates for IMAnnouncement (in-memory
 * replacement of Realm).
 */
public interface IMAnnouncementRealmProxyInterface {
    String realmGet$uuid();

    void realmSet$uuid(String value);

    String realmGet$type();

    void realmSet$type(String value);

    String realmGet$title();

    void realmSet$title(String value);

    String realmGet$content();

    void realmSet$content(String value);

    boolean realmGet$read();

    void realmSet$read(boolean value);

    boolean realmGet$send();

    void realmSet$send(boolean value);

    String realmGet$createAt();

    void realmSet$createAt(String value);

    String realmGet$updatedAt();

    void realmSet$updatedAt(String value);
}
