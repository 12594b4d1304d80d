/*
 * Callback passing a list of images and a position within that list, for showing them.
 */
package com.RalriNor.AndroidMobileClient.view.listener;

import com.RalriNor.AndroidMobileClient.models.common.DNImage;

import java.util.ArrayList;

public interface ShowSplashImageListener {
    public void showSplashImage(ArrayList<DNImage> images, int position);
}
