package com.RalriNor.AndroidMobileClient.models.promotion;

import com.RalriNor.AndroidMobileClient.models.DNAbstractBaseModel;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * One page of the promotions screen: a name, an optional deal of the day and the promotions
 * listed under it. The manager builds it from one promo object, so the name is the promo's
 * company name and the promo is the deal when it is flagged as deal of the day.
 */
public class DNPromoSection extends DNAbstractBaseModel {
    private String sectionName;
    private DNPromotion dealOfTheDay;
    private ArrayList<DNPromotion> items = new ArrayList<>();

    public DNPromoSection(JSONObject jsonObject) {
        sectionName = stringFromJson(jsonObject, DNPromotion.PROMO_COMPANY_NAME_KEY);
        if (booleanFromJson(jsonObject, DNPromotion.PROMO_DEAL_OF_DAY_KEY)) {
            dealOfTheDay = new DNPromotion(jsonObject);
        }
    }

    public String getSectionName() {
        return sectionName;
    }

    /**
     * Null when the section has no deal of the day.
     */
    public DNPromotion getDealOfTheDay() {
        return dealOfTheDay;
    }

    public ArrayList<DNPromotion> getItems() {
        return items;
    }

    public void setItems(ArrayList<DNPromotion> items) {
        this.items = items;
    }

    /**
     * Null when the index is outside the list.
     */
    public DNPromotion getItemByIndex(int index) {
        if (index < 0 || index >= items.size()) {
            return null;
        }
        return items.get(index);
    }
}
