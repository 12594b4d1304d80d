/*
 * Holds one repair line of an event: the chosen node and option ids, title, vendor, model and
 * price, filled from server JSON or through setters. The JSON constructor takes the owning eventId
 * as an argument rather than reading it from the object. toRepairJson and toTuneJson write the
 * option, node, title, vendor, model and price fields back out under the keys the constructor
 * reads. delete() removes the stored row by localId through DatabaseManager, so it relies on
 * localId having been set.
 */
package com.RalriNor.AndroidMobileClient.models.common;

import android.content.Context;

import com.RalriNor.AndroidMobileClient.db.DatabaseManager;
import com.RalriNor.AndroidMobileClient.models.DNAbstractBaseModel;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class DNRepair extends DNAbstractBaseModel implements  Serializable{

    /**
     * localId is set only through setLocalId, since neither constructor reads it. method and
     * updatedAt are read from JSON, but neither export method writes them.
     */
    private int localId, eventId, eventDetailId, repairNodeId, repairDetailId, updatedAt, method;

    private double repairDetailPrice;

    /**
     * These strings stay null after the empty constructor. Any of them left null is dropped from
     * the exported JSON, because JSONObject.put removes a key whose value is null.
     */
    private String repairDetailTitle, repairNodeTitle, repairDetailVendor, repairDetailModel;

    public DNRepair(){

    }

    /**
     * The key repair_detail_node_id fills repairNodeId, and repair_detail_option_id fills
     * repairDetailId, which is why the field and key names differ.
     */
    public DNRepair(JSONObject object, int eventId){
        this.eventId = eventId;

        this.eventDetailId = intFromJson(object, "event_detail_id");

        this.repairNodeId = intFromJson(object,"repair_detail_node_id");

        this.repairDetailId = intFromJson(object, "repair_detail_option_id");

        this.repairDetailTitle = stringFromJson(object, "repair_detail_title");

        this.repairNodeTitle = stringFromJson(object, "repair_detail_title");

        this.repairDetailVendor = stringFromJson(object, "repair_detail_vendor");

        this.repairDetailModel = stringFromJson(object, "repair_detail_model");

        this.repairDetailPrice = doubleFromJson(object, "repair_detail_price");

        this.updatedAt = intFromJson(object,"updated_at");

        this.method = intFromJson(object, "method");
    }

    /**
     * Deletes by localId alone; no other field is used to find the row.
     */
    public void delete(Context context){
        DatabaseManager.getInstance(context).deleteRepairByLocalId(localId);
    }

    public double getRepairDetailPrice() {
        return repairDetailPrice;
    }

    public void setEventId(int eventId) {
        this.eventId = eventId;
    }

    public int getEventId() {
        return eventId;
    }

    public void setLocalId(int localId) {
        this.localId = localId;
    }

    public int getLocalId() {
        return localId;
    }

    public void setRepairDetailId(int repairOptionId) {
        this.repairDetailId = repairOptionId;
    }

    public int getRepairDetailId() {
        return repairDetailId;
    }

    public void setRepairDetailModel(String repairDetailModel) {
        this.repairDetailModel = repairDetailModel;
    }

    public int getEventDetailId() {
        return eventDetailId;
    }

    public void setEventDetailId(int eventDetailId) {
        this.eventDetailId = eventDetailId;
    }

    public int getMethod() {
        return method;
    }

    public void setMethod(int updatedMethod) {
        this.method = updatedMethod;
    }

    public int getUpdatedAt() {
        return updatedAt;
    }

    public String getRepairDetailModel() {
        return repairDetailModel;
    }

    public void setRepairDetailPrice(double repairDetailPrice) {
        this.repairDetailPrice = repairDetailPrice;
    }

    public void setRepairNodeTitle(String repairNodeTitle) {
        this.repairNodeTitle = repairNodeTitle;
    }

    public String getRepairNodeTitle() {
        return repairNodeTitle;
    }

    public void setRepairDetailVendor(String repairDetailVendor) {
        this.repairDetailVendor = repairDetailVendor;
    }

    public String getRepairDetailVendor() {
        return repairDetailVendor;
    }

    public void setUpdatedAt(int updatedAt) {
        this.updatedAt = updatedAt;
    }

    public int getRepairNodeId() {
        return repairNodeId;
    }

    public void setRepairNodeId(int repairNodeId) {
        this.repairNodeId = repairNodeId;
    }

    public String getRepairDetailTitle() {
        return repairDetailTitle;
    }

    public void setRepairDetailTitle(String repairDetailTitle) {
        this.repairDetailTitle = repairDetailTitle;
    }

    /**
     * Writes six fields under the keys the constructor reads. eventId, eventDetailId, localId,
     * updatedAt, method and repairNodeTitle are left out. On a JSONException the trace is printed
     * and the object built so far is returned.
     */
    public JSONObject toRepairJson(){
        JSONObject object = new JSONObject();
        try {
            object.put("repair_detail_option_id", repairDetailId);

            object.put("repair_detail_node_id", repairNodeId);

            object.put("repair_detail_title", repairDetailTitle);

            object.put("repair_detail_vendor", repairDetailVendor);

            object.put("repair_detail_model", repairDetailModel);

            object.put("repair_detail_price", repairDetailPrice);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * Builds the same six keys from the same fields as toRepairJson, with the same handling of a
     * JSONException.
     */
    public JSONObject toTuneJson(){
        JSONObject object = new JSONObject();
        try {
            object.put("repair_detail_option_id", repairDetailId);

            object.put("repair_detail_node_id", repairNodeId);

            object.put("repair_detail_title", repairDetailTitle);

            object.put("repair_detail_vendor", repairDetailVendor);

            object.put("repair_detail_model", repairDetailModel);

            object.put("repair_detail_price", repairDetailPrice);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

}
