/*
 * Holds one recorded car event for the history list as plain fields with getters and setters:
 * titles, issuer, station name, date parts, mileage, cost, refuelling details, image references
 * and a local id. Its natural ordering compares actionDate, then mileage, then local_event_id,
 * each ascending. Sorting a list of these cards therefore puts the earliest timestamps first, and
 * breaks ties by lower mileage and then by lower local id.
 */
package com.RalriNor.AndroidMobileClient.models.cards;

public class DNCardHistory extends DNCard implements Comparable<DNCardHistory> {
    private String actionTitle;
    private String subTitle;
    private String eventIssuer;
    private String azsName;
    private int eventId;
    private int actionTypeId;
    private long actionDate; /// timestamp
    private int mileage;
    private int category;
    private double price;
    private boolean isFilledFullTank;
    private double litersAmount;
    private double priceOfLiter;
    private int fuelTypeId;
    /**
     * Stored and returned by reference; neither setBitmaps nor getBitmaps copies the array.
     */
    private String[] bitmaps;
    /**
     * Final tie-breaker in compareTo when date and mileage are equal.
     */
    private int local_event_id;
    private int method;
    /**
     * day, month and year are set independently of actionDate; nothing here derives one from the
     * other, so they can disagree if only one is updated.
     */
    private int day;
    private int month;
    private int year;

    public String getSubTitle() {
        return subTitle;
    }

    public long getActionDate() {
        return actionDate;
    }

    public void setActionDate(long actionDate) {
        this.actionDate = actionDate;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public boolean isFilledFullTank() {
        return isFilledFullTank;
    }

    public void setFilledFullTank(boolean filledFullTank) {
        isFilledFullTank = filledFullTank;
    }

    public int getFuelTypeId() {
        return fuelTypeId;
    }

    public void setFuelTypeId(int fuelTypeId) {
        this.fuelTypeId = fuelTypeId;
    }

    public String getAzsName() {
        return azsName;
    }

    public void setAzsName(String azsName) {
        this.azsName = azsName;
    }

    public String getEventIssuer() {
        return eventIssuer;
    }

    public void setEventIssuer(String eventIssuer) {
        this.eventIssuer = eventIssuer;
    }

    public int getActionTypeId() {
        return actionTypeId;
    }

    public int getMethod() {
        return method;
    }

    public void setMethod(int method) {
        this.method = method;
    }

    public int getDay() {
        return day;
    }

    public int getMonth() {
        return month;
    }

    public int getYear() {
        return year;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getCategory() {
        return category;
    }

    public String[] getBitmaps() {
        return bitmaps;
    }

    public double getPrice() {
        return price;
    }

    public int getMileage() {
        return mileage;
    }

    public int getEventId() {
        return eventId;
    }

    public double getLitersAmount() {
        return litersAmount;
    }

    public double getPriceOfLiter() {
        return priceOfLiter;
    }

    public int getLocalEventId() {
        return local_event_id;
    }

    /**
     * Delegates unchanged to DNCard's title.
     */
    @Override
    public String getTitle() {
        return super.getTitle();
    }

    public String getActionTitle() {
        return actionTitle;
    }

    public void setActionTitle(String actionTitle) {
        this.actionTitle = actionTitle;
    }

    public void setEventId(int eventId) {
        this.eventId = eventId;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public void setBitmaps(String[] bitmaps) {
        this.bitmaps = bitmaps;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public void setMileage(int mileage) {
        this.mileage = mileage;
    }

    public void setLitersAmount(double litersAmount) {
        this.litersAmount = litersAmount;
    }

    public void setPriceOfLiter(double priceOfLiter) {
        this.priceOfLiter = priceOfLiter;
    }

    public void setLocalEventId(int local_event_id) {
        this.local_event_id = local_event_id;
    }

    public void setActionTypeId(int actionTypeId) {
        this.actionTypeId = actionTypeId;
    }

    /**
     * This setter and setFilledFullTank both write isFilledFullTank, and getFuellingIsFullTank and
     * isFilledFullTank both read it, so either pair can be used.
     */
    public void setFuellingIsFullTank(boolean isFullTank) {
        this.isFilledFullTank = isFullTank;
    }

    public boolean getFuellingIsFullTank() {
        return this.isFilledFullTank;
    }

    /**
     * Returns actionTitle, which is null until setActionTitle is called.
     */
    @Override
    public String toString() {
        return actionTitle;
    }

    /**
     * Uses explicit comparisons on the longs rather than subtracting them, so large gaps between
     * timestamps cannot overflow an int result; 2000 against 1000 gives 1.
     */
    public int compareCardsByDate(DNCardHistory history) {

        if(this.actionDate > history.actionDate){
            return 1;
        } else if(this.actionDate < history.actionDate){
            return -1;
        } else {
            return 0;
        }

    }

    /**
     * Same three-way pattern on mileage; 1200 against 1500 gives -1.
     */
    public int compareCardsByRun(DNCardHistory history){

        if(this.mileage > history.mileage){
            return 1;
        } else if(this.mileage < history.mileage){
            return -1;
        } else {
            return 0;
        }

    }

    /**
     * Orders by local_event_id, the last key in compareTo.
     */
    public int compareByLocalId(DNCardHistory history){
        if(this.local_event_id > history.local_event_id){
            return 1;
        } else if(this.local_event_id < history.local_event_id){
            return -1;
        } else {
            return 0;
        }
    }

    /**
     * Each key is consulted only when the previous one ties. Example: equal actionDate, mileage
     * 1200 against 1500, gives -1 from compareCardsByRun, so the 1200 card sorts first. The result
     * is 0 only when all three fields match. Passing null throws when its fields are read.
     */
    @Override
    public int compareTo(DNCardHistory card) {
        int c = compareCardsByDate(card);
        if(c == 0){
            c = compareCardsByRun(card);
        }
        if(c == 0){
            c = compareByLocalId(card);
        }
        return c;
    }
}
