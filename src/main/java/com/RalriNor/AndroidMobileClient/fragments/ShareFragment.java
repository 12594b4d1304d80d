/*
 * Lets the user share the promotion held by ShareDialogActivity on Facebook or VK through the ASNE
 * library. onCreateView reuses a SocialNetworkManager fragment found by tag, or creates one with
 * both networks and adds it. A button tap records the network id and calls tryShare. If that
 * network is not connected, tryShare only starts a login; otherwise it asks for the current
 * person. That request's success callback posts the promotion link, and the posting listener shows
 * a toast and closes the activity.
 */
package com.RalriNor.AndroidMobileClient.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.RalriNor.AndroidMobileClient.Constants;
import com.RalriNor.AndroidMobileClient.R;
import com.RalriNor.AndroidMobileClient.ShareDialogActivity;
import com.RalriNor.AndroidMobileClient.models.promotion.DNPromotion;
import com.github.gorbin.asne.core.SocialNetwork;
import com.github.gorbin.asne.core.SocialNetworkManager;
import com.github.gorbin.asne.core.listener.OnLoginCompleteListener;
import com.github.gorbin.asne.core.listener.OnPostingCompleteListener;
import com.github.gorbin.asne.core.listener.OnRequestSocialPersonCompleteListener;
import com.github.gorbin.asne.core.persons.SocialPerson;
import com.github.gorbin.asne.facebook.FacebookSocialNetwork;
import com.github.gorbin.asne.vk.VkSocialNetwork;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The {@link ShareFragment} allows you to share a promotion via social networks
 */
public class ShareFragment extends Fragment implements View.OnClickListener, SocialNetworkManager.OnInitializationCompleteListener, OnLoginCompleteListener, OnRequestSocialPersonCompleteListener {
    /**
     * Static, so it holds the manager found or created by the latest instance to run onCreateView.
     */
    public static SocialNetworkManager mSocialNetworkManager;

    /**
     * Network picked by the last tryShare; the person and posting callbacks work on it.
     */
    private SocialNetwork socialNetwork;
    private int currASNESocialNetwork;

    public ShareFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_share, container, false);

        view.findViewById(R.id.share_fb).setOnClickListener(this);
        view.findViewById(R.id.share_vk).setOnClickListener(this);

        ArrayList<String> fbScope = new ArrayList<String>();
        fbScope.addAll(Arrays.asList("public_profile, email"));
        // A manager added earlier under this tag is reused, so a second one is not added.
        SocialNetworkManager networkManager = (SocialNetworkManager) getFragmentManager().findFragmentByTag("SocialIntegrationMain.SOCIAL_NETWORK_TAG");
        mSocialNetworkManager = networkManager;
        if(networkManager == null){
            mSocialNetworkManager = new SocialNetworkManager();

            FacebookSocialNetwork fbNetwork = new FacebookSocialNetwork(this, fbScope);
            mSocialNetworkManager.addSocialNetwork(fbNetwork);

            VkSocialNetwork vkNetwork = new VkSocialNetwork(this, "VK_APP_ID", Constants.sVkScope);
            mSocialNetworkManager.addSocialNetwork(vkNetwork);

            // The new manager is added as a fragment under the same tag the lookup uses.
            getFragmentManager().beginTransaction().add(mSocialNetworkManager, "SocialIntegrationMain.SOCIAL_NETWORK_TAG").commit();
            mSocialNetworkManager.setOnInitializationCompleteListener(this);
        } else {
            // With a reused manager, login callbacks on its initialized networks are pointed at
            // this instance.
            if(!networkManager.getInitializedSocialNetworks().isEmpty()) {
                for(SocialNetwork socialNetwork : mSocialNetworkManager.getInitializedSocialNetworks()){
                    socialNetwork.setOnLoginCompleteListener(this);
                }
            }
        }

        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.background_layout:
                // Tapping the background closes the host activity.
                getActivity().finish();
                break;
            case R.id.share_fb:
                // Facebook network id
                currASNESocialNetwork = 4;
                tryShare();
                break;
            case R.id.share_vk:
                // VK network id
                currASNESocialNetwork = 5;
                tryShare();
                break;
        }
    }

    private void tryShare() {
        socialNetwork = mSocialNetworkManager.getSocialNetwork(currASNESocialNetwork);

        // Not connected: only a login starts, and the post waits for a tap made while connected.
        if (!socialNetwork.isConnected()) {
            socialNetwork.requestLogin();
        } else {
            socialNetwork.setOnRequestCurrentPersonCompleteListener(this);
            socialNetwork.requestCurrentPerson();
        }
    }

    /**
     * Both success and error close the host activity and show a toast.
     */
    private OnPostingCompleteListener postingComplete = new OnPostingCompleteListener() {
        @Override
        public void onPostSuccessfully(int socialNetworkID) {
            Toast.makeText(getActivity(), "Sent", Toast.LENGTH_LONG).show();
            getActivity().finish();
        }

        @Override
        public void onError(int socialNetworkID, String requestID, String errorMessage, Object data) {
            getActivity().finish();
            Toast.makeText(getActivity(), "Error while sending: " + errorMessage, Toast.LENGTH_LONG).show();
        }
    };

    @Override
    public void onSocialNetworkManagerInitialized() {

    }

    @Override
    public void onRequestSocialPersonSuccess(int i, SocialPerson socialPerson) {
        // The host must be a ShareDialogActivity; when it has no promotion, nothing is posted.
        DNPromotion promo = ((ShareDialogActivity)getActivity()).getPromo();
        if (promo != null){
            Bundle postParams = new Bundle();
            // The promotion's title, landing page and big image fill the link post, and its short
            // description is the message.
            postParams.putString("name", promo.getTitle());
            postParams.putString("link", promo.getLandingPage());
            postParams.putString("picture", promo.getImageBigUrl());
            socialNetwork.requestPostLink(postParams, promo.getShortDescription(), postingComplete);
        }
    }

    @Override
    public void onLoginSuccess(int i) {

    }

    @Override
    public void onError(int i, String s, String s2, Object o) {

    }
}
