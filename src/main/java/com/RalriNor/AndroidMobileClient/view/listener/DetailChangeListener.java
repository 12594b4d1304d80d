/*
 * Callbacks for a newly created detail, or for a changed detail given with its list index.
 */
package com.RalriNor.AndroidMobileClient.view.listener;

import com.RalriNor.AndroidMobileClient.models.common.DNDetail;

public interface DetailChangeListener {
    public void onDetailCreated(DNDetail detail);
    public void onDetailModified(int detailIndex, DNDetail detail);
}
