package com.RalriNor.AndroidMobileClient.view.widget.material;

import android.content.Context;
import android.util.AttributeSet;

import com.github.clans.fab.FloatingActionMenu;

/**
 * The dashboard's floating action menus: a round main button that opens and closes the buttons
 * placed inside it in XML (com.github.clans.fab.FloatingActionButton). isOpened, open, close,
 * setOnMenuToggleListener (OnMenuToggleListener) and setOnMenuButtonClickListener come from the
 * library class.
 */
public class FloatingActionsMenu extends FloatingActionMenu {

    public FloatingActionsMenu(Context context) {
        super(context);
    }

    public FloatingActionsMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FloatingActionsMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
