/*
 * Models a notification received from the server. It is parsed from JSON and sent back either as a
 * short status update or as a full record, depending on the method value. The JSON constructor
 * fills every field it knows. updateNotification refreshes an existing instance but leaves
 * description, sourceHtml and localReminderId as they were. Equality compares notificationId
 * alone.
 */
package com.RalriNor.AndroidMobileClient.models.common;

import com.RalriNor.AndroidMobileClient.models.DNAbstractBaseModel;

import org.json.JSONException;
import org.json.JSONObject;

public class DNNotification extends DNAbstractBaseModel
{
    /**
     * localReminderId keeps -1 only with the no-argument constructor; the JSON constructor
     * overwrites it with whatever intFromJson returns for local_reminder_id. localId is never read
     * from JSON and has to be set by the caller.
     */
    private int    notificationId, userId, carId, reminderId, staticId, notificationActionType, status, method, localId, localReminderId = -1, notificationTypeId, internalId;

    private String title, message, notificationActionValue, description;

    private long   date, updatedAt;

    /**
     * Stays an empty string only with the no-argument constructor; the JSON constructor replaces
     * it with the html_version value.
     */
    private String sourceHtml = "";

    /**
     * Reads eighteen keys. html_version lands in sourceHtml, and notification_type lands in
     * notificationTypeId.
     */
    public DNNotification( JSONObject in )
    {
        notificationId          = intFromJson( in, "notification_id" );
        userId                  = intFromJson( in, "user_id" );
        carId                   = intFromJson( in, "car_id" );
        title                   = stringFromJson( in, "title" );
        message                 = stringFromJson( in, "message" );
        description             = stringFromJson( in, "description" );
        date                    = longFromJson( in, "date" );
        reminderId              = intFromJson( in, "reminder_id" );
        staticId                = intFromJson( in, "static_id" );
        notificationActionType  = intFromJson( in, "notification_action_type" );
        notificationActionValue = stringFromJson( in, "notification_action_value" );
        updatedAt               = longFromJson( in, "updated_at" );
        status                  = intFromJson( in, "status" );
        method                  = intFromJson( in, "method" );
        sourceHtml              = stringFromJson( in, "html_version" );
        localReminderId         = intFromJson( in, "local_reminder_id" );
        notificationTypeId      = intFromJson( in, "notification_type" );
        internalId              = intFromJson( in, "internal_id" );
    }

    public DNNotification()
    {}

    /**
     * Re-reads the constructor's keys except description, html_version and local_reminder_id.
     * Those three fields, along with localId, keep their current values across an update from the
     * server.
     */
    public void updateNotification( JSONObject in )
    {
        notificationId          = intFromJson( in, "notification_id" );
        userId                  = intFromJson( in, "user_id" );
        carId                   = intFromJson( in, "car_id" );
        title                   = stringFromJson( in, "title" );
        message                 = stringFromJson( in, "message" );
        date                    = longFromJson( in, "date" );
        reminderId              = intFromJson( in, "reminder_id" );
        staticId                = intFromJson( in, "static_id" );
        notificationActionType  = intFromJson( in, "notification_action_type" );
        notificationActionValue = stringFromJson( in, "notification_action_value" );
        updatedAt               = longFromJson( in, "updated_at" );
        status                  = intFromJson( in, "status" );
        method                  = intFromJson( in, "method" );
        notificationTypeId      = intFromJson( in, "notification_type" );
        internalId              = intFromJson( in, "internal_id" );
    }

    public int getInternalId() {
        return internalId;
    }

    public void setInternalId( int internalId ) {
        this.internalId = internalId;
    }

    public int getNotificationTypeId() {
        return notificationTypeId;
    }

    public void setNotificationTypeId( int notificationTypeId ) {
        this.notificationTypeId = notificationTypeId;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription( String description ) {
        this.description = description;
    }

    public int getLocalReminderId() {
        return localReminderId;
    }

    public void setLocalReminderId( int localReminderId ) {
        this.localReminderId = localReminderId;
    }

    public String getSourceHtml() {
        return sourceHtml;
    }

    public void setSourceHtml( String sourceHtml ) {
        this.sourceHtml = sourceHtml;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus( int status ) {
        this.status = status;
    }

    public int getMethod() {
        return method;
    }

    public void setReminderId( int reminderId ) {
        this.reminderId = reminderId;
    }

    public int getReminderId() {
        return reminderId;
    }

    public void setCarId( int carId ) {
        this.carId = carId;
    }

    public int getCarId() {
        return carId;
    }

    public void setDate( long date ) {
        this.date = date;
    }

    public int getLocalId() {
        return localId;
    }

    public void setLocalId( int localId ) {
        this.localId = localId;
    }

    public int getNotificationActionType() {
        return notificationActionType;
    }

    public void setMessage( String message ) {
        this.message = message;
    }

    public String getNotificationActionValue() {
        return notificationActionValue;
    }

    public void setMethod( int method ) {
        this.method = method;
    }

    public int getNotificationId() {
        return notificationId;
    }

    public void setNotificationActionType( int notificationActionType ) {
        this.notificationActionType = notificationActionType;
    }

    public int getStaticId() {
        return staticId;
    }

    public void setNotificationActionValue( String notificationActionValue ) {
        this.notificationActionValue = notificationActionValue;
    }

    public int getUserId()
    {
        return userId;
    }

    public void setNotificationId( int notificationId ) {
        this.notificationId = notificationId;
    }

    public long getDate() {
        return date;
    }

    public void setStaticId( int staticId ) {
        this.staticId = staticId;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public void setTitle( String title )
    {
        this.title = title;
    }

    public void setUpdatedAt( long updatedAt ) {
        this.updatedAt = updatedAt;
    }

    public String getMessage()
    {
        return message;
    }

    public void setUserId( int userId )
    {
        this.userId = userId;
    }

    public String getTitle()
    {
        return title;
    }

    @Override
    public JSONObject toJson()
    {
        // With method 2 only four keys are sent. For example notificationId 15, status 1, method 2
        // and localId 3 give notification_id 15, status 1, method 2 and local_id 3. Any other
        // method sends the full record, which leaves out sourceHtml, localReminderId,
        // notificationTypeId and localId.
        JSONObject out = new JSONObject();

        try {
            if( method == 2 ) {
                out.put( "notification_id", notificationId );
                out.put( "status", status );
                out.put( "method", method );
                out.put( "local_id", getLocalId() );
            }
            else {
                out.put( "notification_id", notificationId );
                out.put( "user_id", userId );
                out.put( "car_id", carId );
                out.put( "title", title );
                out.put( "message", message );
                out.put( "description", description );
                out.put( "date", date );
                out.put( "reminder_id", reminderId );
                out.put( "static_id", staticId );
                out.put( "notification_action_type", notificationActionType );
                out.put( "notification_action_value", notificationActionValue );
                out.put( "updated_at", updatedAt );
                out.put( "status", status );
                out.put( "method", method );
                out.put( "internal_id", internalId );
            }
        }
        catch( JSONException e ) {
            // A failed put is only printed; the finally block still returns the object with the
            // keys added before the failure.
            e.printStackTrace();
        }
        finally {
            return out;
        }
    }

    @Override
    public boolean equals(Object o) {
        // Two notifications are equal whenever their server ids match, whatever their other fields
        // hold. Two instances that never got an id therefore both hold 0 and compare equal.
        return notificationId == ((DNNotification)o).getNotificationId();
    }
}
