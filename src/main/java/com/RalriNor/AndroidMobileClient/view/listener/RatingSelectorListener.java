/*
 * Callback reporting a new score together with the selector view that changed.
 */
package com.RalriNor.AndroidMobileClient.view.listener;

import android.view.View;

public interface RatingSelectorListener {
    public void onScoreChange(View ratingSelectorView, int score);
}
