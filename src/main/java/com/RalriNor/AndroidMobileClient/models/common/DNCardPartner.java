/*
 * Extends DNCard with a partner type, info text and link, plus an optional sponsor that is set
 * separately from construction.
 */
package com.RalriNor.AndroidMobileClient.models.common;

import com.RalriNor.AndroidMobileClient.models.cards.DNCard;

public class DNCardPartner extends DNCard {
    private String type;
    private String info;
    private String link;

    /**
     * This field is named like its type, and inside this class the bare name means the field. It
     * stays null until setDNSponsor is called, because the constructor does not set it.
     */
    private DNSponsor DNSponsor;

    public DNCardPartner(String type, String info, String link, String title) {
        this.type = type;
        this.info = info;
        this.link = link;
        this.title = title;
    }

    public DNSponsor getDNSponsor() {
        return DNSponsor;
    }

    public void setDNSponsor(DNSponsor DNSponsor) {
        this.DNSponsor = DNSponsor;
    }

    public String getType() {
        return type;
    }

    public String getInfo() {
        return info;
    }

    public String getLink() {
        return link;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public void setLink(String link) {
        this.link = link;
    }

}
