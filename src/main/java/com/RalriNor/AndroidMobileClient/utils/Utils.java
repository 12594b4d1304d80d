package com.RalriNor.AndroidMobileClient.utils;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.util.Patterns;

import com.RalriNor.AndroidMobileClient.Constants;
import com.RalriNor.AndroidMobileClient.R;
import com.RalriNor.AndroidMobileClient.core.AppCore;
import com.RalriNor.AndroidMobileClient.db.DatabaseManager;
import com.RalriNor.AndroidMobileClient.models.common.DNCar;
import com.RalriNor.AndroidMobileClient.models.common.DNEvent;
import com.RalriNor.AndroidMobileClient.models.common.DNProfileUser;
import com.RalriNor.AndroidMobileClient.models.statics.DNGasStationModel;
import com.RalriNor.AndroidMobileClient.statistic.models.DNFuelDataItem;
import com.RalriNor.AndroidMobileClient.statistic.models.DNStatisticItemEntity;
import com.RalriNor.AndroidMobileClient.statistic.models.DNSummaryStatistic;
import com.RalriNor.AndroidMobileClient.statistic.models.DNSummaryStatisticItem;
import com.RalriNor.AndroidMobileClient.statistic.models.StatisticsData;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Shared helpers: dates, number formatting, statistics arrays, device checks, the saved avatar
 * and the wiping of local user data. All timestamps are Unix seconds; dates are read in the
 * device time zone unless a method says otherwise. Months given as arguments are 0-based, as in
 * Calendar and DatePicker; months returned as numbers are 1-based.
 */
public class Utils {

    private static final String LOG_TAG = "Utils";

    /**
     * Request code of pickPhoto; screens handle the picked image under this code.
     */
    private static final int PICK_PHOTO_REQUEST_CODE = 200;

    private static final String DATE_FORMAT = "dd-MM-yyyy";

    private static final int AVATAR_MAX_SIZE = 1024;

    /* Time */

    public static long getCurrentTimeStamp() {
        return System.currentTimeMillis() / 1000L;
    }

    /**
     * Parses "yyyy-M-d HH:mm:ss" or "dd-MM-yyyy" in the device time zone, for example
     * "2020-3-5 00:00:00" or "05-03-2020". Any other text gives 0.
     */
    public static long parseUTimeAndGiveTimestamp(String uTime) {
        String[] patterns = {"yyyy-M-d HH:mm:ss", DATE_FORMAT};
        for (String pattern : patterns) {
            try {
                SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
                format.setLenient(false);
                return format.parse(uTime).getTime() / 1000L;
            } catch (ParseException e) {
                // try the next pattern
            }
        }
        Log.e(LOG_TAG, "cannot parse date " + uTime);
        return 0;
    }

