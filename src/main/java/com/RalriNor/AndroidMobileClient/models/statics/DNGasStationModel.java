package com.RalriNor.AndroidMobileClient.models.statics;

import com.RalriNor.AndroidMobileClient.models.DNAbstractBaseModel;

import java.util.ArrayList;

/**
 * Gas station row of refueling; lastUsageTime is 0 for a station never picked.
 */
public class DNGasStationModel extends DNAbstractBaseModel {
    private int serverId;
    private String name;
    private long lastUsageTime;

    /**
     * Names in list order, for the station auto-complete box.
     */
    public static ArrayList<String> getAllNamesOfGasStations(ArrayList<DNGasStationModel> gasStations) {
        ArrayList<String> names = new ArrayList<>();
        for (DNGasStationModel gasStation : gasStations) {
            names.add(gasStation.getName());
        }
        return names;
    }

    public int getServerId() {
        return serverId;
    }

    public void setServerId(int serverId) {
        this.serverId = serverId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getLastUsageTime() {
        return lastUsageTime;
    }

    public void setLastUsageTime(long lastUsageTime) {
        this.lastUsageTime = lastUsageTime;
    }
}
