/*
 * Holds monthly rows, a first action date and a nested Summs whose values the top-level getters
 * forward. Unlike the Summs in AllCostWithTune, summa is a String here and the run values are
 * boxed Integers, so they can be null.
 */
package com.RalriNor.AndroidMobileClient.statistic.models;

import java.util.List;

public class AllCosts {
    /**
     * summs has no setter and no constructor sets it. Each forwarding getter below dereferences it
     * directly, so they all throw NullPointerException while it is null.
     */
    private Summs summs;
    private List<AllCostWithTuneData> data;
    private String first_action_date;

    public List<AllCostWithTuneData> getData() {
        return data;
    }

    public void setData(List<AllCostWithTuneData> data) {
        this.data = data;
    }

    public String getFirst_action_date() {
        return first_action_date;
    }

    public void setFirst_action_date(String first_action_date) {
        this.first_action_date = first_action_date;
    }

    public String getCnt() {
        return summs.getCnt();
    }

    public String getSumma() {
        return summs.getSumma();
    }

    /**
     * Returns a boxed Integer that can be null; unboxing it to int at the caller would then throw.
     */
    public Integer getRun_min() {
        return summs.getRun_min();
    }

    public Integer getRun_max() {
        return summs.getRun_max();
    }

    @Override
    public String toString() {
        // The elements of data print in Object's default form, because AllCostWithTuneData does
        // not override toString; a null summs prints as null.
        return "AllCosts{" +
                "summs=" + summs +
                ", data=" + data +
                ", first_action_date='" + first_action_date + '\'' +
                '}';
    }

    private class Summs {
        private String cnt;
        private String summa;
        private Integer run_min;
        private Integer run_max;

        public String getCnt() {
            return cnt;
        }

        public void setCnt(String cnt) {
            this.cnt = cnt;
        }

        public String getSumma() {
            return summa;
        }

        public void setSumma(String summa) {
            this.summa = summa;
        }

        public Integer getRun_min() {
            return run_min;
        }

        public void setRun_min(Integer run_min) {
            this.run_min = run_min;
        }

        public Integer getRun_max() {
            return run_max;
        }

        public void setRun_max(Integer run_max) {
            this.run_max = run_max;
        }

        @Override
        public String toString() {
            return "Summs{" +
                    "cnt='" + cnt + '\'' +
                    ", summa='" + summa + '\'' +
                    ", run_min=" + run_min +
                    ", run_max=" + run_max +
                    '}';
        }
    }
}