    /**
     * The given day at the current time of day, so that today is never earlier than now.
     */
    public static long getTimeStampFromDate(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, day);
        return calendar.getTimeInMillis() / 1000L;
    }

    /**
     * Noon of the day the timestamp falls on.
     */
    public static long get12PMTimestampsFromTimestamps(long timestamp) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp * 1000L);
        calendar.set(Calendar.HOUR_OF_DAY, 12);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis() / 1000L;
    }

    /**
     * Whole days in a span of seconds, for example 2 for 200000.
     */
    public static int howManyDaysInTimestamp(long timestamp) {
        return (int) (timestamp / 86400L);
    }

    /**
     * Seconds in one period of a regulation's frequency_date_type: 1 day, 2 week, 3 average
     * month, 4 average year; any other type counts as 1 second, leaving a count unscaled.
     */
    public static long getTimestampForPeriodByType(int frequencyDateType) {
        switch (frequencyDateType) {
            case 1:
                return 86400L;
            case 2:
                return 86400L * 7L;
            case 3:
                return 2629743L;
            case 4:
                return 31556926L;
            default:
                return 1L;
        }
    }

    /**
     * Today at noon, the time of day reminders are set to.
     */
    public static long getDateForReminder() {
        return get12PMTimestampsFromTimestamps(getCurrentTimeStamp());
    }

    /**
     * The given day at noon.
     */
    public static long getDateForReminder(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, day, 12, 0, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis() / 1000L;
    }

    /**
     * A calendar set to now, for reminder date comparisons.
     */
    public static Calendar getCalendarReminder() {
        return Calendar.getInstance();
    }

    /**
     * key "day" (1-31), "month" (1-12) or "year"; any other key gives 0.
     */
    public static int getPartOfDateFromTimestampByKey(long timestamp, String key) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp * 1000L);
        switch (key) {
            case "day":
                return calendar.get(Calendar.DAY_OF_MONTH);
            case "month":
                return calendar.get(Calendar.MONTH) + 1;
            case "year":
                return calendar.get(Calendar.YEAR);
            default:
                return 0;
        }
    }

    /**
     * The same as getPartOfDateFromTimestampByKey, in the device time zone, where the offline
     * reminder check also compares days.
     */
    public static int getPartOfDateFromTimestampByKeyForReminders(long timestamp, String key) {
        return getPartOfDateFromTimestampByKey(timestamp, key);
    }

    /* Formatting */

    /**
     * "dd-MM-yyyy", for example "05-03-2020".
     */
    public static String dateStringFromTimeStamp(long timestamp) {
        return new SimpleDateFormat(DATE_FORMAT, Locale.US).format(new Date(timestamp * 1000L));
    }

    public static String dateStringFromTimeStampForReminder(long timestamp) {
        return dateStringFromTimeStamp(timestamp);
    }

    /**
     * The same form as dateStringFromTimeStamp; month is 1-based here.
     */
    public static String getDateString(int day, int month, int year) {
        return String.format(Locale.US, "%02d-%02d-%04d", day, month, year);
    }

    public static String getDateFromTimestamp(long timestamp) {
        return dateStringFromTimeStamp(timestamp);
    }

    /**
     * Short month name and year, for example "Mar 2020".
     */
    public static String getShortDateFromTimestamp(Context context, long timestamp) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp * 1000L);
        return getShortMonthName(context, calendar.get(Calendar.MONTH)) + " " + calendar.get(Calendar.YEAR);
    }

    /**
     * As getShortDateFromTimestamp, for the month before: "Feb 2020" for a date in March 2020.
     */
    public static String getShortLastMonthDateFromTimestamp(Context context, long timestamp) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp * 1000L);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.add(Calendar.MONTH, -1);
        return getShortMonthName(context, calendar.get(Calendar.MONTH)) + " " + calendar.get(Calendar.YEAR);
    }

    /**
     * The short name of the timestamp's month alone, for example "Mar".
     */
    public static String getShortLastMonthDateFromTimestampTest(Context context, long timestamp) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp * 1000L);
        return getShortMonthName(context, calendar.get(Calendar.MONTH));
    }

    private static String getShortMonthName(Context context, int month) {
        return context.getResources().getStringArray(R.array.month_names_short)[month].trim();
    }

    /**
     * At most two decimals, no grouping, "." as separator, so the text parses back with
     * Double.parseDouble: 12.0 gives "12", 12.345 gives "12.35".
     */
    public static String formatDoubleToString(double value) {
        return new DecimalFormat("0.##", DecimalFormatSymbols.getInstance(Locale.US)).format(value);
    }

    /**
     * Always two decimals: 8.5 gives "8.50".
     */
    public static String getStringFromDoubleWithFormatted(double value) {
        return String.format(Locale.US, "%.2f", value);
    }

    /**
     * Rounds half up to the given number of decimals: round(2.345, 2) is 2.35.
     */
    public static double round(double value, int places) {
        return new BigDecimal(Double.toString(value)).setScale(places, RoundingMode.HALF_UP).doubleValue();
    }

    /**
     * The volume unit of the car's fuel: US gallons for fuel unit type 2, else litres.
     */
    public static String getFuelUnitLabel(int carId) {
        Context context = Constants.DNApplicationContext;
        DNCar car = DatabaseManager.getInstance(context).getOnlyCarByCarId(carId);
        if (car != null && car.getFuelUnitType() == 2) {
            return context.getString(R.string.us_gallon);
        }
        return context.getString(R.string.liter);
    }

    /**
     * The event's own title, else the name of its kind: refill (2), repair (1), tuning (4), or the
     * event type of an other event (3).
     */
    public static String getLastEventTitle(Context context, DNEvent event) {
        if (event.getActionTitle() != null && !event.getActionTitle().isEmpty()) {
            return event.getActionTitle();
        }
        switch (event.getActionTypeId()) {
            case 1:
                return context.getString(R.string.repair);
            case 2:
                return context.getString(R.string.refill);
            case 4:
                return context.getString(R.string.tune);
            default:
                if (event.getEventTypeTitle() != null && !event.getEventTypeTitle().isEmpty()) {
                    return event.getEventTypeTitle();
                }
                return context.getString(R.string.other);
        }
    }

    /**
     * The word "year" in the form that follows the number, for example "1 year", "5 years".
     */
    public static String getNameOfYearForDriverStageByYears(Context context, int years) {
        return context.getResources().getQuantityString(R.plurals.driver_stage_years, years);
    }

    /**
     * The city from a place text: the part before the first comma, for example "Kyiv" from
     * "Kyiv, Ukraine".
     */
    public static String getCityNameFromStr(String place) {
        int comma = place.indexOf(',');
        return (comma < 0 ? place : place.substring(0, comma)).trim();
    }

    /* Statistics arrays, one entry per item in item order */

    public static String[] getShortNamesOfMonthArray(Context context, DNStatisticItemEntity entity) {
        return getShortNamesOfMonthArray(context, entity.getStatisticMileageGraphDates());
    }

    public static String[] getShortNamesOfMonthArray(Context context, DNSummaryStatistic summaryStatistic) {
        return getShortNamesOfMonthArray(context, summaryStatistic.getStatisticMileageGraphDates());
    }

    public static String[] getShortNamesOfMonthArray(Context context, ArrayList<DNFuelDataItem> items) {
        return getShortNamesOfMonthArray(context, getGraphDates(items));
    }

    private static String[] getShortNamesOfMonthArray(Context context, Long[] dates) {
        String[] names = new String[dates.length];
        Calendar calendar = Calendar.getInstance();
        for (int i = 0; i < dates.length; i++) {
            calendar.setTimeInMillis(dates[i] * 1000L);
            names[i] = getShortMonthName(context, calendar.get(Calendar.MONTH));
        }
        return names;
    }

    public static String[] getYearsArray(DNStatisticItemEntity entity) {
        return getYearsArray(entity.getStatisticMileageGraphDates());
    }

    public static String[] getYearsArray(DNSummaryStatistic summaryStatistic) {
        return getYearsArray(summaryStatistic.getStatisticMileageGraphDates());
    }

    public static String[] getYearsArray(ArrayList<DNFuelDataItem> items) {
        return getYearsArray(getGraphDates(items));
    }

    private static String[] getYearsArray(Long[] dates) {
        String[] years = new String[dates.length];
        Calendar calendar = Calendar.getInstance();
        for (int i = 0; i < dates.length; i++) {
            calendar.setTimeInMillis(dates[i] * 1000L);
            years[i] = String.valueOf(calendar.get(Calendar.YEAR));
        }
        return years;
    }

    /**
     * The expenses of one kind per item, cut to whole units: 1 repair, 2 fuel, 3 other, 4 tuning;
     * any other kind gives zeros.
     */
    public static int[] getSumArrayFromStatisticItemEntity(DNSummaryStatistic summaryStatistic, int actionType) {
        ArrayList<DNSummaryStatisticItem> items = summaryStatistic.getDataItems();
        int[] sums = new int[items.size()];
        for (int i = 0; i < items.size(); i++) {
            DNSummaryStatisticItem item = items.get(i);
            switch (actionType) {
                case 1:
                    sums[i] = (int) item.getRepairExpenses();
                    break;
                case 2:
                    sums[i] = (int) item.getFuelExpenses();
                    break;
                case 3:
                    sums[i] = (int) item.getOtherExpenses();
                    break;
                case 4:
                    sums[i] = (int) item.getTuningExpenses();
                    break;
            }
        }
        return sums;
    }

    public static double[] getSumArrayFromStatisticItemEntityInDouble(DNStatisticItemEntity entity) {
        ArrayList<StatisticsData> items = entity.getStatisticsDataArrayList();
        double[] sums = new double[items.size()];
        for (int i = 0; i < items.size(); i++) {
            sums[i] = items.get(i).getSumma();
        }
        return sums;
    }

    public static double[] getSumArrayFromStatisticItemEntityInDouble(ArrayList<DNFuelDataItem> items) {
        double[] values = new double[items.size()];
        for (int i = 0; i < items.size(); i++) {
            values[i] = items.get(i).getValue();
        }
        return values;
    }

    public static Long[] getGraphDates(ArrayList<DNFuelDataItem> items) {
        Long[] dates = new Long[items.size()];
        for (int i = 0; i < items.size(); i++) {
            dates[i] = items.get(i).getDate();
        }
        return dates;
    }

    /* Device and app */

    public static boolean isOnline(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * True where view scaling and alpha (API 11) are available.
     */
    public static boolean canUseNewAPI() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    /**
     * Large or extra large screens (about 7 inches and up).
     */
    public static boolean isBigScreen(Context context) {
        return getScreenSize(context) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Extra large screens (about 10 inches).
     */
    public static boolean isVeryBigScreen(Context context) {
        return getScreenSize(context) >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    private static int getScreenSize(Context context) {
        return context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
    }

    /**
     * The app's version name, for example "3.0"; "" if the package cannot be read.
     */
    public static String getAppName(Context context) {
        PackageInfo packageInfo = getPackageInfo(context);
        return packageInfo == null || packageInfo.versionName == null ? "" : packageInfo.versionName;
    }

    /**
     * The app's version code; 0 if the package cannot be read.
     */
    public static int getAppVersion(Context context) {
        PackageInfo packageInfo = getPackageInfo(context);
        return packageInfo == null ? 0 : packageInfo.versionCode;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(LOG_TAG, "own package not found", e);
            return null;
        }
    }

    public static String getDeviceID(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * For example "ru_RU".
     */
    public static String getCurrentLocaleName() {
        return Locale.getDefault().toString();
    }

    public static boolean isEmailValid(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Whether the user database has been copied to the device, at the path the splash screen
     * copies it to.
     */
    public static boolean checkDatabaseOnDevice(Context context) {
        return getDatabaseFile(context, "ralrinor_v2").exists();
    }

    public static boolean checkStaticDatabaseOnDevice(Context context) {
        return getDatabaseFile(context, "static_db").exists();
    }

    private static File getDatabaseFile(Context context, String name) {
        return new File(context.getApplicationInfo().dataDir + File.separator + "databases" + File.separator + name);
    }

    /**
     * Days after today cannot be picked.
     */
    public static void setDatePickerDialogCurrentDayAsMaxDate(DatePickerDialog dialog) {
        dialog.getDatePicker().setMaxDate(System.currentTimeMillis());
    }

    /* Avatar: the file avatar/avatar.jpg in the app's data directory */

    private static File getAvatarFile(Context context) {
        return new File(context.getApplicationInfo().dataDir + File.separator + "avatar" + File.separator + Constants.AVATAR_NAME);
    }

    /**
     * Null without a saved avatar.
     */
    public static Bitmap getAvatar(Context context) {
        File avatarFile = getAvatarFile(context);
        if (!avatarFile.exists()) {
            return null;
        }
        return BitmapFactory.decodeFile(avatarFile.getAbsolutePath());
    }

    /**
     * A file Uri of the saved avatar; null without one.
     */
    public static Uri getAvatarUri(Context context) {
        File avatarFile = getAvatarFile(context);
        return avatarFile.exists() ? Uri.fromFile(avatarFile) : null;
    }

    public static boolean isAvatarExist(Context context) {
        return getAvatarFile(context).exists();
    }

    /**
     * Saves the picture at the Uri (file or content) as the avatar, scaled down to at most
     * 1024 px a side, and records the time in the property avatar_updated_at, which the avatar
     * sync compares with the profile's avatar time. Failures are logged; the old avatar then
     * stays.
     */
    public static void saveAvatar(Uri imageUri, Context context) {
        try {
            saveAvatarBytes(readBytes(imageUri, context), context);
        } catch (IOException e) {
            Log.e(LOG_TAG, "cannot save avatar from " + imageUri, e);
        }
    }

    /**
     * As saveAvatar, but only the reading happens before this returns: the source may be deleted
     * right afterwards, while the avatar is written on a background thread.
     */
    public static void saveAvatarAsync(Uri imageUri, final Context context) {
        final byte[] image;
        try {
            image = readBytes(imageUri, context);
        } catch (IOException e) {
            Log.e(LOG_TAG, "cannot save avatar from " + imageUri, e);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    saveAvatarBytes(image, context);
                } catch (IOException e) {
                    Log.e(LOG_TAG, "cannot save avatar", e);
                }
            }
        }).start();
    }

    private static byte[] readBytes(Uri uri, Context context) throws IOException {
        InputStream in = context.getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("no stream for " + uri);
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    private static void saveAvatarBytes(byte[] image, Context context) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(image, 0, image.length, options);
        options.inSampleSize = 1;
        while (options.outWidth / options.inSampleSize > AVATAR_MAX_SIZE || options.outHeight / options.inSampleSize > AVATAR_MAX_SIZE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeByteArray(image, 0, image.length, options);
        if (bitmap == null) {
            throw new IOException("not an image");
        }
        File avatarFile = getAvatarFile(context);
        avatarFile.getParentFile().mkdirs();
        OutputStream out = new FileOutputStream(avatarFile);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } finally {
            out.close();
        }
        DatabaseManager.getInstance(context).setProperty(Constants.AVATAR_UPDATED_AT, String.valueOf(getCurrentTimeStamp()));
    }

    /**
     * The bitmap scaled to cover a circle of the given diameter and cut to it, transparent
     * outside. Null for a null bitmap.
     */
    public static Bitmap getCircleCroppedBitmap(Bitmap bitmap, int diameter) {
        if (bitmap == null) {
            return null;
        }
        // Scales the shorter side to the diameter and centres the longer one.
        int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
        int left = (bitmap.getWidth() - side) / 2;
        int top = (bitmap.getHeight() - side) / 2;
        Bitmap square = Bitmap.createBitmap(bitmap, left, top, side, side);
        Bitmap scaled = Bitmap.createScaledBitmap(square, diameter, diameter, true);

        Bitmap output = Bitmap.createBitmap(diameter, diameter, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(scaled, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        float radius = diameter / 2f;
        canvas.drawCircle(radius, radius, radius, paint);
        return output;
    }

    /**
     * Opens the gallery; the picked image comes back to the activity's onActivityResult under
     * request code 200.
     */
    public static void pickPhoto(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        activity.startActivityForResult(intent, PICK_PHOTO_REQUEST_CODE);
    }

    /* Account */

    /**
     * Wipes the local data of the signed-in user, the avatar included, so another user can sign
     * in: the user database tables and settings (db_version kept), the sync time, the selected
     * car and the cached statistics.
     */
    public static void changeUser(Context context) {
        changeUserWithoutDeletingAvatar(context);
        File avatarFile = getAvatarFile(context);
        if (avatarFile.exists() && !avatarFile.delete()) {
            Log.e(LOG_TAG, "cannot delete avatar");
        }
    }

    /**
     * As changeUser, but the saved avatar stays, for a user who chose it before registering.
     */
    public static void changeUserWithoutDeletingAvatar(Context context) {
        DatabaseManager.getInstance(context).clearDataBase();
        Preferences preferences = Preferences.getInstance(context);
        preferences.remove("updated_at");
        preferences.remove("last_car_id");
        preferences.remove(Preferences.STATISTICS);
        preferences.remove(Preferences.CAR_STATISTICS);
        AppCore.getInstance().reset();
    }

    /**
     * Ads are for signed-in users; whether ads were bought off is checked by the caller.
     */
    public static boolean isCanShowADS(DNProfileUser user) {
        return user != null;
    }

    /* Lists */

    /**
     * How many stations have been used, that is have a last usage time.
     */
    public static int countOfLastUsageGasStations(ArrayList<DNGasStationModel> gasStations) {
        int count = 0;
        for (DNGasStationModel gasStation : gasStations) {
            if (gasStation.getLastUsageTime() > 0) {
                count++;
            }
        }
        return count;
    }

    /**
     * Same server id (when not 0) or same name.
     */
    public static boolean isExistGasStationModelInArrayList(ArrayList<DNGasStationModel> gasStations, DNGasStationModel gasStation) {
        for (DNGasStationModel item : gasStations) {
            if ((gasStation.getServerId() != 0 && item.getServerId() == gasStation.getServerId())
                    || (item.getName() != null && item.getName().equals(gasStation.getName()))) {
                return true;
            }
        }
        return false;
    }

    /**
     * The position of the car with this server id; 0 when it is not in the list.
     */
    public static int getPositionInSpinnerCarItemsByCarId(ArrayList<DNCar> cars, int carId) {
        for (int i = 0; i < cars.size(); i++) {
            if (cars.get(i).getCarId() == carId) {
                return i;
            }
        }
        return 0;
    }
}
