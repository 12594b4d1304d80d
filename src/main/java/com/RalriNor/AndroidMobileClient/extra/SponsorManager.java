/*
 * Keeps one sponsor record for each sponsor type 0 to 4, loaded from the database when the
 * singleton is built, and caches the sponsors' logo and card pictures as files in an
 * images/sponsors directory next to the app's files directory. A sync runs as a chain of calls.
 * startSyncSponsors gets a position by IP and hands it to syncInBackground. That method builds the
 * request with getRequestForServer on the main looper, then applies the reply on a new thread
 * through updateSponsorsInfo. updateSponsorsInfo writes the database, replaces map slots and
 * downloads pictures through updateSponsorsImages, saveImageAsFile and saveSponsorBitmapAsFile.
 * File names come from the type alone, so readers and writers meet at the same path. getInstance
 * must run before any file method, since the constructor sets the shared image directory.
 */
package com.RalriNor.AndroidMobileClient.extra;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.RalriNor.AndroidMobileClient.core.NetworkHandler;
import com.RalriNor.AndroidMobileClient.db.DatabaseManager;
import com.RalriNor.AndroidMobileClient.models.common.DNSponsor;
import com.RalriNor.AndroidMobileClient.network.NetworkManager;
import com.RalriNor.AndroidMobileClient.utils.Utils;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SponsorManager {

    private static final String LOG_TAG = "SPONSOR_MANAGER";

    private static SponsorManager sponsorManager;
    /**
     * Keyed by sponsor type. A null value is an empty slot, which is still reported to the server
     * with id -1, while a missing key is not reported at all.
     */
    private HashMap<Integer, DNSponsor> sponsorHashMap;
    /**
     * Static, but assigned only in the constructor, so the static getSponsorBitmapCardImage
     * depends on getInstance having run at least once.
     */
    private static String PATH_FOR_IMAGES;
    /**
     * Read from a system property with a built-in default and suffixed with "/images/". It is used
     * only as a prefix to strip in getImageFromCacheByUrl.
     */
    private final String URL_RALRINOR_IMAGES = System.getProperty("ralrinor.images.base", "http://www.carlog.example") + "/images/";

    private Context context;

    private SponsorManager(Context context) {
        this.context = context;
        // Swaps the directory name and adds a trailing slash, so "/data/data/pkg/files" becomes
        // "/data/data/pkg/images/sponsors/" and file names can be appended directly.
        PATH_FOR_IMAGES = context.getFilesDir().toString().replace("files", "images/sponsors/");
        sponsorHashMap = new HashMap<>();
        // One database lookup per type, 0 through 4. Whatever the database returns, including
        // null, becomes that slot's value.
        sponsorHashMap.put(0, DatabaseManager.getInstance(context).getSponsorByType(0));
        sponsorHashMap.put(1, DatabaseManager.getInstance(context).getSponsorByType(1));
        sponsorHashMap.put(2, DatabaseManager.getInstance(context).getSponsorByType(2));
        sponsorHashMap.put(3, DatabaseManager.getInstance(context).getSponsorByType(3));
        sponsorHashMap.put(4, DatabaseManager.getInstance(context).getSponsorByType(4));
    }

    /**
     * The first caller's context is kept for the life of the process, and contexts passed later
     * are ignored.
     */
    public static synchronized SponsorManager getInstance(Context context){
        if (sponsorManager == null){
            sponsorManager = new SponsorManager(context);
        }
        return sponsorManager;
    }

    /**
     * Returns null both for an empty slot and for any type outside 0 to 4.
     */
    public synchronized DNSponsor getSponsorByType(int sponsorType){
        return sponsorHashMap.get(sponsorType);
    }

    /**
     * Resolves the name from the type and size. For example, type 2 with "_big" reads
     * PATH_FOR_IMAGES + "fueling_big". A missing file or any exception yields null, and a file
     * that cannot be decoded also gives null.
     */
    public Bitmap getSponsorBitmapByTypeAndSize(int sponsorType, String sponsorIconSize) {
        try {
            // Anything other than "_big" falls back to the small icon
            if (sponsorIconSize == null || !sponsorIconSize.equals("_big"))
                sponsorIconSize = "_small";
            String fileUri = PATH_FOR_IMAGES+getNameForSponsorByType(sponsorType, sponsorIconSize);
            File file = new File(fileUri);
            if (!file.exists()){
                return null;
            } else {
                BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                bmOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
                return BitmapFactory.decodeFile(file.getAbsolutePath(), bmOptions);
            }
        } catch (Exception e){
            e.printStackTrace();
            return null;
        }

    }

    /**
     * Same lookup for the card picture. Type 1 reads "repair_card_image", and type 3 or any
     * unknown type reads "other_card_image".
     */
    public static Bitmap getSponsorBitmapCardImage(int sponsorType){
        try {
            String fileUri = PATH_FOR_IMAGES+getNameForCardImageByType(sponsorType);
            File file = new File(fileUri);
            if (!file.exists()){
                return null;
            } else {
                BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                bmOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
                return BitmapFactory.decodeFile(file.getAbsolutePath(), bmOptions);
            }
        } catch (Exception e) {
            e.printStackTrace();
            e.toString();
        }
        return null;
    }

    /**
     * The argument is a map key, that is, a type. The database row is removed by the sponsor's
     * server id, then its three files, then the map entry. Nothing happens when the map is empty
     * or the slot holds no sponsor.
     */
    private void deleteSponsorBySponsorTypeId(int sponsorId){
        if (sponsorHashMap == null || sponsorHashMap.isEmpty())
            return;
        DNSponsor sponsor = sponsorHashMap.get(sponsorId);
        if (sponsor == null) return;
        DatabaseManager dbManager = DatabaseManager.getInstance(context);
        dbManager.deleteSponsorByServerId(sponsor.getServerId());

        deleteBigLogoBySponsorTypeId(sponsor.getSponsorType());
        deleteSmallLogoBySponsorTypeId(sponsor.getSponsorType());
        deleteCardImageBySponsorTypeId(sponsor.getSponsorType());

        sponsorHashMap.remove(sponsorId);
    }

    /**
     * File.delete just returns false when the file is absent, so only unexpected exceptions reach
     * Crashlytics. The two methods below follow the same pattern.
     */
    private void deleteBigLogoBySponsorTypeId(int sponsorTypeId){
        try {
            String fileUri = PATH_FOR_IMAGES+getNameForSponsorByType(sponsorTypeId, "_big");
            File file = new File(fileUri);
            file.delete();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    private void deleteSmallLogoBySponsorTypeId(int sponsorTypeId){
        try {
            String fileUri = PATH_FOR_IMAGES+getNameForSponsorByType(sponsorTypeId, "_small");
            File file = new File(fileUri);
            file.delete();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    private void deleteCardImageBySponsorTypeId(int sponsorTypeId){
        try {
            String fileUri = PATH_FOR_IMAGES+getNameForCardImageByType(sponsorTypeId);
            File file = new File(fileUri);
            file.delete();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * Builds {"location":{"lat","lon"},"sponsors":[...]} with one entry per map value. For
     * example, slot 0 holding a sponsor with server id 7 and slot 1 empty give
     * {"id":7,"type":0,"updated_at":...} and {"id":-1,"type":1}. A key removed from the map
     * produces no entry.
     */
    public synchronized JSONObject getRequestForServer(double latitude, double longitude){
        JSONObject result = new JSONObject();
        JSONObject geoLocationObj = new JSONObject();
        JSONArray sponsorsArr = new JSONArray();

        // Filled only by sponsors already visited, so an empty slot is dropped only when a held
        // sponsor of the same type came earlier in the loop.
        HashMap<Integer, Boolean> existSponsorsHashMap = new HashMap<>();

        try {
            geoLocationObj.put("lat", latitude);
            geoLocationObj.put("lon", longitude);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        int index = 0;
        for (DNSponsor sponsor: sponsorHashMap.values()) {
            // -1 tells the server this type has no sponsor. It is the same value the server sends
            // back in updateSponsorsInfo to clear a type.
            int serverId = -1;
            if (sponsor != null)
                serverId = sponsor.getServerId();
            JSONObject sponsorObj = new JSONObject();
            try {
                sponsorObj.put("id", serverId);
                if (sponsor != null){
                    sponsorObj.put("type", sponsor.getSponsorType());
                    existSponsorsHashMap.put(sponsor.getSponsorType(), true);
                }
                else {
                    // Если уже есть спонсор такого типа, просто уходим на следующую итерацию.
                    if (existSponsorsHashMap.get(index) != null) {
                        // Needed because continue skips the increment at the end of the loop, and
                        // later empty slots take their type from index.
                        index++;
                        continue;
                    }
                    sponsorObj.put("type", index);
                }

                // Empty slots send only id and type.
                if (sponsor != null){
                    sponsorObj.put("updated_at", sponsor.getUpdatedAt());
                }
                sponsorsArr.put(sponsorObj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            index++;
        }

        try {
            result.put("location", geoLocationObj);
            result.put("sponsors", sponsorsArr);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String resultMessage = result.toString();

        return result;
    }

    /**
     * Only a "status" of "OK" with a non-empty "sponsors" array changes anything. A missing status
     * or array throws JSONException. Each entry other than id -1 updates the database row if the
     * map already holds that type, otherwise it inserts one. Afterwards images are refreshed for
     * every non-null sponsor, not only the changed ones.
     */
    private void updateSponsorsInfo(JSONObject jsonObject) throws JSONException {
        String status = jsonObject.getString("status");
        if (!status.equals("OK")) return;
        JSONArray sponsorsArr = jsonObject.getJSONArray("sponsors");
        if (sponsorsArr.length() <= 0) return;
        DatabaseManager dbManager = DatabaseManager.getInstance(context);
        ArrayList<DNSponsor> sponsorsForSync = new ArrayList<>();
        // The lock covers database writes and map changes but not the downloads after the block.
        // getSponsorByType and getRequestForServer therefore wait only for this part, not for
        // network transfers.
        synchronized (this) {
            for (int i = 0; i < sponsorsArr.length(); i ++){
                int serverId = sponsorsArr.getJSONObject(i).getInt("id");
                if (serverId == -1){
                    int sponsorType = sponsorsArr.getJSONObject(i).getInt("type");
                    // Removes the database row, the files and the map entry for that type before
                    // the slot is put back as null.
                    deleteSponsorBySponsorTypeId(sponsorType);
                    // The slot stays, empty, so the next request still asks for this type.
                    sponsorHashMap.put(sponsorType, null);
                    continue;
                }
                DNSponsor sponsor = new DNSponsor(sponsorsArr.getJSONObject(i));
                // Checked before the slot is replaced. A type seen for the first time is inserted,
                // and a type already held is updated by type.
                if (sponsorHashMap.get(sponsor.getSponsorType()) != null){
                    dbManager.updateSponsorBySponsorType(sponsor);
                } else {
                    dbManager.addSponsor(sponsor);
                }
                sponsorHashMap.put(sponsor.getSponsorType(), sponsor);
            }

            // Copies the non-null sponsors while still locked, so the downloads run on a snapshot
            // instead of the live map.
            for (DNSponsor sponsor: sponsorHashMap.values()) {
                if (sponsor != null)
                    sponsorsForSync.add(sponsor);
            }
        }
        updateSponsorsImages(sponsorsForSync);
    }

    // Sponsor types: 0 general, 1 repair, 2 fueling, 3 other, 4 tuning
    private void deleteAllSponsors(){
        deleteSponsorBySponsorTypeId(0);
        deleteSponsorBySponsorTypeId(2);
        deleteSponsorBySponsorTypeId(1);
        deleteSponsorBySponsorTypeId(4);
        deleteSponsorBySponsorTypeId(3);
    }

    /**
     * Queues a sponsor when either logo file is missing or cannot be decoded, because the
     * existence check decodes the whole file. The card picture is not checked here, but it is
     * downloaded again along with the logos for any queued sponsor.
     */
    private void checkLogoImages() {
        ArrayList<DNSponsor> sponsorsForUpdate = new ArrayList<>();
        DNSponsor generalSponsor = sponsorHashMap.get(0);
        if (generalSponsor != null && (!checkIsExistBigLogo(generalSponsor) || !checkIsExistSmallLogo(generalSponsor)))
            sponsorsForUpdate.add(generalSponsor);

        DNSponsor fuelingSponsor = sponsorHashMap.get(2);
        if (fuelingSponsor != null && (!checkIsExistBigLogo(fuelingSponsor) || !checkIsExistSmallLogo(fuelingSponsor)))
            sponsorsForUpdate.add(fuelingSponsor);

        DNSponsor repairSponsor = sponsorHashMap.get(1);
        if (repairSponsor != null && (!checkIsExistBigLogo(repairSponsor) || !checkIsExistSmallLogo(repairSponsor)))
            sponsorsForUpdate.add(repairSponsor);

        DNSponsor tuningSponsor = sponsorHashMap.get(4);
        if (tuningSponsor != null && (!checkIsExistBigLogo(tuningSponsor) || !checkIsExistSmallLogo(tuningSponsor)))
            sponsorsForUpdate.add(tuningSponsor);

        DNSponsor otherSponsor = sponsorHashMap.get(3);
        if (otherSponsor != null && (!checkIsExistBigLogo(otherSponsor) || !checkIsExistSmallLogo(otherSponsor)))
            sponsorsForUpdate.add(otherSponsor);

        updateSponsorsImages(sponsorsForUpdate);
    }

    /**
     * Each sponsor has its own try, so one failing download does not stop the rest. The card
     * picture is fetched only when its URL is present.
     */
    private void updateSponsorsImages(ArrayList<DNSponsor> sponsorsArr){
        if (sponsorsArr.isEmpty()) return;
        for (DNSponsor sponsor: sponsorsArr) {
            try {
                saveImageAsFile(sponsor.getBigLogoUrl(), getNameForSponsorByType(sponsor.getSponsorType(), "_big"));
                saveImageAsFile(sponsor.getSmallLogoUrl(), getNameForSponsorByType(sponsor.getSponsorType(), "_small"));
                if (sponsor.getCardImageUrl() != null)
                    saveImageAsFile(sponsor.getCardImageUrl(), getNameForCardImageByType(sponsor.getSponsorType()));
            } catch (Exception e){
                e.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    }

    /**
     * Passes the plain file name, for example "general_big", to getImageFromCacheByUrl. There the
     * prefix strip does nothing and the file is looked up under that name.
     */
    private boolean checkIsExistBigLogo(DNSponsor sponsor){
        return !(getImageFromCacheByUrl(getNameForSponsorByType(sponsor.getSponsorType(), "_big")) == null);
    }

    private boolean checkIsExistSmallLogo(DNSponsor sponsor){
        return !(getImageFromCacheByUrl(getNameForSponsorByType(sponsor.getSponsorType(), "_small")) == null);
    }

    /**
     * Types 0, 1, 2 and 4 have their own names. Type 3 and every unknown type share "other", so
     * type 7 with "_small" gives "other_small", the same file as type 3.
     */
    private String getNameForSponsorByType(int sponsorType, String sponsorIconSize){
        String result;
        if (sponsorType == 0)
            result = "general";
        else if (sponsorType == 1)
            result = "repair";
        else if (sponsorType == 4)
            result = "tuning";
        else if (sponsorType == 2)
            result = "fueling";
        else
            result = "other";
        return result + sponsorIconSize;
    }

    /**
     * Same type-to-name mapping as the logos, but static and with a fixed "_card_image" suffix.
     */
    private static String getNameForCardImageByType(int sponsorType){
        String result;
        if (sponsorType == 0)
            result = "general";
        else if (sponsorType == 1)
            result = "repair";
        else if (sponsorType == 4)
            result = "tuning";
        else if (sponsorType == 2)
            result = "fueling";
        else
            result = "other";
        return result + "_card_image";
    }

    /**
     * Strips the URL_RALRINOR_IMAGES prefix and every slash, so "a/b.png" left after the prefix
     * becomes file "ab.png".
     */
    private Bitmap getImageFromCacheByUrl(String sponsorIconUrl){
        sponsorIconUrl = sponsorIconUrl.replace(URL_RALRINOR_IMAGES,"").replace("/", "");
        File file = new File(PATH_FOR_IMAGES + sponsorIconUrl);

        // Decodes with default options and returns null when the file is absent or undecodable.
        if (file.exists()) {
            return BitmapFactory.decodeFile(file.getAbsolutePath());
        } else
            return null;
    }

    /**
     * Downloads the picture and keeps it under the given name. It runs on the sync's worker thread.
     */
    private void saveImageAsFile(String url, String sponsorIconName) {
        // try-with-resources closes the connection stream. A body that does not decode gives a
        // null bitmap, so nothing is written and any earlier file stays. IOExceptions, including a
        // malformed or null URL, are only printed.
        try (InputStream stream = new URL(url).openStream()) {
            Bitmap bitmap = BitmapFactory.decodeStream(stream);
            if (bitmap != null) {
                saveSponsorBitmapAsFile(bitmap, sponsorIconName);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the directory and an empty file on the calling thread, then writes the PNG on a new
     * thread. The method returns before the data is written, so the file can be seen empty for a
     * short time.
     */
    private void saveSponsorBitmapAsFile(final Bitmap bitmap, String name) {

        try {
            File directory = new File(PATH_FOR_IMAGES);
            // mkdirs creates both the images and sponsors levels when neither exists yet.
            if (!directory.exists()) directory.mkdirs();

            final File file = new File(PATH_FOR_IMAGES + name);
            if (!file.exists()) {file.createNewFile();}

            Thread saveThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    FileOutputStream ostream = null;
                    try {
                        ostream = new FileOutputStream(file);
                        // PNG is lossless, so the quality argument of 100 has no effect on the
                        // output.
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, ostream);
                        try {ostream.close();}
                        catch(Exception ex) {throw new RuntimeException();}
                    } catch (FileNotFoundException e)
                    {e.printStackTrace();}
                    finally
                    {
                        if(ostream != null) {
                            try {
                                ostream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                }
            });
            saveThread.start();
        } catch (Exception e)
        {

        }
    }

    /**
     * Only starting the IP lookup is done under the class lock. The sync itself continues in the
     * callback, after this method has returned.
     */
    public static synchronized void startSyncSponsors(final Context context){
        final GeoLocation geoLocation = new GeoLocation();
        NetworkManager.getInstance().getGeoPositionByIp(new NetworkHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject jsonObject) {
                try {
                    double latitude = jsonObject.getDouble("latitude");
                    double longitude = jsonObject.getDouble("longitude");
                    // The position is kept in the GeoLocation holder, which syncInBackground reads
                    // later on the main looper.
                    geoLocation.setLat(latitude);
                    geoLocation.setLon(longitude);
                    syncInBackground(context, geoLocation);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A reply without numeric latitude or longitude goes to onError. Since onError
                    // is empty, the sync simply ends there.
                    onError(-1, "");
                }
            }

            // Empty, so a failed lookup skips this sync with no retry.
            @Override
            public void onError(int statusCode, String error) {

            }
        });
    }

    /**
     * Returns at once when offline. synchronized covers only posting the request; building it
     * runs afterwards on the main thread and applying the response on a thread of its own.
     */
    public static synchronized void syncInBackground(Context context, final GeoLocation geoLocation) {

        if (!Utils.isOnline(context)) return;
        // The HTTP client hands its answer to the looper of the calling thread, so the request
        // starts on the main thread (a bare thread has no looper, and the client refuses it).
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The request is built inside the posted runnable, so it reflects the map as it
                // stands when the main thread runs it, not when the sync was requested.
                JSONObject sponsorsRequest = SponsorManager.getInstance(context).getRequestForServer(geoLocation.getLat(), geoLocation.getLon());
                NetworkManager.getInstance().syncSponsorsData(sponsorsRequest, new NetworkHandler() {
                    @Override
                    public void onSuccess(int statusCode, final JSONObject jsonObject) {
                        // The reply is applied on a new thread because updateSponsorsInfo writes
                        // the database and downloads pictures with blocking streams.
                        Thread threadForUpdate = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    SponsorManager.getInstance(context).updateSponsorsInfo(jsonObject);
                                } catch (JSONException e) {
                                    // Covers a reply missing "status" or "sponsors" and any
                                    // malformed entry, since updateSponsorsInfo throws
                                    // JSONException for these.
                                    FirebaseCrashlytics.getInstance().recordException(e);
                                }
                            }
                        });
                        threadForUpdate.start();
                    }

                    @Override
                    public void onError(int statusCode, String error) {
                        // A failed sponsor request is only logged. The map and the files stay as
                        // they were until the next sync.
                        Log.e(LOG_TAG, error);
                    }
                });
            }
        });
    }


}
