// Stand-in for the ASNE VK network (not served by Maven Central): network id 5, signs nobody in unless a test hands a person.
package com.github.gorbin.asne.vk;

import androidx.fragment.app.Fragment;

import com.github.gorbin.asne.core.SocialNetwork;

public class VkSocialNetwork extends SocialNetwork {
    public static final int ID = 5;

    public VkSocialNetwork(Fragment fragment, String appId, String[] permissions) {
    }

    @Override
    public int getID() {
        return ID;
    }
}
