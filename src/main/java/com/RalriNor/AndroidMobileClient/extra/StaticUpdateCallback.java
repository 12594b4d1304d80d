/*
 * Notifications a caller receives from static table sync and update checks.
 */
package com.RalriNor.AndroidMobileClient.extra;

public interface StaticUpdateCallback
{
    public void endUpdate();
    public void progressMessage(String message);
    public void checkIsExistUpdate(boolean isExist);
}
