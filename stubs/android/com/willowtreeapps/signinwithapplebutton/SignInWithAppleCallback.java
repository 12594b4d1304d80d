// Stand-in for Sign in with Apple (the served signinwithapplebutton 0.3 reports only an authorization code; the app reads the user): the sign-in result.
package com.willowtreeapps.signinwithapplebutton;

public interface SignInWithAppleCallback {
    void onSignInWithAppleSuccess(String userID, String firstName, String lastName, String email);

    void onSignInWithAppleFailure(Throwable error);

    void onSignInWithAppleCancel();
}
