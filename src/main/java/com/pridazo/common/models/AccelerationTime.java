/*
 * Holds one acceleration timing record for Realm storage: a type code, a time value and a creation
 * timestamp. Every public accessor and the three-argument constructor delegate to the
 * realmGet$/realmSet$ methods of AccelerationTimeRealmProxyInterface, and here those only get or
 * assign the backing fields. With the empty constructor, type starts at 0, time at 0.0 and
 * createdAt as null.
 */
package com.pridazo.common.models;

import io.realm.AccelerationTimeRealmProxyInterface;
import io.realm.RealmObject;

import java.util.Date;

public class AccelerationTime extends RealmObject implements AccelerationTimeRealmProxyInterface {

    private int type;
    private double time;
    private Date createdAt;

    /**
     * Realm instantiates stored objects through a public constructor that takes no arguments.
     */
    public AccelerationTime() {}

    /**
     * Values are assigned through realmSet$ so construction takes the same path as the setters.
     */
    public AccelerationTime(int type, double time, Date createdAt) {
        realmSet$type(type);
        realmSet$time(time);
        realmSet$createdAt(createdAt);
    }

    public int getType() {
        return realmGet$type();
    }

    public void setType(int type) {
        realmSet$type(type);
    }

    public double getTime() {
        return realmGet$time();
    }

    public void setTime(double time) {
        realmSet$time(time);
    }

    public Date getCreatedAt() {
        return realmGet$createdAt();
    }

    public void setCreatedAt(Date createdAt) {
        realmSet$createdAt(createdAt);
    }

    @Override
    public Date realmGet$createdAt() {
        return createdAt;
    }

    @Override
    public double realmGet$time() {
        return time;
    }

    @Override
    public int realmGet$type() {
        return type;
    }

    @Override
    public void realmSet$createdAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    @Override
    public void realmSet$time(double time) {
        this.time = time;
    }

    @Override
    public void realmSet$type(int type) {
        this.type = type;
    }

}
