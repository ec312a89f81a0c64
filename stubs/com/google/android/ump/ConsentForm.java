/*
 * Stand-in for the User Messaging Platform consent SDK's ConsentForm, written for this project;
 * only its dismissal listener is used.
 */
package com.google.android.ump;

public interface ConsentForm {

    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }
}
