// Stand-in for the ASNE social-network library (not served by Maven Central): post result callback.
package com.github.gorbin.asne.core.listener;

import com.github.gorbin.asne.core.listener.base.SocialNetworkListener;

public interface OnPostingCompleteListener extends SocialNetworkListener {
    void onPostSuccessfully(int socialNetworkID);
}
