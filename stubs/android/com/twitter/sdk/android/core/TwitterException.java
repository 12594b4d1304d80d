// Stand-in for Twitter Kit (not served by Maven Central): a failed Twitter request.
package com.twitter.sdk.android.core;

public class TwitterException extends RuntimeException {
    public TwitterException(String message) {
        super(message);
    }
}
