/*
 * Holds one part a user is ordering, with its detail, category, type, condition and side. It
 * offers a completeness check, Parcelable transport between Android components, and the JSON
 * object that DNPartsOrderEntity places in its parts array.
 */
package com.RalriNor.AndroidMobileClient.models.common;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class DNOrderPartsItem implements Parcelable
{
    private String title;
    private String subTitle;
    private String detailName;
    private int detailID;
    private String categoryName;
    private int categoryId;
    private int typeOfDetail;
    private int stateOfDetail;
    private int sideOfDetail;
    private int numberInList;
    private double reqCost;
    private int partSide;

    /**
     * isFill caches a result: isFill() recomputes and stores it, and writeToParcel sends whichever
     * value was stored last.
     */
    private boolean isFill, isHasSide;

    public DNOrderPartsItem()
    {
        isFill = false;
    }

    public boolean isHasSide() {
        return isHasSide;
    }

    public void setIsHasSide( boolean isHasSide ){
        this.isHasSide = isHasSide;
    }

    /**
     * The item counts as complete only when it names a detail (by non-zero id or non-empty name),
     * has a non-zero category, and has a non-zero side if isHasSide is set. For example detailID
     * 0, detailName "Door", categoryId 5, isHasSide true and sideOfDetail 0 give false because of
     * the side rule alone. Each call overwrites the stored isFill.
     */
    public boolean isFill()
    {
        isFill = true;
        if(this.getDetailID() == 0 && (this.detailName == null || this.detailName.isEmpty())){
            isFill = false;
        }
        if(this.getCategoryId() == 0){
            isFill = false;
        }
        if(this.isHasSide && this.getSideOfDetail() == 0) {
            isFill = false;
        }
        return isFill;
    }


    /**
     * Reads in exactly the order writeToParcel writes. The fill flag arrives as an int, where 0
     * means false and any other value true. Changing the order on one side only would shift every
     * later field.
     */
    public DNOrderPartsItem(Parcel in)
    {
        numberInList        = in.readInt();
        title               = in.readString();
        subTitle            = in.readString();
        detailName          = in.readString();
        detailID            = in.readInt();
        categoryName        = in.readString();
        categoryId          = in.readInt();
        typeOfDetail        = in.readInt();
        stateOfDetail       = in.readInt();
        sideOfDetail        = in.readInt();
        reqCost             = in.readDouble();

        if( in.readInt() == 0 )
            isFill = false;
        else isFill = true;

        partSide            = in.readInt();
    }

    public static final Creator<DNOrderPartsItem> CREATOR =
            new Creator<DNOrderPartsItem>() {
                @Override
                public DNOrderPartsItem createFromParcel(Parcel source) {
                    return new DNOrderPartsItem(source);
                }

                @Override
                public DNOrderPartsItem[] newArray(int size) {
                    return new DNOrderPartsItem[size];
                }
            };

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeInt(numberInList);
        dest.writeString(title);
        dest.writeString(subTitle);
        dest.writeString(detailName);
        dest.writeInt(detailID);
        dest.writeString(categoryName);
        dest.writeInt(categoryId);
        dest.writeInt(typeOfDetail);
        dest.writeInt(stateOfDetail);
        dest.writeInt(sideOfDetail);
        dest.writeDouble(reqCost);
        if( isFill )  dest.writeInt(1);
        else dest.writeInt(0);
        dest.writeInt( partSide );
    }

    public String getDetailName()
    {
        return detailName;
    }

    public void setDetailName(String detailName)
    {
        this.detailName = detailName;
    }

    public String getCategoryName()
    {
        return categoryName;
    }

    public void setCategoryName(String categoryName)
    {
        this.categoryName = categoryName;
    }

    public int getTypeOfDetail()
    {
        return typeOfDetail;
    }

    public void setTypeOfDetail(int typeOfDetail)
    {
        this.typeOfDetail = typeOfDetail;
    }

    public int getStateOfDetail()
    {
        return stateOfDetail;
    }

    public void setStateOfDetail(int stateOfDetail)
    {
        this.stateOfDetail = stateOfDetail;
    }

    public int getDetailID() {
        return detailID;
    }

    public void setDetailID(int detailID)
    {
        this.detailID = detailID;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public int getSideOfDetail() {
        return sideOfDetail;
    }

    public void setSideOfDetail(int sideOfDetail) {
        this.sideOfDetail = sideOfDetail;
    }

    /**
     * Sends detailName, not detailID, as part_type, and typeOfDetail under part_original. Title,
     * subtitle, category name, cost and partSide are not sent. A JSONException is dropped
     * silently, leaving only the keys added before it.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();

        try {
            json.put("part_type", detailName);
            json.put("part_section", categoryId);
            json.put("part_condition", stateOfDetail);
            json.put("part_original", typeOfDetail);
            json.put("part_side", sideOfDetail);
        } catch (JSONException e) {}

        return json;
    }
}
