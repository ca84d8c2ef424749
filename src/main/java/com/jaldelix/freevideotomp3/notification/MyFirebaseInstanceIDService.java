/*
 * Firebase calls onTokenRefresh whenever the instance ID token changes. This override fetches the
 * current token but does not store it or pass it on.
 */
package com.jaldelix.freevideotomp3.notification;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    private static final String TAG = "MyFirebaseIIDService";

    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        FirebaseInstanceId.getInstance().getToken();
    }

    private void sendRegistrationToServer(String token) {
    }
}
