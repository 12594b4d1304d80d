/*
 * Collects the parts of one order together with the car's VIN and type ids. toJSON turns them into
 * a single JSON body whose parts array holds each item's own toJson output.
 */
package com.RalriNor.AndroidMobileClient.models.common;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DNPartsOrderEntity
{
  /**
   * getPartsItems hands out this live list, so changes a caller makes to it show up in toJSON.
   */
  private ArrayList<DNOrderPartsItem> partsItems = new ArrayList<>();

  private String vinCode;
  private int   engineVolume, bodyTypeId, transmissionTypeId, fuelTypeId, axleTypeId, carId;

  public void addPartItem(DNOrderPartsItem part)
  {
    getPartsItems().add(part);
  }

  public void removePartItem(DNOrderPartsItem part)
  {
    // DNOrderPartsItem does not override equals, so this removes only the first entry that is the
    // same instance. It does nothing for an equal-looking copy, such as one rebuilt from a parcel.
    getPartsItems().remove(part);
  }

  public DNOrderPartsItem getPartsItem(int position)
  {
    // Throws IndexOutOfBoundsException for a position outside 0 to size minus one.
    return getPartsItems().get(position);
  }

  public String getVinCode() {
    return vinCode;
  }

  public void setVinCode( String vinCode ) {
    this.vinCode = vinCode;
  }

  public int getEngineVolume() {
    return engineVolume;
  }

  public void setEngineVolume( int engineVolume ) {
    this.engineVolume = engineVolume;
  }

  public void setFuelTypeId( int fuelTypeId ) {
    this.fuelTypeId = fuelTypeId;
  }

  public int getFuelTypeId() {
    return fuelTypeId;
  }

  public int getTransmissionTypeId() {
    return transmissionTypeId;
  }

  public void setTransmissionTypeId( int transmissionTypeId ) {
    this.transmissionTypeId = transmissionTypeId;
  }

  public int getBodyTypeId() {
    return bodyTypeId;
  }

  public void setBodyTypeId( int bodyTypeId ) {
    this.bodyTypeId = bodyTypeId;
  }

  public int getAxleTypeId() {
    return axleTypeId;
  }

  public void setAxleTypeId( int axleTypeId ) {
    this.axleTypeId = axleTypeId;
  }

  public ArrayList<DNOrderPartsItem> getPartsItems()
  {
    return partsItems;
  }

  public int getCarId() {
    return carId;
  }

  public void setCarId( int carId ) {
    this.carId = carId;
  }

  public JSONObject toJSON()
  {
    // Parts go first, in list order; carId is kept on the entity but is not written. A failing put
    // is printed, and the finally block returns the object as far as it was built.
    JSONObject out = new JSONObject();

    try {
      JSONArray jParts = new JSONArray();
      for( DNOrderPartsItem item : partsItems )
        jParts.put( item.toJson() );

      out.put( "parts", jParts );
      out.put( "vin_code", vinCode );
      out.put( "engine_volume", engineVolume );
      out.put( "body_type", bodyTypeId );
      out.put( "transmission_type", transmissionTypeId );
      out.put( "fuel_type", fuelTypeId );
      out.put( "axle_type", axleTypeId );
    } catch( JSONException e ) {
      e.printStackTrace();
    } finally {
      return out;
    }
  }
}
