package com.RalriNor.AndroidMobileClient.models.common;

import com.RalriNor.AndroidMobileClient.models.DNAbstractBaseModel;

import org.json.JSONObject;

/**
 * Sponsor of one type (0 general, 1 repair, 2 fueling, 3 other, 4 tuning) with its logos, card image and landing page.
 */
public class DNSponsor extends DNAbstractBaseModel {
    private int serverId;
    private int sponsorType;
    private String name;
    private String bigLogoUrl;
    private String smallLogoUrl;
    private String landingUrl;
    private String description;
    private String cardImageUrl;
    private long updatedAt;

    public DNSponsor() {
    }

    /**
     * Reads one entry of the /sponsors reply. A missing key leaves 0 or null.
     */
    public DNSponsor(JSONObject jsonObject) {
        serverId = intFromJson(jsonObject, ID);
        sponsorType = intFromJson(jsonObject, "type");
        name = stringFromJson(jsonObject, "name");
        bigLogoUrl = stringFromJson(jsonObject, "big_logo_url");
        smallLogoUrl = stringFromJson(jsonObject, "small_logo_url");
        landingUrl = stringFromJson(jsonObject, "landing_url");
        description = stringFromJson(jsonObject, "description");
        cardImageUrl = stringFromJson(jsonObject, "card_image");
        updatedAt = longFromJson(jsonObject, "updated_at");
    }

    public int getServerId() {
        return serverId;
    }

    public void setServerId(int serverId) {
        this.serverId = serverId;
    }

    public int getSponsorType() {
        return sponsorType;
    }

    public void setSponsorType(int sponsorType) {
        this.sponsorType = sponsorType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBigLogoUrl() {
        return bigLogoUrl;
    }

    public void setBigLogoUrl(String bigLogoUrl) {
        this.bigLogoUrl = bigLogoUrl;
    }

    public String getSmallLogoUrl() {
        return smallLogoUrl;
    }

    public void setSmallLogoUrl(String smallLogoUrl) {
        this.smallLogoUrl = smallLogoUrl;
    }

    public String getLandingUrl() {
        return landingUrl;
    }

    public void setLandingUrl(String landingUrl) {
        this.landingUrl = landingUrl;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCardImageUrl() {
        return cardImageUrl;
    }

    public void setCardImageUrl(String cardImageUrl) {
        this.cardImageUrl = cardImageUrl;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }
}
