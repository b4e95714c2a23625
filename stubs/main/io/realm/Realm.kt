/*
 * Stand-in for Realm (the served Realm is a native database with another API): objects are kept in
 * memory for the life of the process; an async query delivers its results, sorted by the named
 * field, on the main looper, and again after each transaction.
 */
package io.realm

import android.content.Context
import android.os.Handler
import android.os.Looper

open class RealmObject

fun interface RealmChangeListener<T> {
    fun onChange(element: T)
}

class RealmConfiguration private constructor() {
    class Builder {
        fun deleteRealmIfMigrationNeeded() = this
        fun build() = RealmConfiguration()
    }
}

class Realm private constructor() {

    fun interface Transaction {
        fun execute(realm: Realm)
    }

    companion object {
        internal val objects = ArrayList<RealmObject>()
        internal val liveResults = ArrayList<RealmResults<*>>()

        /**
         * The process starts with no objects.
         */
        @JvmStatic
        fun init(context: Context) {
            objects.clear()
            liveResults.clear()
        }

        /**
         * Nothing is stored, so there is no schema to migrate.
         */
        @JvmStatic
        fun setDefaultConfiguration(configuration: RealmConfiguration) {}

        @JvmStatic
        fun getDefaultInstance() = Realm()
    }

    fun executeTransaction(transaction: Transaction) {
        transaction.execute(this)
        liveResults.forEach { it.deliver() }
    }

    fun <E : RealmObject> createObject(type: Class<E>): E = type.newInstance().also { objects.add(it) }

    fun delete(type: Class<out RealmObject>) {
        objects.removeAll { type.isInstance(it) }
    }

    fun <E : RealmObject> where(type: Class<E>) = RealmQuery(this, type)

    /**
     * The results of this instance's queries stop being delivered.
     */
    fun close() {
        liveResults.removeAll { it.realm === this }
    }
}

class RealmQuery<E : RealmObject> internal constructor(private val realm: Realm, private val type: Class<E>) {

    fun findAllSortedAsync(fieldName: String): RealmResults<E> {
        val field = type.getDeclaredField(fieldName).apply { isAccessible = true }
        val results = RealmResults(realm) {
            @Suppress("UNCHECKED_CAST")
            Realm.objects.filter { type.isInstance(it) }.map { it as E }.sortedBy { field.get(it) as Comparable<Any> }
        }
        Realm.liveResults.add(results)
        results.deliver()
        return results
    }
}

class RealmResults<E> internal constructor(internal val realm: Realm, private val query: () -> List<E>) : AbstractList<E>() {

    private var items = emptyList<E>()
    private val listeners = ArrayList<RealmChangeListener<RealmResults<E>>>()

    override val size get() = items.size

    override fun get(index: Int) = items[index]

    fun addChangeListener(listener: RealmChangeListener<RealmResults<E>>) {
        listeners.add(listener)
    }

    internal fun deliver() {
        Handler(Looper.getMainLooper()).post {
            if (Realm.liveResults.any { it === this }) {
                items = query()
                listeners.forEach { it.onChange(this) }
            }
        }
    }
}
