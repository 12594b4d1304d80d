// Stand-in for Sign in with Apple (the served signinwithapplebutton 0.3 does not fit the app's calls; Apple can't be reached): show() signs nobody in (cancel) unless a test has handed it a user.
package com.willowtreeapps.signinwithapplebutton;

import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.FragmentManager;

public class SignInWithAppleService {
    private static String[] handedUser;
    private final SignInWithAppleCallback callback;

    public SignInWithAppleService(FragmentManager fragmentManager, String tag, SignInWithAppleConfiguration configuration, SignInWithAppleCallback callback) {
        this.callback = callback;
    }

    /** For tests: the user the next sign-ins return (null: nobody). */
    public static void handUser(String userId, String firstName, String lastName, String email) {
        handedUser = userId == null ? null : new String[]{userId, firstName, lastName, email};
    }

    public void show() {
        final String[] user = handedUser;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (user != null) {
                    callback.onSignInWithAppleSuccess(user[0], user[1], user[2], user[3]);
                } else {
                    callback.onSignInWithAppleCancel();
                }
            }
        });
    }
}
