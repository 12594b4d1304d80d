/*
 * Carries a loyalty card's type, PIN, number and comment. It writes them as a JSON request body
 * and moves them between Android components as a Parcelable. The private Parcel constructor must
 * read in the same order writeToParcel writes: int, int, long, then string.
 */
package com.RalriNor.AndroidMobileClient.models.common;

import android.os.Parcel;
import android.os.Parcelable;

import com.RalriNor.AndroidMobileClient.models.DNAbstractBaseModel;

import org.json.JSONException;
import org.json.JSONObject;

public class DNLoyaltyCard extends DNAbstractBaseModel implements Parcelable
{
    private int loyaltyType, pin;
    /**
     * Held as a long, written with writeLong and put into JSON as a number, so a card number is
     * stored only as its numeric value.
     */
    private long number;
    private String comment;

    public int getLoyaltyType() {
        return loyaltyType;
    }

    public void setLoyaltyType( int loyaltyType ) {
        this.loyaltyType = loyaltyType;
    }

    public int getPin() {
        return pin;
    }

    public void setPin( int pin ) {
        this.pin = pin;
    }

    public long getNumber() {
        return number;
    }

    public void setNumber( long number ) {
        this.number = number;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }
    
    public DNLoyaltyCard( int loyaltyType, int pin, long number, String comment )
    {
        this.loyaltyType    = loyaltyType;
        this.pin            = pin;
        this.number         = number;
        this.comment        = comment;

    }

    /**
     * Body of POST /fuel_card and PUT /fuel_card/{id}.
     */
    @Override
    public JSONObject toJson() {
        // If a put fails, the exception is only printed and the object is returned with the keys
        // added before the failure. The card number goes out under card_number, not number.
        JSONObject res = new JSONObject();
        try {
            res.put("loyalty_type", loyaltyType);
            res.put("pin", pin);
            res.put("card_number", number);
            res.put("comment", comment);
        } catch (JSONException je) {
            je.printStackTrace();
        }
        return res;
    }

    @Override public int describeContents()
    { return 0; }

    @Override public void writeToParcel( Parcel dest, int flags )
    {
        dest.writeInt( loyaltyType );
        dest.writeInt( pin );
        dest.writeLong( number );
        dest.writeString( comment );
    }

    /**
     * Called only from CREATOR. Reordering these reads without the same change in writeToParcel
     * would load wrong values into every field that follows.
     */
    private DNLoyaltyCard( Parcel in )
    {
        loyaltyType = in.readInt();
        pin         = in.readInt();
        number      = in.readLong();
        comment     = in.readString();
    }

    public static final Creator<DNLoyaltyCard> CREATOR =
            new Creator<DNLoyaltyCard>()
            {
                @Override public DNLoyaltyCard createFromParcel( Parcel in )
                {
                    return new DNLoyaltyCard( in );
                }

                @Override public DNLoyaltyCard[] newArray( int size )
                {
                    return new DNLoyaltyCard[size];
                }
            };

}
