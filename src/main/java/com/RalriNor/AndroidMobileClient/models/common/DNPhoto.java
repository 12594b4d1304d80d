/*
 * Holds a photo's name, image string and top value. Photos are read from server JSON, written back
 * as a name and photo pair, and listed for deletion against one server record.
 */
package com.RalriNor.AndroidMobileClient.models.common;

import com.RalriNor.AndroidMobileClient.models.DNAbstractBaseModel;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DNPhoto extends DNAbstractBaseModel implements Serializable
{
    private String photoName, photo;
    private int top;

    public DNPhoto() {}

    public DNPhoto(String photoName, String photo) {
        this.photoName = photoName;
        this.photo = photo;
    }

    public String getPhotoName() {
        return photoName;
    }

    public void setPhotoName(String photoName) {
        this.photoName = photoName;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public int getTop() { return top; }

    public void setTop(int top) { this.top = top; }

    /**
     * Builds and returns a fresh DNPhoto instead of filling the receiver, which stays unchanged.
     * The JSON url key is stored in photo.
     */
    public DNPhoto fromJson( JSONObject in ) {
        DNPhoto photo = new DNPhoto();

        photo.setPhotoName( stringFromJson( in, "photo_name" ) );
        photo.setPhoto( stringFromJson( in, "url" ) );
        photo.setTop( intFromJson( in, "top" ) );

        return photo;
    }

    @Override
    public JSONObject toJson() {
        // Sends only photo_name and photo; top is not part of this body.
        JSONObject out = new JSONObject();

        try {
            out.put( "photo_name", photoName );
            out.put( "photo", photo );
        } catch( JSONException e ) {
            e.printStackTrace();
        }

        return out;
    }

    /**
     * Every element carries the same server_id. For example id 12 with photos a and b gives two
     * objects, each with server_id 12 and photo_name a or b. An empty list gives an empty array. A
     * photo whose put fails is left out while the rest are still added.
     */
    public static JSONArray toDeleteJsonArray( int id, ArrayList< DNPhoto > photos ) {
        JSONArray out = new JSONArray();

        for ( DNPhoto item : photos ) {
            try {
                JSONObject buff = new JSONObject();
                buff.put( "server_id", id );
                buff.put( "photo_name", item.getPhotoName() );
                out.put( buff );
            } catch ( JSONException e ) {
                e.printStackTrace();
            }
        }

        return out;
    }
}
