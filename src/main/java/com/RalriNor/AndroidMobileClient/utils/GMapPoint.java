package com.RalriNor.AndroidMobileClient.utils;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.Comparator;

/**
 * A place shown on the map and in the list beside it: its position, marker, type, contacts and
 * distance from the user in kilometres.
 */
public class GMapPoint {

    private String name;
    private LatLng position;
    private Marker marker;
    private MarkerType markerType;
    private String stringType;
    private String phone;
    private String address;
    private String cityName;
    private String email;
    private String siteURL;
    private float distance;

    /**
     * Nearest first.
     */
    public static class PointsComparator implements Comparator<GMapPoint> {
        @Override
        public int compare(GMapPoint lhs, GMapPoint rhs) {
            return Float.compare(lhs.getDistance(), rhs.getDistance());
        }
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public Marker getMarker() {
        return marker;
    }

    public void setMarker(Marker marker) {
        this.marker = marker;
    }

    public MarkerType getMarkerType() {
        return markerType;
    }

    public void setMarkerType(MarkerType markerType) {
        this.markerType = markerType;
    }

    public String getStringType() {
        return stringType;
    }

    public void setStringType(String stringType) {
        this.stringType = stringType;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getSiteURL() {
        return siteURL;
    }

    public void setSiteURL(String siteURL) {
        this.siteURL = siteURL;
    }

    public float getDistance() {
        return distance;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }
}
