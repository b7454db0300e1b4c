package com.ixvora.ixvora.helpers;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.ixvora.ixvora.IxvoRaImpl;

/**
 * Reads the brand settings that the host app declares as {@code <meta-data>} in its manifest:
 * ixvora_bid (the brand id), ixvora_bid_e (the encoded brand id) and ixvora_disable_log.
 */
public class MetaDataConfig {
    private Bundle metaData;

    public MetaDataConfig(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            metaData = info.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            IxvoRaImpl.logDebug("IR-MDC", "Error1 = " + e);
        }
        // Missing metadata or an unknown package leaves an empty bundle, so the getters return
        // their defaults instead of throwing.
        if (metaData == null) {
            metaData = new Bundle();
        }
    }

    /**
     * 0 when the manifest declares no brand id.
     */
    public int getBid() {
        return metaData.getInt("ixvora_bid", 0);
    }

    /**
     * null when the manifest does not declare it.
     */
    public String getBidE() {
        return metaData.getString("ixvora_bid_e");
    }

    public String getDisableLog() {
        return metaData.getString("ixvora_disable_log");
    }
}
