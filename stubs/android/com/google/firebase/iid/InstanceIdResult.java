// Stand-in for Firebase instance id (not served by Maven Central): the result of FirebaseInstanceId.getInstanceId().
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getToken();
}
