/*
 * Fills the dashboard speedometer for the current car with four readings: this month's costs
 * against last month's in the centre circle, average cost per unit of run on the left, the latest
 * fuel consumption on the right, and the total run in the bottom box. updateStatistics fetches a
 * CarStatistic from StatisticsManager for AppCore's current car id and caches it in a field.
 * updateSpeedometerView then reads that cached object and the car's own settings to set each
 * gauge. Each step catches its own failures and mostly falls back to zero or a default, so missing
 * data shows as empty gauges. Taps on the three circles show toasts built from the values now on
 * the view.
 */
package com.RalriNor.AndroidMobileClient.core.dashboard_cards;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.RalriNor.AndroidMobileClient.Constants;
import com.RalriNor.AndroidMobileClient.DashboardActivity;
import com.RalriNor.AndroidMobileClient.R;
import com.RalriNor.AndroidMobileClient.core.AppCore;
import com.RalriNor.AndroidMobileClient.statistic.CarStatistic;
import com.RalriNor.AndroidMobileClient.statistic.StatisticsManager;
import com.RalriNor.AndroidMobileClient.statistic.models.DNFuelConsumptionStatistics;
import com.RalriNor.AndroidMobileClient.statistic.models.DNFuelDataItem;
import com.RalriNor.AndroidMobileClient.statistic.models.DNSummaryStatisticItem;
import com.RalriNor.AndroidMobileClient.utils.Utils;
import com.RalriNor.AndroidMobileClient.view.widget.SpeedometerView;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * Dashboard card Speedometer
 */
public class SpeedometerCard implements DashboardCardBasis {

    private final String LOG_TAG = "SPEEDOMETER_CARD";
    private Context mContext;
    private SpeedometerView speedometerView;
    private View mView;
    /**
     * Formats toast numbers with at most two fraction digits and a '.' separator; it is set up in
     * the constructor.
     */
    private DecimalFormat precision;
    /**
     * Only one toast is held, so a new message can cancel the one still on screen.
     */
    private Toast mToast;

    /**
     * Cached statistics for the car whose id was current at the last updateStatistics call;
     * updateCar reuses it without fetching again.
     */
    private CarStatistic statistics;


    //constructor
    public SpeedometerCard(Context context, LayoutInflater inflater) {
        // Only a DashboardActivity is accepted; any other context throws before any view work is
        // done.
        if (context instanceof DashboardActivity) {
            mContext = context;
        } else {
            throw new RuntimeException("context must be DashboardActivity!");
        }
        //инициализация вьюшки SpeedometerCard
        mToast = new Toast(mContext);

        // Everything from here sits inside one catch that only prints the stack trace. If
        // inflation fails, mView stays null and getView returns null; if updateStatistics fails,
        // the card exists but its gauges are left unset.
        try{
            // текущий формат чисел
            precision = (DecimalFormat) NumberFormat.getNumberInstance(new Locale("en", "UK"));
            // The pattern "##.##" drops trailing zeros and keeps at most two decimals, so 3.456
            // formats as "3.46" and 2.0 as "2".
            precision.applyPattern("##.##");

            //подключаем нужную верстку
            mView = inflater.inflate(R.layout.dashboard_speedometer_item, null);
            speedometerView = (SpeedometerView) mView.findViewById(R.id.speedometer_view);
            //добавляем слушателя
            speedometerView.setOnSpeedometerClickListener(new SpeedometerClickListener());

            //получаем статистику для текущей машины
            updateStatistics();
        }
       catch(Exception e){
          e.printStackTrace();
        }

    }

    /**
     * Call this when the current car or its data changes: it fetches statistics again by the
     * current car id, then redraws every gauge from them.
     */
    public void updateStatistics() {
        statistics = StatisticsManager.getInstance().getStatistics(AppCore.getInstance().getCurrentCarId());
        //после того как узнали данные – будем рисовать спидометр
        updateSpeedometerView();
    }

    /**
     * Redraws from the cached statistics. Units, currency and total run are read fresh from
     * AppCore, but costs and fuel use stay those of the car last passed to updateStatistics.
     */
    public void updateCar() {
        updateSpeedometerView();
    }

