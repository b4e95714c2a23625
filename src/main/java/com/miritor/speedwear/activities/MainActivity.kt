/*
 * Hosts the watch app's main screen, a one-row grid pager of speed, units and acceleration pages
 * that stays in step with a top navigation drawer. On create it builds a Wearable API client,
 * binds the Play Store in-app billing service, and starts the activity recognition service unless
 * that service is already running. When the billing binding arrives, a background task reads the
 * owned purchases and stores whether the "pro" item is among them in SpeedWear.PRO_ACTIVATED. When
 * the API client connects, a GPS check runs and shows a failure confirmation if no node is
 * connected and the watch has no usable GPS. A purchase starts in purchasePro and its result
 * returns through onActivityResult.
 */
package com.miritor.speedwear.activities

import android.app.Activity
import android.app.ActivityManager
import android.app.Fragment
import android.app.FragmentManager
import android.app.PendingIntent
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.location.LocationManager
import android.os.AsyncTask
import android.os.Bundle
import android.os.IBinder
import android.support.wearable.activity.ConfirmationActivity
import android.support.wearable.activity.WearableActivity
import android.support.wearable.view.FragmentGridPagerAdapter
import android.support.wearable.view.GridViewPager
import android.support.wearable.view.drawer.WearableNavigationDrawer
import android.view.Gravity

import com.android.vending.billing.IInAppBillingService
import com.miritor.speedwear.R
import com.miritor.speedwear.SpeedWear
import com.miritor.speedwear.fragments.AccelerationFragment
import com.miritor.speedwear.fragments.SpeedFragment
import com.miritor.speedwear.fragments.UnitsFragment
import com.miritor.speedwear.services.ActivityRecognitionService
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.common.api.ResultCallback
import com.google.android.gms.wearable.NodeApi
import com.google.android.gms.wearable.Wearable

import kotlinx.android.synthetic.main.activity_main.*

class MainActivity : WearableActivity(), UnitsFragment.SettingsInterface,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {
    val TAG = MainActivity::class.java.simpleName
    val PRO_SKU = "pro"
    // Request code that onActivityResult matches to pick out the result of the purchase flow
    // started in purchasePro.
    val REQUEST_PURCHASE_PRO = 10

    // Null until the binding connects and null again after it drops, so purchasePro and
    // CheckForProActivation do nothing while it is unset.
    private var billingService: IInAppBillingService? = null

    // Assigned at the start of onCreate and disconnected in onDestroy.
    lateinit var googleApiClient: GoogleApiClient

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        googleApiClient = GoogleApiClient.Builder(this)
                .addApi(Wearable.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build()

        val serviceIntent = Intent("com.android.vending.billing.InAppBillingService.BIND")
        serviceIntent.setPackage("com.android.vending")
        // Binding completes asynchronously, and serviceConnection receives the binder later.
        bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE)
        // Connecting is asynchronous, and onConnected runs the GPS check once the client is ready.
        googleApiClient.connect()
        setupActivity()
        // The start call is skipped when the service already appears in the running-services list.
        if (!isActivityRecognitionRunning()) {
            startService(Intent(this, ActivityRecognitionService::class.java))
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        googleApiClient.disconnect()
        // Unbinds only while a binder is held; if the connection never arrived or has dropped, no
        // unbind call is made.
        if(billingService != null) {
            unbindService(serviceConnection)
        }
    }

