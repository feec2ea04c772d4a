/*
 * Names the four kinds of external alarm message; Gson writes and reads each constant by its name.
 */
package com.jaldavo.alarmsymulator.data.Alarm;

public enum EExternalAlarmType
{
    TEST,
    ALARM,
    STATUS,
    CLOSE
}
