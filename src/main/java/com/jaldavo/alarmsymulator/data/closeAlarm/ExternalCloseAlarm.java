/*
 * Gson-mapped close message pairing a sender with a CloseAlarmData that holds the id of the alarm
 * to close. Its type field starts as CLOSE, so callers need not set it. It shares
 * EExternalAlarmType with ExternalAlarm, so both serialize the type with the same names.
 */
package com.jaldavo.alarmsymulator.data.closeAlarm;

import com.jaldavo.alarmsymulator.data.Alarm.EExternalAlarmType;
import com.google.gson.annotations.SerializedName;

public class ExternalCloseAlarm
{
    @SerializedName("type")
    private EExternalAlarmType type = EExternalAlarmType.CLOSE;
    @SerializedName("sender")
    private String sender;
    @SerializedName("data")
    private CloseAlarmData data;

    public CloseAlarmData getData()
    {
        return data;
    }

    public void setData(CloseAlarmData data)
    {
        this.data = data;
    }

    public String getSender()
    {
        return sender;
    }

    public void setSender(String sender)
    {
        this.sender = sender;
    }

    public EExternalAlarmType getType()
    {
        return type;
    }

    public void setType(EExternalAlarmType type)
    {
        this.type = type;
    }
}