    private fun setupActivity() {
        viewPager.adapter = ViewPagerAdapter(fragmentManager)
        // The count of three covers every column, so all pages stay attached while the user
        // swipes.
        viewPager.setOffscreenPageCount(3)
        viewPager.setOnPageChangeListener(object : GridViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int){}
            override fun onPageScrolled(row: Int, column: Int, rowOffset: Float, columnOffset: Float,
                                        rowOffsetPixels: Int, columnOffsetPixels: Int) {}

            override fun onPageSelected(row: Int, column: Int){
                // Mirrors the selected pager column onto the drawer without a smooth scroll,
                // because drawer items and columns share the same index.
                navigationDrawer.setCurrentItem(column, false)
            }
        })
        navigationDrawer.setAdapter(NavigationAdapter())
        // Briefly shows the top drawer so the user can see that it exists.
        drawerLayout.peekDrawer(Gravity.TOP)
    }

    private fun checkForGpsConnectivity() {
        val locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // Onboard GPS counts only when the hardware feature exists and the GPS provider is
        // switched on.
        val onboardGpsEnabled = packageManager.hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS) &&
                locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
        Wearable.NodeApi.getConnectedNodes(googleApiClient).setResultCallback(object : ResultCallback<NodeApi.GetConnectedNodesResult>{
            override fun onResult(getConnectedNodesResult: NodeApi.GetConnectedNodesResult) {
                val connectedNodes = getConnectedNodesResult.nodes
                // The error appears only when both sources are missing. For example, a connected
                // paired node with the watch GPS turned off produces no error.
                if(connectedNodes.isEmpty() && !onboardGpsEnabled) {
                    showError("GPS not enabled")
                }
            }
        })
    }
    private fun isActivityRecognitionRunning(): Boolean {
        val activityManager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // Int.MAX_VALUE asks for every running service, and the match is made on the fully
        // qualified class name.
        activityManager.getRunningServices(Int.MAX_VALUE).forEach {
            if(ActivityRecognitionService::class.java.name == it.service.className) {
                return true
            }
        }
        return false
    }

    private fun showError(text: String) {
        val intent = Intent(this, ConfirmationActivity::class.java)
        intent.putExtra(ConfirmationActivity.EXTRA_ANIMATION_TYPE, ConfirmationActivity.FAILURE_ANIMATION)
        intent.putExtra(ConfirmationActivity.EXTRA_MESSAGE, text)
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
        startActivity(intent)
    }

    private val serviceConnection = object: ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, service: IBinder) {
            billingService = IInAppBillingService.Stub.asInterface(service)
            // Each new connection starts a fresh query of owned items.
            CheckForProActivation().execute()
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            billingService = null
        }
    }

    fun purchasePro() {
        if(billingService != null) {
            // Billing API version 3, item type "inapp", with an empty developer payload.
            val buyIntentBundle = billingService!!.getBuyIntent(3, packageName, PRO_SKU, "inapp", "")
            val pendingIntent = buyIntentBundle.getParcelable<PendingIntent>("BUY_INTENT")
            val result = buyIntentBundle.getInt("RESPONSE_CODE")
            // In the billing API, a response code of 0 means success. Any other code is shown to
            // the user as it stands.
            if(result == 0) {
                // The outcome returns to onActivityResult under REQUEST_PURCHASE_PRO.
                startIntentSenderForResult(pendingIntent.getIntentSender(), REQUEST_PURCHASE_PRO, Intent(), 0, 0, 0)
            } else {
                showError("Failed to purchase SpeedWear Pro. Error: " + result)
            }
        }
    }

    override fun onUnitsChanged() {
        val adapter = viewPager.adapter as ViewPagerAdapter
        // Relies on ViewPagerAdapter keeping SpeedFragment at index 0 of its array.
        val speedFragment = adapter.fragments[0] as SpeedFragment
        speedFragment.updateTopSpeedView()
    }

    override fun onConnected(bundle: Bundle?) {
        checkForGpsConnectivity()
    }

    override fun onConnectionSuspended(cause: Int) {}
    override fun onConnectionFailed(result: ConnectionResult) {}

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a RESULT_OK for the purchase request leads to the success confirmation. Any other
        // result is passed over without a message.
        if(requestCode == REQUEST_PURCHASE_PRO) {
            if(resultCode == Activity.RESULT_OK) {
                val responseCode = data?.getIntExtra("RESPONSE_CODE", 0)
                val purchaseData = data?.getStringExtra("INAPP_PURCHASE_DATA")
                val dataSignature = data?.getStringExtra("INAPP_DATA_SIGNATURE")
                val intent = Intent(this, ConfirmationActivity::class.java)
                intent.putExtra(ConfirmationActivity.EXTRA_ANIMATION_TYPE, ConfirmationActivity.SUCCESS_ANIMATION)
                intent.putExtra(ConfirmationActivity.EXTRA_MESSAGE, "SpeedWear Pro activated!")
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                startActivity(intent)
            }
        }
    }

    inner class NavigationAdapter: WearableNavigationDrawer.WearableNavigationDrawerAdapter() {
        /**
         * Parallel arrays indexed by pager column. Their order must match the fragments array in
         * ViewPagerAdapter.
         */
        val navigationTitles = arrayOf("Speed", "Settings", "Acceleration")
        val navigationIcons = arrayOf(R.drawable.ic_speedometer_white_48dp, R.drawable.ic_settings_white_48dp,
                R.drawable.ic_timer_white_48dp)

        override fun getItemText(pos: Int): String {
            return navigationTitles.get(pos)
        }

        override fun getItemDrawable(pos: Int): Drawable {
            return resources.getDrawable(navigationIcons.get(pos))
        }

        override fun getCount(): Int {
            return navigationTitles.size
        }

        override fun onItemSelected(pos: Int) {
            // Moves to row 0, the only row, and to the column at the chosen drawer index.
            viewPager.setCurrentItem(0, pos)
        }
    }

    inner class CheckForProActivation(): AsyncTask<Void, Void, Boolean>() {
        /**
         * Runs the billing query off the main thread and returns false when no binder is held or
         * the response code is not 0.
         */
        override fun doInBackground(vararg params: Void): Boolean {
            if(billingService != null) {
                val ownedItems = billingService!!.getPurchases(3, packageName, "inapp", null)
                val response = ownedItems.getInt("RESPONSE_CODE")
                if(response == 0) {
                    val ownedSkus = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST")
                    // True only when the "pro" SKU is in the owned list.
                    return ownedSkus.contains(PRO_SKU)
                }
            }
            return false
        }

        override fun onPostExecute(result: Boolean) {
            super.onPostExecute(result)
            // Set from onPostExecute on the main thread, after the background query has finished.
            SpeedWear.PRO_ACTIVATED = result
        }
    }

    inner class ViewPagerAdapter: FragmentGridPagerAdapter {
        /**
         * Created once for each adapter. The array index is the column, in the order Speed, Units,
         * Acceleration.
         */
        val fragments = arrayOf<Fragment>(SpeedFragment(), UnitsFragment(), AccelerationFragment())
        constructor(fm: FragmentManager) : super(fm)

        override fun getFragment(row: Int, column: Int): Fragment {
            return fragments[column]
        }

        override fun getColumnCount(row: Int): Int {
            return fragments.size
        }

        override fun getRowCount(): Int {
            // A single row, so pages are addressed by column alone.
            return 1
        }
    }
}
