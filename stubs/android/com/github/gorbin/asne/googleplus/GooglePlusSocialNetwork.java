// Stand-in for the ASNE Google+ network (not served by Maven Central): network id 3, signs nobody in unless a test hands a person.
package com.github.gorbin.asne.googleplus;

import androidx.fragment.app.Fragment;

import com.github.gorbin.asne.core.SocialNetwork;

public class GooglePlusSocialNetwork extends SocialNetwork {
    public static final int ID = 3;

    public GooglePlusSocialNetwork(Fragment fragment) {
    }

    @Override
    public int getID() {
        return ID;
    }
}
