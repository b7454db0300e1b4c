package com.ixvora.ixvora.IRInterfaces;

import org.json.JSONObject;

/**
 * Implemented by the host app: receives the share texts built by getSharingDetails(...).
 */
public interface IxvoRaSharingInterface {
    /**
     * Keys include referral_link and whatsapp_shareText, which the example reads.
     */
    void getShareData(JSONObject shareData);
}
