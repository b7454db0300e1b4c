package com.ixvora.ixvora;

import android.content.Context;

import com.ixvora.ixvora.IRInterfaces.IRCloseButtonCallbackInterface;
import com.ixvora.ixvora.IRInterfaces.IRTrackReferrerCode;
import com.ixvora.ixvora.IRInterfaces.IRTrackingCallback;
import com.ixvora.ixvora.IRInterfaces.IxvoRaSharingInterface;
import com.ixvora.ixvora.IRInterfaces.ShareBtnViewInterface;
import com.ixvora.ixvora.IRInterfaces.UserDetailsCallback;

/**
 * Public entry point of the SDK. Callers get the single implementation through getInstance and
 * never construct it directly.
 */
public abstract class IxvoRaApi {

    public static IxvoRaApi getInstance(Context context) {
        return IxvoRaImpl.getInstance(context);
    }

    /**
     * purchase_value is an int, so fractional amounts can't be passed here.
     */
    public abstract void tracking(String eventName, String orderID, int purchase_value, String referCode, String unique_code);

    public abstract void trackInvite(String unique_code);

    /**
     * topHeight is passed on to the popup layout unchanged.
     */
    public abstract void showPopup(String unique_code, int topHeight);

    public abstract void userDetails(String email, String mobile,
                                     String customerName, int customerId,
                                     String orderId, String couponCode);

    public abstract void userDetailListener(UserDetailsCallback callback);

    public abstract void ir_TrackingCallbackListener(IRTrackingCallback callback);

    public abstract void getSharingDetails(IxvoRaSharingInterface listener, String subjectText, String contentText, String unique_code, int topHeight);

    public abstract void getReferrerCode(IRTrackReferrerCode callback);

    public abstract void ShareBtnView(ShareBtnViewInterface listener, int topHeight);

    public abstract void closeButtonListener(IRCloseButtonCallbackInterface callback);

    public abstract void invite(String language);

    public abstract void inline_btn(int height);

    public abstract void showWelcomeMessage();

    public abstract void setLocale(String localeCode);

}
