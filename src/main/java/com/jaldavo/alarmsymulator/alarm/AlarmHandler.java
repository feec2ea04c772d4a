/*
 * Sends alarms and close-alarm requests to FE2 and turns each HTTP outcome into a boolean. The
 * constructor sets up the connection once and keeps the Retrofit interface. Both send methods
 * execute their call synchronously and return true only for status 200. Other responses are logged
 * through handleCode, and I/O failures are logged; in both cases the method returns false.
 */
package com.jaldavo.alarmsymulator.alarm;

import com.jaldavo.alarmsymulator.ConnectionToFE2;
import com.jaldavo.alarmsymulator.IRequestsToFE2;
import com.jaldavo.alarmsymulator.data.Alarm.ExternalAlarm;
import com.jaldavo.alarmsymulator.data.ReturnMessage;
import com.jaldavo.alarmsymulator.data.closeAlarm.ExternalCloseAlarm;

import java.io.IOException;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Service;

import retrofit2.Call;
import retrofit2.Response;

@Service
public class AlarmHandler {

    private Logger logger;
    private ApplicationContext applicationContext;
    private IRequestsToFE2 requestsToFE2;
    private ConnectionToFE2 connectionToFE2;

    @Autowired
    public AlarmHandler(ApplicationContext applicationContext){
        this.logger = LoggerFactory.getLogger(getClass());
        this.applicationContext  = applicationContext;
        // setUpConnection is called before the interface is read from the connection, once per
        // handler instance. Both send methods then reuse that interface.
        connectionToFE2  = applicationContext.getBean(ConnectionToFE2.class);
        connectionToFE2.setUpConnection();
        this.requestsToFE2 = connectionToFE2.getiRequestsToFE2();
    }

    public boolean sendCloseAlarmToFE2(ExternalCloseAlarm closeAlarm){
        try {
                logger.trace("Alarm wird in FE2 geschlossen...");

                Call<ReturnMessage> call = requestsToFE2.postCloseAlarmToFE2(closeAlarm);


                // execute blocks the calling thread until the response arrives. A network failure
                // surfaces as the IOException caught below.
                Response<ReturnMessage> response = call.execute();
                if (call.isExecuted()) {

                    // OkHttp leaves networkResponse null when the response was not fetched over
                    // the network. That case is treated as failure without inspecting the status.
                    if (response.raw().networkResponse() != null) {

                        // isSuccessful alone would accept any 2xx code. Requiring 200 sends, for
                        // example, a 204 to handleCode, which logs it as unknown and returns
                        // false.
                        if (response.isSuccessful() && 200 == response.code()) {
                            logger.info("Alarm erfolgreich geschlossen.");
                            return  true;
                        } else {
                            return handleCode(response);
                        }
                    } else {
                        logger.debug("Network Response wurde nicht zurückgeliefert.");

                    }
                } else {
                    logger.debug("Anfrage für Alarm POST wurde nicht ausgeführt.");
                }
                return false;
        } catch (IOException e) {
            logger.error("Schließen des Alarms konnte nicht durchgeführt werden.", e);
            return  false;
        }
    }
    /**
     * Follows the same steps as sendCloseAlarmToFE2. Its log level is info, so these messages show
     * under default logging.
     */
    public boolean sendAlarmToFE2(ExternalAlarm externalAlarm) {

        try {
            logger.info("Alarm wird an FE2 versendet...");

            Call<ReturnMessage> call = requestsToFE2.postAlarmToFE2(externalAlarm);


            Response<ReturnMessage> response = call.execute();
            if (call.isExecuted()) {

                if (response.raw().networkResponse() != null) {

                    if (response.isSuccessful() && 200 == response.code()) {
                        logger.info("Alarm erfolgreich versendet.");
                        return  true;
                    } else {
                        return handleCode(response);
                    }
                } else {
                    logger.info("Network Response wurde nicht zurückgeliefert.");

                }
            } else {
                logger.info("Anfrage für Alarm POST wurde nicht ausgeführt.");
            }
            return false;
        } catch (IOException e) {
            logger.error("Alarmierung konnte nicht durchgeführt werden.", e);
            return  false;
        }


    }

    /**
     * Logs the failure and always returns false, so callers can return its result directly. For
     * 400 it logs the ReturnMessage error text when a body is present, otherwise the HTTP status
     * message. Any other code logs only the number.
     */
    private boolean handleCode(Response<ReturnMessage> response){
        int code = response.code();
        switch (code){
            case 400:
                if (response.body() != null) {
                    ReturnMessage returnMessage = response.body();
                    logger.error("REST Anfrage für Alarm schlug fehl.{}",
                            StringUtils.isNotBlank(returnMessage.getError()) ? String.format("Message: %s", returnMessage.getError()) : ""
                    );

                } else {
                    logger.error("Post war fehlerhaft: {}", response.message());
                }
                break;
            default:
                logger.error("Unbekannter Fehler ist aufgetreten. Code: {}", code);

        }
        return false;
    }


}
