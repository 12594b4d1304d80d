// Stand-in for the ASNE social-network library (not served by Maven Central): login result callback.
package com.github.gorbin.asne.core.listener;

import com.github.gorbin.asne.core.listener.base.SocialNetworkListener;

public interface OnLoginCompleteListener extends SocialNetworkListener {
    void onLoginSuccess(int socialNetworkID);
}
