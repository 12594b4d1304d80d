/*
 * Holds one part entry: part id, section id, title and side flag. It is either read from a server
 * JSON object through the base class helpers, or built empty and filled with setters.
 */
package com.RalriNor.AndroidMobileClient.models.common;

import com.RalriNor.AndroidMobileClient.models.DNAbstractBaseModel;

import org.json.JSONObject;

public class DNOrderPartItem extends DNAbstractBaseModel
{
    private int partId;
    private int sectionId;
    private String partTitle;
    /**
     * A plain yes or no flag here, whereas DNOrderPartsItem keeps its side as an int.
     */
    private boolean partSide;

    public DNOrderPartItem(){super();}
    /**
     * Maps part_id, section_id, part_title and part_side onto the four fields, each through the
     * base class helper for its type.
     */
    public DNOrderPartItem(JSONObject in)
    {
        super();
        partId = intFromJson( in, "part_id" );
        sectionId = intFromJson( in, "section_id" );
        partTitle = stringFromJson( in, "part_title" );
        partSide = booleanFromJson( in, "part_side" );
    }

    public int getPartId()
    {
        return partId;
    }

    public void setPartId( int partId )
    {
        this.partId = partId;
    }

    public int getSectionId()
    {
        return sectionId;
    }
    public void setSectionId( int sectionId )
    {
        this.sectionId = sectionId;
    }
    public String getPartTitle()
    {
        return partTitle;
    }
    public void setPartTitle( String partTitle )
    {
        this.partTitle = partTitle;
    }
    public boolean getPartSide()
    {
        return partSide;
    }
    public void setPartSide( boolean partSide )
    {
        this.partSide = partSide;
    }
}
