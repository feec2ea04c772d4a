/*
 * Payload of a close message; the Java name externalID is mapped to the JSON key "externalId".
 */
package com.jaldavo.alarmsymulator.data.closeAlarm;

import com.google.gson.annotations.SerializedName;

public class CloseAlarmData
{
    @SerializedName("externalId")
    private String externalID;

    public String getExternalID()
    {
        return externalID;
    }

    public void setExternalID(String externalID)
    {
        this.externalID = externalID;
    }
}
