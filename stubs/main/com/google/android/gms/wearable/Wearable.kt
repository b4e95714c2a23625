/*
 * Stand-in for Play services' wearable data layer (see GoogleApiClient). Data items are kept by
 * path for the running application; putting one whose content changed tells every listener whose
 * client is connected, on the main looper, whichever client in the process put it. No phone is
 * connected.
 */
package com.google.android.gms.wearable

import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper

import com.google.android.gms.common.api.Api
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.common.api.PendingResult

data class DataMap(internal val values: HashMap<String, Any> = HashMap()) {
    fun putFloat(key: String, value: Float) {
        values[key] = value
    }

    fun getFloat(key: String) = values[key] as? Float ?: 0f
}

class PutDataRequest internal constructor(val uri: Uri, internal val dataMap: DataMap)

class PutDataMapRequest private constructor(private val path: String) {
    companion object {
        @JvmStatic
        fun create(path: String) = PutDataMapRequest(path)
    }

    val dataMap = DataMap()

    fun asPutDataRequest() = PutDataRequest(Uri.Builder().scheme("wear").authority("local").path(path).build(), DataMap(HashMap(dataMap.values)))
}

class DataItem internal constructor(val uri: Uri, internal val dataMap: DataMap)

class DataMapItem private constructor(val dataMap: DataMap) {
    companion object {
        @JvmStatic
        fun fromDataItem(item: DataItem) = DataMapItem(item.dataMap)
    }
}

class DataEvent internal constructor(val type: Int, val dataItem: DataItem) {
    companion object {
        const val TYPE_CHANGED = 1
    }
}

class DataEventBuffer internal constructor(events: List<DataEvent>) : Iterable<DataEvent> by events

class DataApi internal constructor() {

    interface DataListener {
        fun onDataChanged(dataEvents: DataEventBuffer)
    }

    private var application: Context? = null
    private val items = HashMap<String, DataItem>()
    private val listeners = LinkedHashMap<DataListener, GoogleApiClient>()

    /**
     * A new application starts with no items and no listeners.
     */
    private fun forApplication(client: GoogleApiClient) = apply {
        if (application !== client.context.applicationContext) {
            application = client.context.applicationContext
            items.clear()
            listeners.clear()
        }
    }

    fun addListener(client: GoogleApiClient, listener: DataListener) {
        forApplication(client).listeners[listener] = client
    }

    fun putDataItem(client: GoogleApiClient, request: PutDataRequest) {
        val item = DataItem(request.uri, request.dataMap)
        if (forApplication(client).items.put(request.uri.path!!, item)?.dataMap != item.dataMap) {
            Handler(Looper.getMainLooper()).post {
                listeners.filterValues { it.isConnected }.keys.forEach {
                    it.onDataChanged(DataEventBuffer(listOf(DataEvent(DataEvent.TYPE_CHANGED, item))))
                }
            }
        }
    }
}

class NodeApi internal constructor() {

    class GetConnectedNodesResult(val nodes: List<Any>)

    /**
     * This stub always reports an empty node list, unlike Play services, which lists the nodes
     * connected to this device.
     */
    fun getConnectedNodes(client: GoogleApiClient) = PendingResult(GetConnectedNodesResult(emptyList()))
}

object Wearable {
    @JvmField
    val API = Api("Wearable.API")

    @JvmField
    val DataApi = DataApi()

    @JvmField
    val NodeApi = NodeApi()
}
