// Stand-in for the Jockey JS bridge library (not served by Maven Central): handles one event sent by the page.
package com.jockeyjs;

import java.util.Map;

public abstract class JockeyAsyncHandler {
    protected abstract void doPerform(Map<Object, Object> payload);

    void perform(Map<Object, Object> payload) {
        doPerform(payload);
    }
}
