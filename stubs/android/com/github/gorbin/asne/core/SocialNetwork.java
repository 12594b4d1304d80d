// Stand-in for the ASNE social-network library (not served by Maven Central): no provider is reachable, so it signs nobody in unless a test hands it a person (handPerson).
package com.github.gorbin.asne.core;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.github.gorbin.asne.core.listener.OnLoginCompleteListener;
import com.github.gorbin.asne.core.listener.OnPostingCompleteListener;
import com.github.gorbin.asne.core.listener.OnRequestSocialPersonCompleteListener;
import com.github.gorbin.asne.core.persons.SocialPerson;

import java.util.HashMap;
import java.util.Map;

public abstract class SocialNetwork {
    private static final Map<Integer, SocialPerson> handedPersons = new HashMap<>();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private SocialPerson person;
    private OnLoginCompleteListener loginListener;
    private OnRequestSocialPersonCompleteListener personListener;

    /** For tests: the next login on network {@code id} signs {@code person} in (null: nobody). */
    public static void handPerson(int id, SocialPerson person) {
        handedPersons.put(id, person);
    }

    public abstract int getID();

    public boolean isConnected() {
        return person != null;
    }

    public void setOnLoginCompleteListener(OnLoginCompleteListener listener) {
        loginListener = listener;
    }

    public void setOnRequestCurrentPersonCompleteListener(OnRequestSocialPersonCompleteListener listener) {
        personListener = listener;
    }

    /** Answers later on the main thread, like the real sign-in screens, to the listener set by then. */
    public void requestLogin() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                person = handedPersons.get(getID());
                if (loginListener == null) {
                    return;
                }
                if (person != null) {
                    loginListener.onLoginSuccess(getID());
                } else {
                    loginListener.onError(getID(), "login", "Sign-in is not available", null);
                }
            }
        });
    }

    public void requestCurrentPerson() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (personListener == null) {
                    return;
                }
                if (person != null) {
                    personListener.onRequestSocialPersonSuccess(getID(), person);
                } else {
                    personListener.onError(getID(), "person", "Not signed in", null);
                }
            }
        });
    }

    public void requestPostLink(Bundle params, String message, final OnPostingCompleteListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (person != null) {
                    listener.onPostSuccessfully(getID());
                } else {
                    listener.onError(getID(), "post_link", "Not signed in", null);
                }
            }
        });
    }

    public void logout() {
        person = null;
    }
}
