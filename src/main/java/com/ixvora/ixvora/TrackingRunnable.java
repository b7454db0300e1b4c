/*
 * Runs one tracking request. It validates the event and, when the event can't be tracked, writes a
 * failure response into the SDK's shared trackingData, trackingParams and trackingPayload objects.
 * It then posts a runnable that passes trackingData to the tracking callback on the main thread.
 * Install events are refused when already tracked or while the SDK waits for an update, and are
 * dropped silently after the first three launches; other events need an order ID. Events that pass
 * these checks are packed into a Bundle with network details and handed to ReferralTracker. The
 * shared JSON objects are changed in place, so separate runs write into the same objects.
 */
package com.ixvora.ixvora;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.ixvora.ixvora.helpers.PrefsManager;
import com.ixvora.ixvora.network.ReferralTracker;

import org.json.JSONException;

class TrackingRunnable implements Runnable {
    /**
     * The SDK whose context and shared JSON response objects this run reads and changes.
     */
    final IxvoRaImpl sdk;
    final String eventName;
    final PrefsManager storage;
    final String orderId;
    final int purchaseValue;
    final String referCode;
    final String uniqueCode;

    TrackingRunnable(IxvoRaImpl sdk, String eventName, PrefsManager storage, String orderId, int purchaseValue, String referCode, String uniqueCode) {
        this.sdk = sdk;
        this.eventName = eventName;
        this.storage = storage;
        this.orderId = orderId;
        this.purchaseValue = purchaseValue;
        this.referCode = referCode;
        this.uniqueCode = uniqueCode;
    }

    @Override
    public void run() {
        // Built on the main looper, so the posted callback runnables run on the main thread
        // whatever thread executes this one.
        Handler mainHandler = new Handler(sdk.context.getMainLooper());
        // TextUtils.isEmpty is true for both null and "", so either case takes the
        // missing-parameters branch at the end.
        if (!TextUtils.isEmpty(eventName)) {
            IxvoRaImpl.logDebug("ir-track","4");
            IxvoRaImpl.logDebug("InTracking", "IR!!!! " + eventName);
            try {
                // Recorded before any check, so failed responses still name the event.
                sdk.trackingData.put("eventName", eventName);
            } catch (JSONException e) {
                Log.e("IR-IRA", "Error6 = " + e);
            }
            if (eventName.equals("install")) {
                // Checked before waitForUpdate, so an install that was already tracked gets the
                // already-tracked runnable even if the app was also updated.
                if (storage.getPreferences().getBoolean("install_tracked", false)) {
                    try {
                        sdk.trackingPayload.put("conversion", "fail");
                        sdk.trackingPayload.put("Error", eventName + " " + "already tracked or not eligible");
                        sdk.trackingPayload.put("ErrorType", "9");
                        sdk.trackingData.put("Authentication", "fail");
                        sdk.trackingParams.put("conversion_details", sdk.trackingPayload);
                        sdk.trackingData.put("response", sdk.trackingParams);
                    } catch (JSONException e) {
                        IxvoRaImpl.logDebug("IR-IRA", "IR Tracking Response = Authentication : Success \nConversion : Failed \nError : " + eventName + "already tracked on this device.");
                    }
                    // Returns right after posting, so ReferralTracker is not called for this
                    // event.
                    mainHandler.post(new AlreadyTrackedRunnable(this));
                    return;
                } else if (sdk.waitForUpdate()) {
                    try {
                        sdk.trackingPayload.put("conversion", "fail");
                        sdk.trackingPayload.put("Error", eventName + " " + "already tracked or not eligible");
                        sdk.trackingPayload.put("ErrorType", "9");
                        sdk.trackingData.put("Authentication", "fail");
                        sdk.trackingParams.put("conversion_details", sdk.trackingPayload);
                        sdk.trackingData.put("response", sdk.trackingParams);
                    } catch (JSONException e) {
                        IxvoRaImpl.logDebug("IR-IRA", "IR Tracking Response = Authentication : Success \nConversion : Failed \nError : not a new install only app updated");
                    }
                    mainHandler.post(new NotNewInstallRunnable(this));
                    return;
                } else {
                    // Not an app update: tracking goes ahead only within the first 3 launches
                    // (app_launches 0 to 2). After that it returns without any callback.
                    int appLaunches = storage.getPreferences().getInt("app_launches", 0);
                    IxvoRaImpl.logDebug("ir-track-l", String.valueOf(appLaunches));
                    if (appLaunches > 2) {
                        return;
                    }
                }
            }//end install check
            // Only non-install events need an order ID; an install with an empty orderId still
            // goes on to ReferralTracker.
            if (!eventName.equals("install")) {
                if (TextUtils.isEmpty(orderId)) {
                    try {
                        sdk.trackingPayload.put("conversion", "fail");
                        sdk.trackingPayload.put("Error", eventName + " " + "already tracked or not eligible");
                        sdk.trackingPayload.put("ErrorType", "9");
                        sdk.trackingData.put("Authentication", "fail");
                        sdk.trackingParams.put("conversion_details", sdk.trackingPayload);
                        sdk.trackingData.put("response", sdk.trackingParams);
                    } catch (JSONException e) {
                        IxvoRaImpl.logDebug("IR-IRA", "IR Tracking Response = Authentication : Invalid \nConversion : Failed \nError : Parameter missing, orderID or eventName cannot be empty or null");
                    }

                    mainHandler.post(new InvalidParamsRunnable(this));
                    return;
                }
            }

            Bundle data = new Bundle();
            data.putString("event", eventName);
            data.putString("orderID", orderId);
            data.putInt("purchaseValue", purchaseValue);
            data.putString("referCode", referCode);
            data.putString("unique_code", uniqueCode);
            // Only networkType and wifi_ssid are taken from the network bundle, and the SSID is
            // stored under the key networkSSID.
            Bundle networkInfo = IxvoRaImpl.getNetworkInfoBundle(sdk.context);
            data.putString("networkType", networkInfo.getString("networkType"));
            data.putString("networkSSID", networkInfo.getString("wifi_ssid"));
            // Gives ReferralTracker preferences read through a new PrefsManager on sdk.context
            // rather than the storage field.
            new ReferralTracker(new PrefsManager(sdk.context).getPreferences(), data, sdk.context).startTracking();
        } else {//Event name empty
            try {
                // In this branch Authentication is written to trackingParams rather than
                // trackingData, and ErrorType is 7 instead of 9.
                sdk.trackingPayload.put("conversion", "fail");
                sdk.trackingPayload.put("Error", "Parameter missing, orderID or eventName cannot be empty or null");
                sdk.trackingPayload.put("ErrorType", "7");
                sdk.trackingParams.put("Authentication", "fail");
                sdk.trackingParams.put("conversion_details", sdk.trackingPayload);
                sdk.trackingData.put("response", sdk.trackingParams);
            } catch (JSONException e) {
                Log.e("IR-IRA", "Tracking Response = Authentication : Invalid \nError : Parameter missing, orderID or eventName cannot be empty or null");
            }
            mainHandler.post(new MissingParamsRunnable(this));
        }
    }
}
