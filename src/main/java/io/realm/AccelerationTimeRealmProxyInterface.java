/*
 * Declares getter and setter pairs for an acceleration record's type, time and creation date.
 */
package io.realm;

import java.util.Date;

public interface AccelerationTimeRealmProxyInterface {
    Date realmGet$createdAt();

    double realmGet$time();

    int realmGet$type();

    void realmSet$createdAt(Date date);

    void realmSet$time(double d);

    void realmSet$type(int i);
}
