/*
 * Builds in-memory lists of reference data (body types, colors, event types, fuel types, gas
 * stations, car fuel types, repair nodes, repair details and transmissions) from one JSON reply.
 * The constructor walks the "tables" array and hands each entry, by its numeric "table_id", to a
 * private init method that reads the entry's "data" rows into a new list. A list is only created
 * when its table arrives, so its getter returns null otherwise. Failures are printed and
 * swallowed: one in the outer loop drops all remaining tables, while one inside an init method
 * stops only that table.
 */
package com.RalriNor.AndroidMobileClient.models;

import com.RalriNor.AndroidMobileClient.models.statics.DNBodyType;
import com.RalriNor.AndroidMobileClient.models.statics.DNCarColor;
import com.RalriNor.AndroidMobileClient.models.statics.DNCarFuelType;
import com.RalriNor.AndroidMobileClient.models.statics.DNEventType;
import com.RalriNor.AndroidMobileClient.models.statics.DNFuelType;
import com.RalriNor.AndroidMobileClient.models.statics.DNGasStationModel;
import com.RalriNor.AndroidMobileClient.models.statics.DNRepairDetail;
import com.RalriNor.AndroidMobileClient.models.statics.DNRepairNode;
import com.RalriNor.AndroidMobileClient.models.statics.DNTransmission;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DNSyncLocalStaticData {

    private ArrayList<DNBodyType> bodyTypes;
    private ArrayList<DNCarColor> colors;
    private ArrayList<DNEventType> eventTypes;
    private ArrayList<DNFuelType> fuelTypes;
    private ArrayList<DNGasStationModel> gasStationModels;
    private ArrayList<DNCarFuelType> carFuelTypes;
    private ArrayList<DNRepairNode> repairNodes;
    private ArrayList<DNRepairDetail> repairDetails;
    private ArrayList<DNTransmission> transmissions;


    /**
     * Tables may arrive in any order; each is handled independently, and the constructor never
     * throws, so a bad reply yields an object with some or all lists null.
     */
    public DNSyncLocalStaticData(JSONObject jsonObject) {
        JSONArray jsonArray;
        try {
            // A missing "tables" key, or a table entry without an integer "table_id", ends the
            // loop here and skips every table after it.
            jsonArray = jsonObject.getJSONArray("tables");
            for (int i = 0; i < jsonArray.length() ; i++) {
                JSONObject tableObject = jsonArray.getJSONObject(i);
                // Ids 1 to 6 and 8 to 10 each map to one list; there is no case for 7, so it is
                // ignored like any unknown id.
                switch (tableObject.getInt("table_id")) {
                    case 1:
                        initBodyTypes(tableObject);
                        break;
                    case 2:
                        initColors(tableObject);
                        break;
                    case 3:
                        initEventTypes(tableObject);
                        break;
                    // Table 4 goes to carFuelTypes and table 6 to fuelTypes, two separate lists.
                    case 4:
                        initCarFuels(tableObject);
                        break;
                    case 5:
                        initFuelingAZS(tableObject);
                        break;
                    case 6:
                        initFuelTypes(tableObject);
                        break;
                    case 8:
                        initRepairNodes(tableObject);
                        break;
                    case 9:
                        initRepairDetails(tableObject);
                        break;
                    case 10:
                        initTransmissions(tableObject);
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception e) {
            // Only the stack trace is printed; lists already built from earlier tables stay in
            // place.
            e.printStackTrace();
        }
    }


    private void initBodyTypes(JSONObject jsonObject) {
        try {
            JSONArray jsonArray = jsonObject.getJSONArray("data");

            // A fresh list replaces any earlier one, so if the same table id appears twice only
            // the last copy survives; capacity is the row count.
            bodyTypes = new ArrayList<>(jsonArray.length());

            for (int i = 0; i < jsonArray.length() ; i++) {
                DNBodyType bodyType = new DNBodyType();

                // Each row must have an integer "id" and a "name"; if either is missing the row is
                // not added and the exception ends the loop, so rows before it are kept and rows
                // after it are lost. The same holds for every init method below.
                bodyType.setId(jsonArray.getJSONObject(i).getInt("id"));
                bodyType.setName(jsonArray.getJSONObject(i).getString("name"));

                bodyTypes.add(bodyType);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initColors(JSONObject jsonObject) {
        try {
            JSONArray jsonArray = jsonObject.getJSONArray("data");

            colors = new ArrayList<>(jsonArray.length());

            for (int i = 0; i < jsonArray.length(); i++) {
                DNCarColor color = new DNCarColor();
                color.setId(jsonArray.getJSONObject(i).getInt("id"));
                color.setName(jsonArray.getJSONObject(i).getString("name"));
                colors.add(color);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initEventTypes(JSONObject jsonObject) {
        try {
            JSONArray jsonArray = jsonObject.getJSONArray("data");

            eventTypes = new ArrayList<>(jsonArray.length());

            for (int i = 0; i < jsonArray.length(); i++) {
                DNEventType type = new DNEventType();
                type.setId(jsonArray.getJSONObject(i).getInt("id"));
                type.setName(jsonArray.getJSONObject(i).getString("name"));
                eventTypes.add(type);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initCarFuels(JSONObject jsonObject) {
        try {
            JSONArray jsonArray = jsonObject.getJSONArray("data");

            carFuelTypes = new ArrayList<>(jsonArray.length());

            for (int i = 0; i < jsonArray.length(); i++) {
                DNCarFuelType carFuel = new DNCarFuelType();
                // Id and name go into the fuel-specific setters setFuelId and setFuelName rather
                // than setId and setName.
                carFuel.setFuelId(jsonArray.getJSONObject(i).getInt("id"));
                carFuel.setFuelName(jsonArray.getJSONObject(i).getString("name"));
                carFuelTypes.add(carFuel);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initFuelingAZS(JSONObject jsonObject) {
        try {
            JSONArray jsonArray = jsonObject.getJSONArray("data");

            gasStationModels = new ArrayList<>(jsonArray.length());

            for (int i = 0; i < jsonArray.length(); i++) {
                DNGasStationModel gasStation = new DNGasStationModel();
                // The row id is stored as the server id, and every station starts with a last
                // usage time of 0.
                gasStation.setServerId(jsonArray.getJSONObject(i).getInt("id"));
                gasStation.setName(jsonArray.getJSONObject(i).getString("name"));
                gasStation.setLastUsageTime(0L);
                gasStationModels.add(gasStation);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initFuelTypes(JSONObject jsonObject) {
        try {
            JSONArray jsonArray = jsonObject.getJSONArray("data");

            fuelTypes = new ArrayList<>(jsonArray.length());

            for (int i = 0; i < jsonArray.length(); i++) {
                DNFuelType type = new DNFuelType();
                type.setId(jsonArray.getJSONObject(i).getInt("id"));
                type.setName(jsonArray.getJSONObject(i).getString("name"));
                fuelTypes.add(type);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initRepairNodes(JSONObject jsonObject) {
        try {
            JSONArray jsonArray = jsonObject.getJSONArray("data");

            repairNodes = new ArrayList<>(jsonArray.length());

            for (int i = 0; i < jsonArray.length(); i++) {
                DNRepairNode node = new DNRepairNode();
                node.setId(jsonArray.getJSONObject(i).getInt("id"));
                // The row's "name" is stored through setNode.
                node.setNode(jsonArray.getJSONObject(i).getString("name"));
                repairNodes.add(node);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initRepairDetails(JSONObject jsonObject) {
        try {
            JSONArray jsonArray = jsonObject.getJSONArray("data");

            repairDetails = new ArrayList<>(jsonArray.length());

            for (int i = 0; i < jsonArray.length(); i++) {
                DNRepairDetail detail = new DNRepairDetail();
                detail.setId(jsonArray.getJSONObject(i).getInt("id"));
                // Detail rows also need an integer "node_id", read between id and name; without it
                // the row and all later rows of this table are dropped.
                detail.setNodeId(jsonArray.getJSONObject(i).getInt("node_id"));
                detail.setName(jsonArray.getJSONObject(i).getString("name"));
                repairDetails.add(detail);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initTransmissions(JSONObject jsonObject) {
        try {
            JSONArray jsonArray = jsonObject.getJSONArray("data");

            // Table 10; rows have the same id and name layout as body types.
            transmissions = new ArrayList<>(jsonArray.length());

            for (int i = 0; i < jsonArray.length(); i++) {
                DNTransmission transmission = new DNTransmission();
                transmission.setId(jsonArray.getJSONObject(i).getInt("id"));
                transmission.setName(jsonArray.getJSONObject(i).getString("name"));
                transmissions.add(transmission);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Each getter returns the list object itself, not a copy, so changes by a caller show up here;
     * it is null when the reply had no such table or failed before reaching it.
     */
    public ArrayList<DNBodyType> getBodyTypes() {
        return bodyTypes;
    }

    public ArrayList<DNCarColor> getColors() {
        return colors;
    }

    public ArrayList<DNEventType> getEventTypes() {
        return eventTypes;
    }

    public ArrayList<DNFuelType> getFuelTypes() {
        return fuelTypes;
    }

    public ArrayList<DNGasStationModel> getGasStationModels() {
        return gasStationModels;
    }

    public ArrayList<DNCarFuelType> getCarFuelTypes() {
        return carFuelTypes;
    }

    public ArrayList<DNRepairNode> getRepairNodes() {
        return repairNodes;
    }

    public ArrayList<DNRepairDetail> getRepairDetails() {
        return repairDetails;
    }

    public ArrayList<DNTransmission> getTransmissions() {
        return transmissions;
    }



}
