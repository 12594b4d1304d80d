/*
 * Declares CarListView, a list activity with no members of its own.
 */
package com.RalriNor.AndroidMobileClient;

import android.app.ListActivity;

public class CarListView extends ListActivity
{
}
