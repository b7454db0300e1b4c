package com.ixvora.ixvora.IRInterfaces;

import org.json.JSONObject;

/**
 * Receives the device's contacts once ContactsReader has read them.
 */
public interface IRContactInterface {
    /**
     * Never null from ContactsReader, but lacks the "contacts" key when reading failed.
     */
    void onContactsRead(JSONObject contacts);
}
