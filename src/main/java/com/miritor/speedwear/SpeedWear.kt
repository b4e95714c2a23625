/*
 * Sets up the default Realm configuration and Dexter once, when the process starts and before any
 * activity runs.
 */
package com.miritor.speedwear

import android.app.Application

import com.karumi.dexter.Dexter

import io.realm.Realm
import io.realm.RealmConfiguration

class SpeedWear : Application() {

    companion object {
        var PRO_ACTIVATED = false
    }

    override fun onCreate() {
        super.onCreate()

        Realm.init(this)
        // Stored Realm data is deleted instead of migrated when the schema changes.
        val realmConfig = RealmConfiguration.Builder().deleteRealmIfMigrationNeeded().build()

        Realm.setDefaultConfiguration(realmConfig)

        Dexter.initialize(this)
    }
}
