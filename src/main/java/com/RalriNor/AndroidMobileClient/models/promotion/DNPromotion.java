/*
 * Models one promotion from the server: texts, image links, dates, flags and contact data. Values
 * are read from a JSON object once in the constructor and then mostly read through getters; only
 * the deal-of-day and favorite flags can be set. copy() produces a separate instance with the same
 * values. toJsonForFavorite sends just the id and favorite flag back, and compareTo orders
 * promotions by their updated_at time.
 */
package com.RalriNor.AndroidMobileClient.models.promotion;

import com.RalriNor.AndroidMobileClient.models.DNAbstractBaseModel;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings({"FieldCanBeLocal", "SpellCheckingInspection", "unused"})
public class DNPromotion extends DNAbstractBaseModel implements Comparable<DNPromotion> {
    public static final String PROMO_ID_KEY = "promo_id";
    public static final String PROMO_TITLE_KEY = "title";
    public static final String PROMO_COMPANY_NAME_KEY = "name";
    public static final String PROMO_DESCRIPTION_KEY = "description";
    public static final String PROMO_SHORT_DESCRIPTION_KEY = "short_description";
    public static final String PROMO_DEAL_OF_DAY_KEY = "deal_of_the_day";
    public static final String PROMO_START_DATE_KEY = "start_date";
    public static final String PROMO_END_DATE_KEY = "end_date";
    public static final String PROMO_IN_FAV_KEY = "promo_in_fav";
    public static final String PROMO_LOGO_URL_KEY = "image_logo_url";
    public static final String PROMO_IMAGE_SMALL_URL_KEY = "image_small_url";
    public static final String PROMO_IMAGE_BIG_URL_KEY = "image_big_url";
    public static final String PROMO_ECONOMY_KEY = "economy";
    public static final String PROMO_LANDING_PAGE_KEY = "landing_page";
    public static final String PROMO_PHONE_NUMBER_KEY = "phone_number";
    public static final String PROMO_HAS_GEO_KEY = "has_geo";
    public static final String PROMO_CODE_TYPE_KEY = "code_type_id";
    public static final String PROMO_URL = "promo_url";

    private int id;
    private String title;
    private String name;
    private String description;
    private String shortDescription;
    private boolean dealOfDay;
    private long startDate;
    private long endDate;
    private boolean promoInFavorite;
    private String logoUrl;
    private String imageSmallUrl;
    private String imageBigUrl;
    private String economy;
    private String landingPage;
    private String phoneNumber;
    private boolean hasGeo;
    private int codeTypeId;
    // updatedAt has no key constant and no getter; it is read from "updated_at" and used only by
    // compareTo and the copy constructor.
    private long updatedAt;
    private String promoUrl;

    // Copies every field one by one, so a field added to the class must be added here too, or
    // copies will hold its default value. Primitive fields are copied by value and String fields
    // through getCopyString, which keeps null as null.
    public DNPromotion(DNPromotion promotion) {
        id = promotion.id;
        title = getCopyString(promotion.title);
        name = getCopyString(promotion.name);
        description = getCopyString(promotion.description);
        shortDescription = getCopyString(promotion.shortDescription);
        dealOfDay = promotion.dealOfDay;
        startDate = promotion.startDate;
        endDate = promotion.endDate;
        promoInFavorite = promotion.promoInFavorite;
        logoUrl = getCopyString(promotion.logoUrl);
        imageSmallUrl = getCopyString(promotion.imageSmallUrl);
        imageBigUrl = getCopyString(promotion.imageBigUrl);
        economy = getCopyString(promotion.economy);
        landingPage = getCopyString(promotion.landingPage);
        phoneNumber = getCopyString(promotion.phoneNumber);
        hasGeo = promotion.hasGeo;
        codeTypeId = promotion.codeTypeId;
        updatedAt = promotion.updatedAt;
        // promoUrl is assigned by reference instead; since String is immutable, the copy still
        // cannot be changed through the original.
        this.promoUrl = promotion.promoUrl;
    }

