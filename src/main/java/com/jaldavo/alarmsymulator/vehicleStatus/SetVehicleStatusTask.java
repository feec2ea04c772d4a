/*
 * Sends simulated vehicle status changes for one vehicle address as a Runnable. The constructor
 * looks up the ConnectionToFE2 bean, sets up its connection and keeps the request interface. Each
 * run builds a status object and posts it synchronously. The task remembers the last status it
 * sent, so repeated runs on the same instance step through statuses 3, 4, 1, 2 and then repeat.
 * Responses are checked for exactly HTTP 200; any other code is logged by handleCode. Network
 * failures are logged and not rethrown.
 */
package com.jaldavo.alarmsymulator.vehicleStatus;

import com.jaldavo.alarmsymulator.ConnectionToFE2;
import com.jaldavo.alarmsymulator.IRequestsToFE2;
import com.jaldavo.alarmsymulator.data.Alarm.ExternalAlarm;
import com.jaldavo.alarmsymulator.data.ReturnMessage;
import com.jaldavo.alarmsymulator.data.vehicleStatus.ExternalVehicleStatus;
import com.jaldavo.alarmsymulator.data.vehicleStatus.VehicleData;

import java.io.IOException;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;

import retrofit2.Call;
import retrofit2.Response;

public class SetVehicleStatusTask implements Runnable
{
    private String address;
    private ExternalAlarm externalAlarm;
    /**
     * Starting value is never sent: the first update advances it, so STATUS_3 goes out first.
     */
    private EVehicleStatusChange statusChange = EVehicleStatusChange.STATUS_2;
    private Logger logger = LoggerFactory.getLogger(getClass());
    private ApplicationContext applicationContext;
    private ConnectionToFE2 connectionToFE2;
    private IRequestsToFE2 requestsToFE2;

    public SetVehicleStatusTask(ExternalAlarm externalAlarm, String address,
                                ApplicationContext applicationContext)
    {
        this.address = address;
        this.externalAlarm = externalAlarm;

        this.applicationContext = applicationContext;

        // setUpConnection is called before getiRequestsToFE2, so the request interface is read
        // only after the connection has been set up.
        this.connectionToFE2 = applicationContext.getBean(ConnectionToFE2.class);
        connectionToFE2.setUpConnection();
        this.requestsToFE2 = connectionToFE2.getiRequestsToFE2();

    }

    /**
     * Advances statusChange as a side effect, so every call both builds the object and moves the
     * stored status one step. Example: with the initial STATUS_2 it sends "3" and stores STATUS_3,
     * and the next call sends "4".
     */
    public ExternalVehicleStatus createVehicleStatusJSONObject(ExternalAlarm externalAlarm)
    {
        ExternalVehicleStatus externalVehicleStatus = new ExternalVehicleStatus();
        VehicleData vehicleData = new VehicleData();

        externalVehicleStatus.setAddress(this.address);
        // Timestamp is epoch milliseconds as a decimal string.
        externalVehicleStatus.setTimestamp(Long.toString(System.currentTimeMillis()));
        // The alarm's authorization value is used as the sender.
        externalVehicleStatus.setSender(externalAlarm.getAuthorization());
        EVehicleStatusChange newStatus = EVehicleStatusChange.getNextStatus(statusChange);
        logger.trace("Neuer Status {} für Fahrzeug {} wird gesetzt.", newStatus, this.address);
        vehicleData.setStatus(newStatus.getMessageValue());
        this.statusChange = newStatus;

        externalVehicleStatus.setData(vehicleData);
        return externalVehicleStatus;
    }


    /**
     * Blocks the calling thread until the HTTP call completes or fails, because execute is
     * synchronous.
     */
    public void changeStatusOfVehicle()
    {
        logger.trace("Ändere Status für {} ...", this.address);
        ExternalVehicleStatus externalVehicleStatus = createVehicleStatusJSONObject(externalAlarm);

        Call<ReturnMessage> call = requestsToFE2.postStatusOfVehicle(externalVehicleStatus);
        try
        {
            Response<ReturnMessage> response = call.execute();

            if(call.isExecuted())
            {
                // OkHttp leaves networkResponse null when no network request was made, such as a
                // cached response, so that case is only logged.
                if(response.raw().networkResponse() != null)
                {
                    // Requires exactly 200, so other 2xx codes such as 204 reach handleCode and
                    // are logged under its default branch.
                    if(response.isSuccessful() && 200 == response.code())
                    {
                        logger.trace("Statusaktualisierung für Fahrzeug {} auf Status {} war erfolgreich.",
                                     this.address, externalVehicleStatus.getData().getStatus());
                    }
                    else
                    {
                        handleCode(response);
                    }
                }
                else
                {
                    logger.info("Network Response wurde nicht zurückgeliefert.");
                }
            }
            else
            {
                logger.info("Anfrage für Statuus POST für Fahrzeug {} wurde nicht ausgeführt.", this.address);
            }
        }
        catch(IOException e)
        {
            logger.error("Statusänderung für {} konnte nicht durchgeführt werden.", this.address, e);
        }
    }

    /**
     * A 400 logs the error text from the returned body when it is present and non-blank, or the
     * HTTP reason phrase when there is no body. Every other code is logged with its number.
     */
    private void handleCode(final Response<ReturnMessage> response)
    {
        int code = response.code();
        switch(code)
        {
            case 400:
                if(response.body() != null)
                {
                    final ReturnMessage returnMessage = response.body();
                    // Appends "Message: <error>" only for a non-blank error, otherwise an empty
                    // suffix.
                    logger.error("REST Anfrage für Statusänderung schlug fehl.{}",
                                 StringUtils.isNotBlank(returnMessage.getError())
                                         ? String.format("Message: %s", returnMessage.getError())
                                         : "");
                }
                else
                {
                    logger.error("Post war fehlerhaft: {}", response.message());
                }
                break;
            default:
                logger.error("Unbekannter Fehler ist aufgetreten. Code: {}", code);
                break;
        }
    }

    @Override
    public void run()
    {
        changeStatusOfVehicle();
    }
}
