// Stand-in for the ASNE Facebook network (not served by Maven Central): network id 4, signs nobody in unless a test hands a person.
package com.github.gorbin.asne.facebook;

import androidx.fragment.app.Fragment;

import com.github.gorbin.asne.core.SocialNetwork;

import java.util.List;

public class FacebookSocialNetwork extends SocialNetwork {
    public static final int ID = 4;

    public FacebookSocialNetwork(Fragment fragment, List<String> permissions) {
    }

    @Override
    public int getID() {
        return ID;
    }
}