    //обновляем указатели на спидометре
    private void updateSpeedometerView() {
        Log.e("SPEED CARD", "updateSpeedometerView");
        // When inflation failed or the speedometer view wasn't found, nothing is updated.
        if (speedometerView != null) {
            // Each of these steps handles its own errors, so one failing gauge doesn't stop the
            // rest from being set before the single invalidate.
            updateSpeedometerUnits(); //устанавливаем ед. изм пробега авто
            updateCurrentMonthCosts(); //устанавливаем сумму за последний месяц
            updateCurrentFuelConsumption(); //устанавливаем среднее потребление топлива
            updateCostOfOneKM(); //устанавливаем среднюю стоимость 1 км пробега
            updateTotalCarRun(); //устанавливаем величину общего пробега авто

            //устанавливаем изменения
            speedometerView.invalidate();
        }
    }

    //ед. измерения пробега
    private void updateSpeedometerUnits(){
        try {
            String carOdometerUnitTypeName = mContext.getString(R.string.km);
            // Odometer type 2 switches the label to miles; any other type keeps km. A null current
            // car throws here and is only printed, which leaves the previous labels in place.
            if (AppCore.getInstance().getCurrentCar().getOdometerType() == 2) { //mileage in Miles
                carOdometerUnitTypeName = mContext.getString(R.string.mile);
            }
            speedometerView.setmOdometerTypeUnitName(carOdometerUnitTypeName);
            String currencyName = AppCore.getInstance().getCurrentCar().getCurrencyName();
            speedometerView.setmCurrencyName(currencyName);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }


    //устанавливаем затраты ежемесячные
    private void updateCurrentMonthCosts() {
        // Last month's total becomes the centre circle's maximum and this month's total its value,
        // both truncated to int. For example, 1234.9 against 980.6 gives value 1234 with maximum
        // 980.
        try {
            //get current months costs & previous months costs
            double currentMonthCost = getCurrMonthCost();
            double previousMonthCost = getPreviousMonthCost();

            //set new center max
            speedometerView.setmCenterCircleMax((int) previousMonthCost);
            speedometerView.setCenterCircleValue((int) currentMonthCost);
        } catch (Exception exception) { //if exception setup default values
            // Reached only if a view setter throws, because both cost getters swallow their own
            // errors. The left and right circles are zeroed too, and the steps that follow set
            // them again.
            speedometerView.setCenterCircleValue(0);
            speedometerView.setLeftCircleValue(0);
            speedometerView.setRightCircleValue(0);
        }
    }

    //затраты за последний месяц по базе
    private double getCurrMonthCost() {
        // Returns the sum of the last summary item. With no statistics, no summary or an empty
        // list, the lookup throws and 0 is returned.
        double costs = 0;
        try {
            costs = statistics.getSummaryStatistic()
                    .getDataItems()
                    .get(statistics.getSummaryStatistic().getDataItems().size() - 1)
                    .getSumma(); //get last months costs
        } catch (Exception exception) {
        }
        return costs;
    }

    //затраты за предыдущий месяц по базе
    private double getPreviousMonthCost() {
        // Returns the sum of the second-to-last item. With only one month of data the index is -1,
        // the lookup throws and 0 is returned, so the centre maximum becomes 0.
        double costs = 0;
        //get costs for previous month
        try {
            costs = statistics.getSummaryStatistic().getDataItems()
                    .get(statistics.getSummaryStatistic().getDataItems().size() - 2)
                    .getSumma(); //get previous months costs
        } catch (Exception exception) {
        }
        return costs;
    }

    //устанавливаем потребление топлива за 100 км (или для пробега в милях)
    private void updateCurrentFuelConsumption() {
        // The right circle's maximum is fixed at 20.0 whatever the fuel units.
        try {

            //set right circle max

            speedometerView.setmRightCircleMax(20.0);

            DNFuelConsumptionStatistics fuelConsumptionStatistics = statistics.getFuelConsumptionStatistics();
            double value;

            // Получить актуальную информацию о среднем потреблении топлива в л/100 км (или миль/гал)
            int defaultKey = fuelConsumptionStatistics.getDefaultKey();
            // The default key picks the series: 1 reads getFuelData(1, 0), 5 reads getFuelData(5,
            // 0), and any other key reads getFuelData(2, 0). In each case the last entry's value
            // is shown.
            if (defaultKey == 1) {
                value = fuelConsumptionStatistics
                        .getFuelData(1, 0)
                        .get(fuelConsumptionStatistics.getFuelData(1, 0).size() - 1)
                        .getValue();

                speedometerView.setRightCircleValue((float) value);
            }else {
                if(defaultKey == 5){
                    value = fuelConsumptionStatistics
                            .getFuelData(5, 0)
                            .get(fuelConsumptionStatistics.getFuelData(5, 0).size() - 1)
                            .getValue();

                    speedometerView.setRightCircleValue((float) value);
                }
                else
                {
                    value = fuelConsumptionStatistics
                            .getFuelData(2, 0)
                            .get(fuelConsumptionStatistics.getFuelData(2, 0).size() - 1)
                            .getValue();

                    speedometerView.setRightCircleValue((float) value);
                }
            }
        } catch (Exception exception) {
            // Missing fuel statistics, an empty series or a null entry all end here and show 0.
            speedometerView.setRightCircleValue((float) 0);
        }
    }

    //средняя стоимость 1 км пробега
    private void updateCostOfOneKM() {
        try {
            double averagePrice = 0;
            // This is the run covered by the summary, maximum minus minimum; for example, 15200
            // and 14200 give 1000.
            int carRunForMonth = statistics.getSummaryStatistic().getRunMax() - statistics.getSummaryStatistic().getRunMin();
            try {
                // A zero run is divided as 1, so the whole sum is shown. For example, a sum of
                // 3000 over a run of 1000 gives 3.0, and over a run of 0 it gives 3000.
                averagePrice = statistics.getSummaryStatistic().getSumma() / (carRunForMonth == 0 ? 1 : carRunForMonth);
                // An infinite quotient is replaced by 0 so the gauge gets a finite value.
                if (averagePrice == Double.NEGATIVE_INFINITY || averagePrice == Double.POSITIVE_INFINITY) {
                    averagePrice = 0;
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            // The value is rounded to two decimal places through Utils.round; if the summary is
            // missing, the outer catch sets 0 instead.
            speedometerView.setLeftCircleValue((float) Utils.round(averagePrice, 2)); //round to 2 position
        } catch (Exception exception) {
            exception.printStackTrace();
            speedometerView.setLeftCircleValue(0);
        }
    }

    //общий пробег авто
    private void updateTotalCarRun() {
        //update bottom rect
        try {
            if (AppCore.getInstance().getCurrentCar() != null) {
                // Type 1 shows getCarRun unchanged. Any other type divides it by
                // Constants.MILE_VS_KM and rounds to the nearest whole number. Both branches
                // append a trailing space.
                if (AppCore.getInstance().getCurrentCar().getOdometerType() == 1) { //mileage in km
                    speedometerView.setBottomRectValue(AppCore.getInstance().getCurrentCar().getCarRun() + " ");
                } else { 				//mileage in Miles
                    int carRunStatistic = AppCore.getInstance().getCurrentCar().getCarRun();
                    double carRunStatisticKM = (double) carRunStatistic / Constants.MILE_VS_KM;
                    try {
                        carRunStatistic = (int) Math.round(carRunStatisticKM);
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                    speedometerView.setBottomRectValue(carRunStatistic + " ");
                }
            }
        } catch(Exception exception){
            exception.printStackTrace();
            // When reading the run fails, the run at purchase from getCarBuyRun is shown instead,
            // provided a current car exists.
            if (AppCore.getInstance().getCurrentCar() != null) {
                speedometerView.setBottomRectValue(AppCore.getInstance().getCurrentCar().getCarBuyRun() + " ");
            }
        }
    }

    //setup current message for leftClick or rightClick
    private void showMessage(int resId) {
        // Cancelling the previous toast first makes rapid taps replace the message instead of
        // queueing behind it; the Toast created in the constructor gives the first call something
        // to cancel.
        mToast.cancel();
        mToast = Toast.makeText(mContext, mContext.getString(resId),
                Toast.LENGTH_SHORT);
        mToast.show();
    }

    /**
     * Same replace-then-show behaviour as above, for text that is already built.
     */
    private void showMessage(String str) {

        mToast.cancel();
        mToast = Toast.makeText(mContext, str, Toast.LENGTH_SHORT);
        mToast.show();
    }

    /**
     *  Getting speedometer card view
     */
    @Override
    public View getView() {
        Log.e(LOG_TAG,"getView()");
        return mView;
    }

    /**
     * Unconditionally true; the card is offered even when statistics are missing, and it then
     * shows zeros.
     */
    @Override
    public boolean isCanBeShowed() {
        return true;
    }

    /**
     * SpeedOmeterOnClickListener
     */
    private final class SpeedometerClickListener implements SpeedometerView.SpeedometerOnClickListener {

        public SpeedometerClickListener(){
        }

        /**
         * A left value of exactly 0 means no cost per run was computed, so a hint naming the
         * odometer unit is shown. Otherwise the value is formatted with precision plus the
         * currency name, and any failure while building the message falls back to the hint.
         */
        @Override
        public void onLeftClicked() {  //средние затраты на 1 км пробега
            //show different message if data empty
            if (speedometerView.getLeftCircleValue() == 0) {
                showMessage(String.format(mContext.getString(R.string.speedometer_medium_cost_toast),
                        AppCore.getInstance().getCurrentCar().getOdometerTypeName()));
            } else {
                try {
                    showMessage(String.format(mContext.getString(R.string.speedometer_medium_cost_part_toast),
                            AppCore.getInstance().getCurrentCar().getOdometerTypeName(),
                            precision.format(speedometerView.getLeftCircleValue())
                            + " " + AppCore.getInstance().getCurrentCar().getCurrencyName()));
                } catch (Exception exception) {
                    showMessage(String.format(mContext.getString(R.string.speedometer_medium_cost_toast),
                            AppCore.getInstance().getCurrentCar().getOdometerTypeName()));
                }
            }
        }

        /**
         * Uses the date of the last summary item, the same item getCurrMonthCost reads, so the
         * month named matches the centre value. A zero value or a failed lookup shows the generic
         * monthly-cost toast.
         */
        @Override
        public void onCenterClicked() {
            //show messages: Месячные расходы
            if (speedometerView.getCenterCircleValue() == 0) {
                showMessage(R.string.speedometer_medium_cost_month_toast);
            } else {
                try {
                    long date = statistics.getSummaryStatistic()
                            .getDataItems()
                            .get(statistics.getSummaryStatistic().getDataItems().size() - 1)
                            .getDate();
                    showMessage("В " + Utils.getShortDateFromTimestamp(mContext, date) +
                            " потрачено " + precision.format(speedometerView.getCenterCircleValue()) +
                            " " + AppCore.getInstance().getCurrentCar().getCurrencyName());
                } catch (Exception exception) {
                    showMessage(R.string.speedometer_medium_cost_month_toast);
                }
            }
        }

        @Override
        public void onRightClicked() {  //потребление топлива за 100 км пробега

            try {
                String runUnitName = "";
                // Fuel unit type 2 labels the value in mpg, and any other type uses liters per 100
                // km; the label follows the fuel unit type, not the odometer type.
                if (AppCore.getInstance().getCurrentCar().getFuelUnitType() == 2) { //fuel consumption in mpg
                    runUnitName += mContext.getString(R.string.mpg);
                } else {
                    runUnitName = mContext.getString(R.string.liter) + "/100" + mContext.getString(R.string.km);
                }
                showMessage(mContext.getString(R.string.fuel_consumption) + " " + speedometerView.getRightCircleValue()
                        + " " + runUnitName);

            } catch (Exception exception) {
                exception.printStackTrace();
                // Any failure here, such as no current car, shows the prompt toast instead of the
                // reading.
                showMessage(R.string.speedometer_make_some_full_tank_toast);
            }
        }
    }
}
