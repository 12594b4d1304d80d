/*
 * Receives the number of steps that succeeded when a queue run ends.
 */
package com.RalriNor.AndroidMobileClient.network.iq;

public interface IqFinishCallback {
    void onFinish(int successCount);
}
