/*
 * Holds one car part entry: part and node ids and names, manufacturer, model, and separate prices
 * for the part and for the work. It is a Parcelable so Android can pass it between components.
 * writeToParcel flattens the fields, and CREATOR rebuilds an instance through the private Parcel
 * constructor, which must read them back in the same order.
 */
package com.RalriNor.AndroidMobileClient.models.common;

import android.os.Parcel;
import android.os.Parcelable;

import com.RalriNor.AndroidMobileClient.models.DNAbstractBaseModel;

public class DNDetail extends DNAbstractBaseModel implements Parcelable {
    private int partId;
    private int nodeId;
    private String node;
    private String part;
    private String name;
    private String manufacturer;
    private String model;
    private double detailPrice;
    private double workPrice;

    /**
     * Leaves the ids and prices at 0 and the strings null, to be filled through the setters.
     */
    public DNDetail() {}

    /**
     * Takes partId before nodeId, the reverse of the assignments below. Swapping these two int
     * arguments still compiles, so callers must keep the order partId, nodeId.
     */
    public DNDetail(int partId, int nodeId, String node, String part, String name, String manufacturer, String model, double detailPrice, double workPrice) {
        this.nodeId = nodeId;
        this.node = node;
        this.part = part;
        this.partId = partId;
        this.name = name;
        this.manufacturer = manufacturer;
        this.model = model;
        this.detailPrice = detailPrice;
        this.workPrice = workPrice;
    }

    public int getPartId() {
        return this.partId;
    }

    public void setPartId(int partId) {
        this.partId = partId;
    }

    public int getNodeId() {
        return nodeId;
    }

    public void setNodeId(int nodeId) {
        this.nodeId = nodeId;
    }

    public String getNode() {
        return node;
    }

    public String getPart() {
        return part;
    }

    public String getName() {
        return name;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public String getModel() {
        return model;
    }

    public double getDetailPrice() {
        return detailPrice;
    }

    public double getWorkPrice() {
        return workPrice;
    }

    public void setNode(String node) {
        this.node = node;
    }

    public void setPart(String part) {
        this.part = part;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setDetailPrice(double detailPrice) {
        this.detailPrice = detailPrice;
    }

    public void setWorkPrice(double workPrice) {
        this.workPrice = workPrice;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: five strings, then detail
     * price, work price, part id and node id. Changing the order or the set of fields on one side without the
     * other shifts every later value.
     */
    private DNDetail(Parcel parcel) {
        this.node = parcel.readString();
        this.part = parcel.readString();
        this.name = parcel.readString();
        this.manufacturer = parcel.readString();
        this.model = parcel.readString();
        this.detailPrice = parcel.readDouble();
        this.workPrice = parcel.readDouble();
        this.partId = parcel.readInt();
        this.nodeId = parcel.readInt();
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.node);
        parcel.writeString(this.part);
        parcel.writeString(this.name);
        parcel.writeString(this.manufacturer);
        parcel.writeString(this.model);
        parcel.writeDouble(this.detailPrice);
        parcel.writeDouble(this.workPrice);
        parcel.writeInt(this.partId);
        parcel.writeInt(this.nodeId);
    }

    /**
     * Android looks up this public static CREATOR field by name to unparcel a DNDetail.
     * createFromParcel delegates to the private constructor, and newArray returns an array of
     * nulls of the requested size.
     */
    public static final Parcelable.Creator<DNDetail> CREATOR
            = new Parcelable.Creator<DNDetail>() {
        public DNDetail createFromParcel(Parcel in) {
            return new DNDetail(in);
        }

        public DNDetail[] newArray(int size) {
            return new DNDetail[size];
        }
    };
}
