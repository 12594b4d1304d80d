/*
 * Parses a statistics reply into three sections: "data_1" for runs, "data_8" for fuel consumption
 * and "data_9" for the summary. It also keeps the whole reply as text. Each getter throws
 * NullPointerException when its section was not parsed, instead of returning null.
 */
package com.RalriNor.AndroidMobileClient.statistic;

import com.RalriNor.AndroidMobileClient.statistic.models.DNFuelConsumptionStatistics;
import com.RalriNor.AndroidMobileClient.statistic.models.DNStatisticItemEntity;
import com.RalriNor.AndroidMobileClient.statistic.models.DNSummaryStatistic;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class CarStatistic {

    private DNStatisticItemEntity runStatistics;
    private DNFuelConsumptionStatistics fuelConsumptionStatistics;
    private DNSummaryStatistic summaryStatistic;

    private String rawStatistics;

    public CarStatistic(JSONObject jsonObject) {
        try {
            // With org.json, getJSONObject throws on a missing key rather than returning null. So
            // a missing "data_1" also leaves "data_8" and "data_9" unread, because the catch skips
            // the rest.
            JSONObject data1 = jsonObject.getJSONObject("data_1");
            if (data1 != null) {
                this.runStatistics = new DNStatisticItemEntity(data1);
            }
            JSONObject data8 = jsonObject.getJSONObject("data_8");
            if (data8 != null){
                this.fuelConsumptionStatistics = new DNFuelConsumptionStatistics(data8);
            }
            JSONObject data9 = jsonObject.getJSONObject("data_9");
            if (data9 != null){
                this.summaryStatistic = new DNSummaryStatistic(data9);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The raw text is kept even when parsing stopped early, so it can hold a reply with
        // missing sections.
        this.rawStatistics = jsonObject.toString();
    }

    public DNStatisticItemEntity getRunStatistics() throws NullPointerException{
        // A missing run section throws here. Callers use that to reject the reply, as
        // StatisticsManager.hasRunSummary does.
        return Objects.requireNonNull(runStatistics);
    }

    public String getRawStatistics() {
        return rawStatistics;
    }

    /**
     * Setting this to null drops the reply text held by the object; the parsed sections stay.
     */
    public void setRawStatistics(String rawStatistics) {
        this.rawStatistics = rawStatistics;
    }

    public DNFuelConsumptionStatistics getFuelConsumptionStatistics() throws NullPointerException{
        return Objects.requireNonNull(fuelConsumptionStatistics);
    }

    public DNSummaryStatistic getSummaryStatistic() throws NullPointerException{
        return Objects.requireNonNull(summaryStatistic);
    }
}
