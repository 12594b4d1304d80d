/*
 * Lets an insurance order step report whether its input allows moving on.
 */
package com.RalriNor.AndroidMobileClient.fragments.order_insurance;

public interface IsCanGoToTheNextStep {

    boolean isCanGoToTheNextStep();
}
