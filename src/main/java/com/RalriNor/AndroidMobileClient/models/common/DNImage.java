/*
 * Holds one image record that ties a server image id to an item. It is filled either from a server
 * JSON object or from a car-photo JSON object that forces fixed type and method values. The local
 * ids and the Uri are never read from JSON and are set only through setters, so an instance built
 * from JSON keeps them at zero and null until a caller fills them.
 */
package com.RalriNor.AndroidMobileClient.models.common;

import android.net.Uri;

import com.RalriNor.AndroidMobileClient.models.DNAbstractBaseModel;

import java.io.Serializable;

import org.json.JSONObject;

public class DNImage extends DNAbstractBaseModel implements Serializable
{
    private int imageIdLocal,
                imageIdServer,
                type,
                itemIdLocal,
                itemIdServer;

    private Uri imageUri;
    
    private String url, title;

    private boolean top;

    private int method;

    public DNImage() {}

    /**
     * A null object leaves every field at its default of zero, false or null. Each key is read
     * through the base class helper for its field type, so what a missing key yields is up to
     * those helpers.
     */
    public DNImage( JSONObject in )
    {
        if( in != null ) {
            imageIdServer   = intFromJson( in, "image_id" );
            itemIdServer    = intFromJson( in, "item_id" );
            type            = intFromJson( in, "type" );
            top             = booleanFromJson( in, "top" );
            title           = stringFromJson( in, "title" );
            url             = stringFromJson( in, "url" );
            method          = intFromJson( in, "method" );
        }
    }

    /**
     * Unlike the constructor, this fills the receiver in place and returns it for chaining. For
     * example new DNImage().fromCarPhoto(json, 7) gives type 2, method 1, an empty title and
     * itemIdServer 7, whatever the JSON holds for those keys. Only url, top and image_id come from
     * the JSON. On a null object the receiver comes back unchanged and carId is ignored.
     */
    public DNImage fromCarPhoto(JSONObject in, int carId) {
        if( in != null ) {
            url             = stringFromJson( in, "url" );
            top             = booleanFromJson( in, "top" );
            type            = 2;
            method          = 1;
            imageIdServer   = intFromJson( in, "image_id" );

            itemIdServer = carId;
            title = "";
        }
        return this;
    }

    public int getImageIdLocal() {
        return imageIdLocal;
    }

    public void setImageIdLocal( int imageIdLocal ) {
        this.imageIdLocal = imageIdLocal;
    }

    public int getImageIdServer() {
        return imageIdServer;
    }

    public void setImageIdServer( int imageIdServer ) {
        this.imageIdServer = imageIdServer;
    }

    public int getType() {
        return type;
    }

    public void setType( int type ) {
        this.type = type;
    }

    public int getItemIdLocal() {
        return itemIdLocal;
    }

    public void setItemIdLocal( int itemIdLocal ) {
        this.itemIdLocal = itemIdLocal;
    }

    public int getItemIdServer() {
        return itemIdServer;
    }

    public void setItemIdServer( int itemIdServer ) {
        this.itemIdServer = itemIdServer;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle( String title ) {
        this.title = title;
    }

    public boolean isTop() {
        return top;
    }

    public void setTop( boolean top ) {
        this.top = top;
    }

    public Uri getImage() {
        return imageUri;
    }

    public void setImage(Uri image) {
        this.imageUri = image;
    }

    public int getMethod() {
        return method;
    }

    public void setMethod(int method) {
        this.method = method;
    }
}