    public DNPromotion copy() {
        // The copy's flags can be changed with setDealOfDay or setPromoInFavorite without
        // affecting this instance.
        return new DNPromotion(this);
    }
    
    // Every field is filled through the base-class helpers, one key per field. "updated_at" is
    // read by a literal key rather than a constant.
    public DNPromotion(JSONObject jsonObject) {
        id = intFromJson(jsonObject, PROMO_ID_KEY);
        title = stringFromJson(jsonObject, PROMO_TITLE_KEY);
        name = stringFromJson(jsonObject, PROMO_COMPANY_NAME_KEY);
        description = stringFromJson(jsonObject, PROMO_DESCRIPTION_KEY);
        shortDescription = stringFromJson(jsonObject, PROMO_SHORT_DESCRIPTION_KEY);
        dealOfDay = booleanFromJson(jsonObject, PROMO_DEAL_OF_DAY_KEY);
        startDate = longFromJson(jsonObject, PROMO_START_DATE_KEY);
        endDate = longFromJson(jsonObject, PROMO_END_DATE_KEY);
        promoInFavorite = booleanFromJson(jsonObject, PROMO_IN_FAV_KEY);
        logoUrl = stringFromJson(jsonObject, PROMO_LOGO_URL_KEY);
        imageSmallUrl = stringFromJson(jsonObject, PROMO_IMAGE_SMALL_URL_KEY);
        imageBigUrl = stringFromJson(jsonObject, PROMO_IMAGE_BIG_URL_KEY);
        economy = stringFromJson(jsonObject, PROMO_ECONOMY_KEY);
        landingPage = stringFromJson(jsonObject, PROMO_LANDING_PAGE_KEY);
        phoneNumber = stringFromJson(jsonObject, PROMO_PHONE_NUMBER_KEY);
        hasGeo = booleanFromJson(jsonObject, PROMO_HAS_GEO_KEY);
        codeTypeId = intFromJson(jsonObject, PROMO_CODE_TYPE_KEY);
        updatedAt = longFromJson(jsonObject, "updated_at");
        promoUrl = stringFromJson(jsonObject, PROMO_URL);
    }

    public JSONObject toJsonForFavorite() {
        // Produces {"promo_id": id, "promo_in_fav": flag}, for example {"promo_id": 42,
        // "promo_in_fav": true} after setPromoInFavorite(true) on promotion 42. A JSONException is
        // ignored and yields whatever was put so far.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(PROMO_ID_KEY, id);
            jsonObject.put(PROMO_IN_FAV_KEY, isPromoInFavorite());
        } catch (JSONException ignore) { }
        return jsonObject;
    }

    // [Start getter & setter
    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public boolean isDealOfDay() {
        return dealOfDay;
    }

    public void setDealOfDay(boolean dealOfDay) {
        this.dealOfDay = dealOfDay;
    }

    public long getEndDate() {
        return endDate;
    }

    public boolean isPromoInFavorite() {
        return promoInFavorite;
    }

    public void setPromoInFavorite(boolean promoInFavorite) {
        this.promoInFavorite = promoInFavorite;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public String getImageBigUrl() {
        return imageBigUrl;
    }

    public String getEconomy() {
        return economy;
    }

    public String getLandingPage() {
        return landingPage;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    private String getCopyString(String source) {
        // new String gives a distinct String object with the same characters.
        return source != null? new String(source): null;
    }

    public String getPromoUrl() {
        return promoUrl;
    }

    public boolean isHasGeo() {
        return hasGeo;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    @Override
    public int compareTo(DNPromotion promotion) {
        // Explicit comparisons avoid the overflow that subtracting two longs and casting to int
        // could cause. With updatedAt 100 against 200 the result is -1, so an ascending sort puts
        // the smaller updatedAt first.
        if (updatedAt > promotion.updatedAt) {
            return 1;
        }

        if (updatedAt < promotion.updatedAt) {
            return -1;
        }

        // Equal timestamps give 0 whatever the ids, so a stable sort keeps such promotions in
        // their input order.
        return 0;
    }

    public int getCodeTypeId() {
        return codeTypeId;
    }

    // [End getter & setter]
}
