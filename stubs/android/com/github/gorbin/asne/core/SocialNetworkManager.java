// Stand-in for the ASNE social-network library (not served by Maven Central): the headless fragment holding the social networks by id.
package com.github.gorbin.asne.core;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SocialNetworkManager extends Fragment {
    private final Map<Integer, SocialNetwork> networks = new LinkedHashMap<>();
    private OnInitializationCompleteListener initializationListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (initializationListener != null) {
            initializationListener.onSocialNetworkManagerInitialized();
        }
    }

    public void addSocialNetwork(SocialNetwork socialNetwork) {
        networks.put(socialNetwork.getID(), socialNetwork);
    }

    public SocialNetwork getSocialNetwork(int id) {
        SocialNetwork network = networks.get(id);
        if (network == null) {
            throw new IllegalArgumentException("Social network with id = " + id + " not found");
        }
        return network;
    }

    public List<SocialNetwork> getInitializedSocialNetworks() {
        return new ArrayList<>(networks.values());
    }

    public void setOnInitializationCompleteListener(OnInitializationCompleteListener listener) {
        initializationListener = listener;
    }

    public void logoutAll() {
        for (SocialNetwork network : networks.values()) {
            network.logout();
        }
    }

    public interface OnInitializationCompleteListener {
        void onSocialNetworkManagerInitialized();
    }
}
