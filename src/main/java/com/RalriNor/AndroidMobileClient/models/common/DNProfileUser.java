package com.RalriNor.AndroidMobileClient.models.common;

import android.content.Context;

import com.RalriNor.AndroidMobileClient.db.DatabaseManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The signed-in user with the profile fields, cars, badges, notifications and images. The same
 * keys serve the /sync reply, toJsonForSync() and updateProfileUser(): user_id, name, email,
 * phone, avatar, avatar_updated_at, stage, score, self_service, city_id, city_name, updated_at,
 * cars, badges, notifications, images.
 */
public class DNProfileUser extends DNUser {

    private int id;
    private String userName;
    private String numberPhone;
    private String email;
    private String userLogin;
    private int experience;
    private int score;
    private int whoMakesService;
    private long updatedAt;
    private String avatar;
    private long avatarUpdatedAt;
    private int serverId;
    private int cityId;
    private String cityName;
    private String providerTypeId;
    private String userSocialId;

    private ArrayList<DNCar> DNCars = new ArrayList<>();
    private ArrayList<DNBadge> DNBadges = new ArrayList<>();
    private ArrayList<DNNotification> DNNotifications = new ArrayList<>();
    private ArrayList<DNImage> DNImages = new ArrayList<>();

    public DNProfileUser() {
    }

