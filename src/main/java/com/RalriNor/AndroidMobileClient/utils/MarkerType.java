/*
 * Enumerates map-marker categories, each pairing an optional string key with drawable ids for
 * selected and unselected pin and list icons. GAS, STO and CAR_WASH carry a key and four icons.
 * OTHER carries icons but a null key. ALL and PARTNERS use the empty constructor, so their key is
 * null and every icon id is 0. No constant shown uses the multiple-keys constructor, so
 * getMultipleKeys returns null for each of them.
 */
package com.RalriNor.AndroidMobileClient.utils;

import com.RalriNor.AndroidMobileClient.R;

import java.util.ArrayList;

public enum MarkerType {
    GAS("4bf58dd8d48988d113951735", R.drawable.dn_11_ic_pin_fuel_selected,
            R.drawable.dn_11_ic_pin_fuel, R.drawable.dn_11_ic_list_fuel_selected,
            R.drawable.dn_11_ic_list_fuel),
    STO("52f2ab2ebcbc57f1066b8b44", R.drawable.dn_11_ic_pin_repair_selected,
            R.drawable.dn_11_ic_pin_repair, R.drawable.dn_11_ic_list_repair_selected,
            R.drawable.dn_11_ic_list_repair),
    CAR_WASH("4f04ae1f2fb6e1c99f3db0ba", R.drawable.dn_11_ic_pin_wash_selected,
            R.drawable.dn_11_ic_pin_wash, R.drawable.dn_11_ic_list_wash_selected,
            R.drawable.dn_11_ic_list_wash),
    ALL,
    PARTNERS,
    OTHER(R.drawable.dn_11_ic_pin_other_selected, R.drawable.dn_11_ic_pin_other,
            R.drawable.dn_11_ic_list_other_selected, R.drawable.dn_11_ic_list_other);

    /**
     * Null for ALL, PARTNERS and OTHER, so callers of getKey must handle null.
     */
    private String mKey;
    private ArrayList<String> mMultipleKeys;
    private int mCheckedIcon;
    private int mUncheckedIcon;
    private int mCheckedListIcon;
    private int mUncheckedListIcon;
    MarkerType() {
    }
    MarkerType(String key, int checkedIcon, int uncheckedIcon,
               int checkedListIcon, int uncheckedListIcon) {
        mKey = key;
        mCheckedIcon = checkedIcon;
        mUncheckedIcon = uncheckedIcon;
        mCheckedListIcon = checkedListIcon;
        mUncheckedListIcon = uncheckedListIcon;
    }

    MarkerType(int checkedIcon, int uncheckedIcon,
               int checkedListIcon, int uncheckedListIcon) {
        mCheckedIcon = checkedIcon;
        mUncheckedIcon = uncheckedIcon;
        mCheckedListIcon = checkedListIcon;
        mUncheckedListIcon = uncheckedListIcon;
    }

    MarkerType(ArrayList<String> multipleKeys, int checkedIcon,
               int uncheckedIcon) {
        mMultipleKeys = multipleKeys;
        mCheckedIcon = checkedIcon;
        mUncheckedIcon = uncheckedIcon;
    }

    public String getKey() {
        return mKey;
    }

    public int getCheckedIcon() {
        return mCheckedIcon;
    }

    public int getUncheckedIcon() {
        return mUncheckedIcon;
    }

    public ArrayList<String> getMultipleKeys() {
        return mMultipleKeys;
    }

    public int getCheckedListIcon() {
        return mCheckedListIcon;
    }

    /**
     * Enum constants are process-wide singletons, so this setter changes the list icon for every
     * user of the constant until the process ends.
     */
    public void setmCheckedListIcon(int mCheckedListIcon) {
        this.mCheckedListIcon = mCheckedListIcon;
    }

    public int getUncheckedListIcon() {
        return mUncheckedListIcon;
    }

    /**
     * Like the other setter, this mutates the shared constant for all users.
     */
    public void setmUncheckedListIcon(int mUncheckedListIcon) {
        this.mUncheckedListIcon = mUncheckedListIcon;
    }
}
