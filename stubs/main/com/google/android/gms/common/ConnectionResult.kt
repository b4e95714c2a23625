/*
 * Stand-in for Play services' ConnectionResult (Play services cannot run here; see GoogleApiClient).
 */
package com.google.android.gms.common

class ConnectionResult(val errorMessage: String?)
