// Stand-in for Twitter Kit (not served by Maven Central): a plain button; a click signs nobody in (failure) unless a test has handed it a session.
package com.twitter.sdk.android.core.identity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

public class TwitterLoginButton extends Button {
    private static TwitterSession handedSession;
    private Callback<TwitterSession> callback;

    public TwitterLoginButton(Context context) {
        this(context, null);
    }

    public TwitterLoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback == null) {
                    return;
                }
                if (handedSession != null) {
                    callback.success(new Result<>(handedSession));
                } else {
                    callback.failure(new TwitterException("Twitter sign-in is not available"));
                }
            }
        });
    }

    /** For tests: the session the next clicks sign in (null: nobody). */
    public static void handSession(TwitterSession session) {
        handedSession = session;
    }

    public void setCallback(Callback<TwitterSession> callback) {
        this.callback = callback;
    }
}