    /**
     * Builds the user from the /sync reply of the first sync. Cars get the user's server id. An
     * array that is missing leaves its list empty.
     */
    public DNProfileUser(JSONObject syncData, Context context) {
        readUserFields(syncData);
        try {
            JSONArray cars = arrayFromJson(syncData, "cars");
            if (cars != null) {
                for (int i = 0; i < cars.length(); i++) {
                    DNCars.add(new DNCar(cars.getJSONObject(i), userId));
                }
            }
            JSONArray badges = arrayFromJson(syncData, "badges");
            if (badges != null) {
                for (int i = 0; i < badges.length(); i++) {
                    DNBadges.add(new DNBadge(badges.getJSONObject(i)));
                }
            }
            JSONArray notifications = arrayFromJson(syncData, "notifications");
            if (notifications != null) {
                for (int i = 0; i < notifications.length(); i++) {
                    DNNotifications.add(new DNNotification(notifications.getJSONObject(i)));
                }
            }
            JSONArray images = arrayFromJson(syncData, "images");
            if (images != null) {
                for (int i = 0; i < images.length(); i++) {
                    DNImages.add(new DNImage(images.getJSONObject(i)));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void readUserFields(JSONObject jo) {
        userId = intFromJson(jo, USER_ID);
        serverId = userId;
        userName = stringFromJson(jo, "name");
        name = userName;
        email = stringFromJson(jo, EMAIL);
        userLogin = email;
        numberPhone = stringFromJson(jo, "phone");
        avatar = stringFromJson(jo, "avatar");
        avatarUpdatedAt = longFromJson(jo, "avatar_updated_at");
        experience = intFromJson(jo, "stage");
        score = intFromJson(jo, "score");
        whoMakesService = intFromJson(jo, "self_service");
        cityId = intFromJson(jo, "city_id");
        cityName = stringFromJson(jo, "city_name");
        updatedAt = longFromJson(jo, "updated_at");
    }

    private void putUserFields(JSONObject res) throws JSONException {
        res.put(USER_ID, userId);
        res.put("name", userName);
        res.put(EMAIL, email);
        res.put("phone", numberPhone);
        res.put("stage", experience);
        res.put("score", score);
        res.put("self_service", whoMakesService);
        res.put("city_id", cityId);
        res.put("city_name", cityName);
        res.put("updated_at", updatedAt);
    }

    /**
     * Applies a sync reply, or the user's own toJsonForSync() after a profile edit. User fields
     * are taken when the object carries user_id; they are kept here and written to the user row.
     * Each car, matched by server id, then by local_id, is deleted (method 3), added when it is
     * not known yet, or else handed to DNCar.updateCarAfterSync. Badges, notifications
     * and images are stored when new, notifications and images updated when known.
     */
    public void updateProfileUser(JSONObject data, Context context) {
        DatabaseManager dbManager = DatabaseManager.getInstance(context);
        if (data.has(USER_ID)) {
            readUserFields(data);
            dbManager.updateUserInfo(this);
        }
        try {
            JSONArray cars = arrayFromJson(data, "cars");
            if (cars != null) {
                for (int i = 0; i < cars.length(); i++) {
                    JSONObject carJson = cars.getJSONObject(i);
                    int method = intFromJson(carJson, "method");
                    DNCar car = getCarById(intFromJson(carJson, ID), intFromJson(carJson, "local_id"));
                    if (method == 3) {
                        if (car != null) {
                            car.delete(context);
                            DNCars.remove(car);
                        }
                    } else if (car == null) {
                        DNCar newCar = new DNCar(carJson, userId);
                        newCar.setMethod(0);
                        dbManager.addCar(newCar);
                        DNCars.add(newCar);
                    } else {
                        car.updateCarAfterSync(carJson, context, userId);
                    }
                }
            }
            JSONArray badges = arrayFromJson(data, "badges");
            if (badges != null) {
                for (int i = 0; i < badges.length(); i++) {
                    dbManager.addBadge(new DNBadge(badges.getJSONObject(i)));
                }
            }
            JSONArray notifications = arrayFromJson(data, "notifications");
            if (notifications != null) {
                for (int i = 0; i < notifications.length(); i++) {
                    DNNotification notification = new DNNotification(notifications.getJSONObject(i));
                    notification.setMethod(0);
                    if (dbManager.addNotification(notification) == 0) {
                        dbManager.updateNotification(notification);
                    }
                }
            }
            JSONArray images = arrayFromJson(data, "images");
            if (images != null) {
                ArrayList<DNImage> storedImages = dbManager.getAllImages();
                for (int i = 0; i < images.length(); i++) {
                    DNImage image = new DNImage(images.getJSONObject(i));
                    image.setMethod(0);
                    DNImage stored = null;
                    for (DNImage storedImage : storedImages) {
                        if (storedImage.getImageIdServer() == image.getImageIdServer()) {
                            stored = storedImage;
                        }
                    }
                    if (stored == null) {
                        dbManager.insertImage(image);
                    } else {
                        image.setImageIdLocal(stored.getImageIdLocal());
                        dbManager.updateImage(image);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A car the server knows by id, else the local car the server echoes by local_id.
     */
    private DNCar getCarById(int carId, int localId) {
        for (DNCar car : DNCars) {
            if (carId != 0 && car.getCarId() == carId) {
                return car;
            }
        }
        for (DNCar car : DNCars) {
            if (localId != 0 && car.getLocalId() == localId) {
                return car;
            }
        }
        return null;
    }

    /**
     * The user fields plus every car in its sync form.
     */
    public JSONObject toJsonForSync() {
        JSONObject res = new JSONObject();
        try {
            putUserFields(res);
            res.put("avatar", avatar);
            res.put("avatar_updated_at", avatarUpdatedAt);
            JSONArray cars = new JSONArray();
            for (DNCar car : DNCars) {
                cars.put(car.toJsonForSync());
            }
            res.put("cars", cars);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * The user fields, the credentials (user_login is the e-mail), the social provider and id,
     * and the cars in their sync form.
     */
    public JSONObject getJsonForRegistration() {
        JSONObject res = new JSONObject();
        try {
            putUserFields(res);
            res.put(LOGIN, email);
            res.put(PASSWORD, password);
            res.put("provider_type_id", providerTypeId);
            res.put("user_provider_id", userSocialId);
            JSONArray cars = new JSONArray();
            for (DNCar car : DNCars) {
                cars.put(car.toJsonForSync());
            }
            res.put("cars", cars);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return res;
    }

    public void addCar(DNCar car) {
        DNCars.add(car);
    }

    public boolean isHasCar() {
        return DNCars != null && !DNCars.isEmpty();
    }

    /**
     * Share of the six profile items the user has filled: name, e-mail, phone, city, driving
     * experience and avatar. For example, four of six give 66.
     */
    public int getFillPercentage() {
        int filled = 0;
        if (!isEmptyStr(userName)) filled++;
        if (!isEmptyStr(email)) filled++;
        if (!isEmptyStr(numberPhone)) filled++;
        if (cityId != 0 || !isEmptyStr(cityName)) filled++;
        if (experience > 0) filled++;
        if (!isEmptyStr(avatar)) filled++;
        return filled * 100 / 6;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getNumberPhone() {
        return numberPhone;
    }

    public void setNumberPhone(String numberPhone) {
        this.numberPhone = numberPhone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setUserLogin(String userLogin) {
        this.userLogin = userLogin;
    }

    public int getExperience() {
        return experience;
    }

    public void setExperience(int experience) {
        this.experience = experience;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public int getWhoMakesService() {
        return whoMakesService;
    }

    public void setWhoMakesService(int whoMakesService) {
        this.whoMakesService = whoMakesService;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public long getAvatarUpdatedAt() {
        return avatarUpdatedAt;
    }

    public void setAvatarUpdatedAt(long avatarUpdatedAt) {
        this.avatarUpdatedAt = avatarUpdatedAt;
    }

    public int getServerId() {
        return serverId;
    }

    public void setServerId(int serverId) {
        this.serverId = serverId;
    }

    public int getCityId() {
        return cityId;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getProviderTypeId() {
        return providerTypeId;
    }

    public void setProviderTypeId(String providerTypeId) {
        this.providerTypeId = providerTypeId;
    }

    public String getUserSocialId() {
        return userSocialId;
    }

    public void setUserSocialId(String userSocialId) {
        this.userSocialId = userSocialId;
    }

    public ArrayList<DNCar> getDNCars() {
        return DNCars;
    }

    public void setDNCars(ArrayList<DNCar> DNCars) {
        this.DNCars = DNCars;
    }

    public ArrayList<DNBadge> getDNBadges() {
        return DNBadges;
    }

    public void setDNBadges(ArrayList<DNBadge> DNBadges) {
        this.DNBadges = DNBadges;
    }

    public ArrayList<DNNotification> getDNNotifications() {
        return DNNotifications;
    }

    public void setDNNotifications(ArrayList<DNNotification> DNNotifications) {
        this.DNNotifications = DNNotifications;
    }

    public ArrayList<DNImage> getDNImages() {
        return DNImages;
    }

    public void setDNImages(ArrayList<DNImage> DNImages) {
        this.DNImages = DNImages;
    }
}
