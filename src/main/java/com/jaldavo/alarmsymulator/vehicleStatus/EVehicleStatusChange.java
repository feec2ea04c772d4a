/*
 * Vehicle statuses the simulator cycles through, each carrying the string sent as the status value
 * in a request. getNextStatus advances one step and wraps from STATUS_4 back to STATUS_1, so
 * repeated calls repeat the sequence 1, 2, 3, 4.
 */
package com.jaldavo.alarmsymulator.vehicleStatus;

public enum EVehicleStatusChange
{
    STATUS_1("1"),
    STATUS_2("2"),
    STATUS_3("3"),
    STATUS_4("4");

    private String messageValue;

    EVehicleStatusChange(String messageValue)
    {
        this.messageValue = messageValue;
    }

    public String getMessageValue()
    {
        return messageValue;
    }

    /**
     * A null oldStatus throws a NullPointerException at the switch.
     */
    public static EVehicleStatusChange getNextStatus(EVehicleStatusChange oldStatus)
    {
        EVehicleStatusChange newStatus;
        switch(oldStatus)
        {
            case STATUS_1:
                newStatus = EVehicleStatusChange.STATUS_2;
                break;
            case STATUS_2:
                newStatus = EVehicleStatusChange.STATUS_3;
                break;
            case STATUS_3:
                newStatus = EVehicleStatusChange.STATUS_4;
                break;
            case STATUS_4:
                newStatus = EVehicleStatusChange.STATUS_1;
                break;
            // Reached only for a constant not listed above.
            default:
                throw new IncompatibleClassChangeError();
        }
        return newStatus;
    }
}
