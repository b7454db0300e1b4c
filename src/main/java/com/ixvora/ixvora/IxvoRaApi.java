/*
 * Public entry point of the SDK, declaring its tracking, referral, popup, sharing, user-detail and
 * callback-registration operations. Instances come only through getInstance, which hands back
 * IxvoRaImpl's instance.
 */
package com.ixvora.ixvora;

import android.content.Context;

import com.ixvora.ixvora.IRInterfaces.IRCloseButtonCallbackInterface;
import com.ixvora.ixvora.IRInterfaces.IRTrackReferrerCode;
import com.ixvora.ixvora.IRInterfaces.IRTrackingCallback;
import com.ixvora.ixvora.IRInterfaces.IxvoRaSharingInterface;
import com.ixvora.ixvora.IRInterfaces.ShareBtnViewInterface;
import com.ixvora.ixvora.IRInterfaces.UserDetailsCallback;

public abstract class IxvoRaApi {

    /**
     * Delegates to IxvoRaImpl.getInstance, so callers hold the abstract type and never construct
     * an implementation themselves.
     */
    public static IxvoRaApi getInstance(Context context) {
        return IxvoRaImpl.getInstance(context);
    }

    /**
     * purchaseValue is an int, so fractional amounts can't be passed here.
     */
    public abstract void tracking(String eventName, String orderID, int purchaseValue, String referCode, String uniqueCode);

    public abstract void trackInvite(String source);

    /**
     * type names the campaign's text to show: its terms or how it works.
     */
    public abstract void showPopup(String type, int campaignId);

    public abstract void userDetails(String fname, String email,
                                     String mobile, int campaignId,
                                     String subscriptionId, String customValues);

    public abstract void userDetailListener(UserDetailsCallback callback);

    /**
     * TrackingRunnable writes both success and failure outcomes into the SDK's tracking data,
     * which is passed to IxvoRaImpl.notifyTrackingCallback on the main thread.
     */
    public abstract void ir_TrackingCallbackListener(IRTrackingCallback callback);

    public abstract void getSharingDetails(IxvoRaSharingInterface listener, String name, String email, String mobile, int campaignId);

    public abstract void getReferrerCode(IRTrackReferrerCode callback);

    public abstract void ShareBtnView(ShareBtnViewInterface listener, int campaignId);

    public abstract void closeButtonListener(IRCloseButtonCallbackInterface callback);

    public abstract void invite(String widgetUrl);

    public abstract void inline_btn(int campaignId);

    public abstract void showWelcomeMessage();

    public abstract void setLocale(String localeCode);

}
