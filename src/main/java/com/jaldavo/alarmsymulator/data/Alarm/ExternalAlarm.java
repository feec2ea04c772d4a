/*
 * Gson-mapped message with a type, timestamp, sender, authorization and an optional data payload.
 * Each field's JSON key is set by its annotation, so renaming a Java field leaves the wire format
 * unchanged. Fields absent from the JSON stay null. SetVehicleStatusTask reads the authorization
 * from here and uses it as the sender of each status update it builds.
 */
package com.jaldavo.alarmsymulator.data.Alarm;

import com.google.gson.annotations.SerializedName;

import java.util.Optional;

public class ExternalAlarm
{
    @SerializedName("type")
    private EExternalAlarmType type;
    @SerializedName("timestamp")
    private String timestamp;
    @SerializedName("sender")
    private String sender;
    @SerializedName("authorization")
    private String authorization;
    @SerializedName("data")
    private ExternalData data;

    public EExternalAlarmType getType()
    {
        return type;
    }

    public void setType(EExternalAlarmType type)
    {
        this.type = type;
    }

    public String getTimestamp()
    {
        return timestamp;
    }

    public void setTimestamp(String timestamp)
    {
        this.timestamp = timestamp;
    }

    public String getSender()
    {
        return sender;
    }

    public void setSender(String sender)
    {
        this.sender = sender;
    }

    public String getAuthorization()
    {
        return authorization;
    }

    public void setAuthorization(String authorization)
    {
        this.authorization = authorization;
    }

    /**
     * Wraps the payload in an Optional because data is null when the JSON has no "data" key or it
     * was set to null.
     */
    public Optional<ExternalData> getData()
    {
        return Optional.ofNullable(data);
    }

    public void setData(ExternalData data)
    {
        this.data = data;
    }

    /**
     * Data is rendered through ExternalData.toString, which shows only its id and keyword.
     */
    @Override
    public String toString()
    {
        return "Alarm [type=" + type + ", timestamp=" + timestamp + ", sender=" + sender +
                ", authorization=" + authorization + ", data=" + data + "]";
    }
}
