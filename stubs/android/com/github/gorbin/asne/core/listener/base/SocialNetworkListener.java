// Stand-in for the ASNE social-network library (not served by Maven Central): the error callback shared by every listener.
package com.github.gorbin.asne.core.listener.base;

public interface SocialNetworkListener {
    void onError(int socialNetworkID, String requestID, String errorMessage, Object data);
}
