/*
 * Stand-in for Firebase Instance ID's result type (com.google.firebase:firebase-iid): the
 * instance id and its push token. See FirebaseInstanceId.
 */
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getId();

    String getToken();
}
