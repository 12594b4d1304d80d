// Stand-in for Sign in with Apple (the served signinwithapplebutton 0.3 has a 3-argument configuration and a 1-argument callback, not the ones the app calls): the request settings.
package com.willowtreeapps.signinwithapplebutton;

public class SignInWithAppleConfiguration {
    /** Nothing is sent anywhere, so the settings are not kept. */
    public SignInWithAppleConfiguration(String clientId, String redirectUri, String scope, String responseType, String state, String responseMode) {
    }

    public enum Scope {
        ALL("name email");

        private final String signal;

        Scope(String signal) {
            this.signal = signal;
        }

        public String signal() {
            return signal;
        }
    }

    public enum ResponseType {
        ALL("code id_token");

        private final String signal;

        ResponseType(String signal) {
            this.signal = signal;
        }

        public String signal() {
            return signal;
        }
    }
}
