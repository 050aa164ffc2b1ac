/* Stand-in for Firebase's InstanceIdResult (see FirebaseInstanceId.java). */
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getToken();
}
