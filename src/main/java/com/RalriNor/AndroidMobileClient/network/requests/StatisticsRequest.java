/*
 * Builds the JSON body of a statistics request for one car. The constructor fixes the car id, and
 * the setters and addTable fill in optional filters. toJson writes the car id and the device value
 * every time, and writes each other field only when it was set. isRequestTableByNumber tests a
 * table number against the same table list that toJson sends.
 */
package com.RalriNor.AndroidMobileClient.network.requests;

import com.RalriNor.AndroidMobileClient.model.Date;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class StatisticsRequest{
    private final String TABLE = "data_";
    private final String SEPARATOR_SYMBOL = ";";

    public static final int ALL = 0;
    public static final int OWNER = 1;
    public static final int GUEST = 2;


    private int carId;
    private ArrayList<Integer> numbersOfTables;

    private Date dateTo = null;
    private Date dateFrom = null;
    private int toShow = 0;

    private final String device = "mobile";
    private Date cursorDate = null;

    public StatisticsRequest(int car_id){
        this.carId = car_id;
        numbersOfTables = new ArrayList<Integer>();
    }

    public void setDateTo(int year, int month, int day){
        dateTo = new Date(year, month, day);
    }

    public void setDateFrom(int year, int month, int day){
        dateFrom = new Date(year, month, day);
    }

    public void setCursorDate(int year, int month, int day){ cursorDate = new Date(year, month, day); }

    /**
     * Any flag other than ALL, OWNER or GUEST is ignored, so toShow keeps its previous value,
     * which starts at ALL.
     */
    public void setToShow(int flag){
        if (flag == OWNER || flag == GUEST || flag == ALL)
            toShow = flag;
    }

    public void addTable(int number){
        this.numbersOfTables.add(number);
    }

    /**
     * An empty list means no table filter was set, so every number counts as requested. Each
     * element is unboxed before the == test, so values are compared, not references.
     */
    public boolean isRequestTableByNumber(int number){
        if (numbersOfTables.size() == 0)
            return true;
        for (Integer n: numbersOfTables) {
            if (n == number)
                return true;
        }
        return false;
    }

    public JSONObject toJson(){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("car_id", carId);

            // For tables 1 and 8 the value becomes "tables1;tables8;", with a separator after
            // every entry, including the last one.
            if (numbersOfTables.size() != 0){
                String tables = new String();
                for ( int number: numbersOfTables ) {
                    tables += "tables" + number + SEPARATOR_SYMBOL;
                }
                jsonObject.put("tables", tables);
            }

            // ALL is the default and is sent by leaving "to_show" out, so only OWNER (1) or GUEST
            // (2) appear in the JSON.
            if (toShow != ALL)
                jsonObject.put("to_show", toShow);

            if (dateFrom != null)
                jsonObject.put("date_from", dateFrom.toString());
            if (dateTo != null)
                jsonObject.put("date_to", dateTo.toString());
            jsonObject.put("device", device);

            if (cursorDate != null)
                jsonObject.put("cursor",  cursorDate.toString());

        } catch (JSONException e) {
            // On a JSONException the object is returned with whatever fields were put before the
            // failure.
            e.printStackTrace();
        }
        return jsonObject;
    }
}
