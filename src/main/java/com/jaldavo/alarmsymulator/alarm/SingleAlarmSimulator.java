/*
 * Runs one simulation step per scheduler tick. Each step first stops the vehicle-status tasks and
 * may close the previous alarm, then loads, builds and sends a new alarm through LoadAlarm and
 * AlarmHandler. On success, it remembers the alarm and starts one periodic SetVehicleStatusTask
 * per vehicle. setAlarmInterval and setAutoClose must be called before the first run. oldAlarm,
 * the executor and the running flag carry state from one run to the next.
 */
package com.jaldavo.alarmsymulator.alarm;

import com.jaldavo.alarmsymulator.data.Alarm.ExternalAlarm;
import com.jaldavo.alarmsymulator.data.Alarm.ExternalData;
import com.jaldavo.alarmsymulator.data.Alarm.ExternalVehicle;
import com.jaldavo.alarmsymulator.data.closeAlarm.CloseAlarmData;
import com.jaldavo.alarmsymulator.data.closeAlarm.ExternalCloseAlarm;
import com.jaldavo.alarmsymulator.vehicleStatus.SetVehicleStatusTask;

import java.util.List;
import java.util.Optional;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Service;

@Service
public class SingleAlarmSimulator implements Runnable {

    private Logger logger;
    /**
     * This field holds the last alarm that FE2 accepted. It is never reset. For example: run 1
     * sends A; run 2 closes A and then fails to send B, so oldAlarm stays A; run 3 closes A again.
     */
    private ExternalAlarm oldAlarm;
    private int alarmInterval;
    private boolean autoClose;
    /**
     * A new executor is created for each successfully sent alarm. closeAlarm shuts down the
     * previous one before that happens.
     */
    private ScheduledExecutorService scheduledExecutorService;
    private boolean isVehicleStatusRunning;
    private ApplicationContext applicationContext;

    @Autowired
    public SingleAlarmSimulator(ApplicationContext applicationContext) {
        this.logger = LoggerFactory.getLogger(getClass());
        this.applicationContext  = applicationContext;
        this.isVehicleStatusRunning = false;
    }

    public void setAlarmInterval(int alarmInterval) {
        this.alarmInterval = alarmInterval;
    }

    public void setAutoClose(boolean autoClose) {
        this.autoClose = autoClose;
    }

    public void startAlarmSimulation(){
        LoadAlarm loadAlarm = applicationContext.getBean(LoadAlarm.class);
        handleSingleAlarm(loadAlarm);
    }

    private void handleSingleAlarm(LoadAlarm loadAlarm) {
        AlarmHandler alarmHandler  = applicationContext.getBean(AlarmHandler.class);

        // The close step runs before the new alarm is loaded, even if loading or sending the new
        // alarm fails afterwards.
        if (oldAlarm != null){
            closeAlarm(alarmHandler);
        }



        Optional<String> externalAlarm = loadAlarm.loadAlarm();
        if (externalAlarm.isPresent()){
            logger.trace("Alarm String wurde erstellt: {}", externalAlarm);
            Optional<ExternalAlarm> alarmObject = loadAlarm.generateObject(externalAlarm.get());
            if (alarmObject.isPresent()){
                logger.info("Alarm Objekt wurde erstellt: {}", alarmObject);
                boolean success = alarmHandler.sendAlarmToFE2(alarmObject.get());
                if(!success){
                    logger.info("Alarm konnte nicht  erfolgreich versandt werden.");
                } else{
                    oldAlarm = alarmObject.get();
                    startVehicleStatusChangeSimulation(alarmObject.get());
                }
            } else{
                logger.debug("Alarm Objekt konnte nicht erstellt werden.");
            }
        } else{
            logger.debug("Alarm String konnte nicht erstellt werden");
        }


    }

    private void closeAlarm(AlarmHandler alarmHandler) {
        // The ID stays empty when the old alarm has no data. It is used only in log messages here.
        String externalID = "";
        if(oldAlarm.getData().isPresent()){
            externalID  = oldAlarm.getData().get().getExternalId();
        }

        if (isVehicleStatusRunning ){
            logger.trace("Stoppe das setzen von des Fahrzeugstatus des alten Alarms {}...", externalID);
            // shutdown cancels further periodic runs and does not wait for a status task that is
            // still in progress.
            scheduledExecutorService.shutdown();
            isVehicleStatusRunning = false;
        }

        // Vehicle-status tasks are stopped even when auto close is off; only the close request is
        // skipped.
        if (!this.autoClose){
            logger.debug("Schließe alten Alarm nicht da Automatisches Schließen deaktiviert ist!");
            return;
        }

        logger.info("Schließe alten Alarm {}...", externalID);
        ExternalCloseAlarm externalCloseAlarm = createCloseAlarm(oldAlarm);

        boolean success = alarmHandler.sendCloseAlarmToFE2(externalCloseAlarm);
        if (!success)
        logger.error("Alarm wurde nicht in FE2 geschlossen.");

    }

    /**
     * The sender is taken from the old alarm's authorization. Without data, the external ID on the
     * close request is left unset.
     */
    private ExternalCloseAlarm createCloseAlarm(ExternalAlarm oldAlarm) {
        ExternalCloseAlarm externalCloseAlarm = new ExternalCloseAlarm();
        externalCloseAlarm.setSender(oldAlarm.getAuthorization());
        CloseAlarmData closeAlarmData = new CloseAlarmData();
        if (oldAlarm.getData().isPresent()){
            closeAlarmData.setExternalID(oldAlarm.getData().get().getExternalId());
        }

        externalCloseAlarm.setData(closeAlarmData);
        return externalCloseAlarm;
    }

    private void startVehicleStatusChangeSimulation(ExternalAlarm externalAlarm){
        Optional<ExternalData> externalData = externalAlarm.getData();

        if (externalData.isPresent()) {
            Optional<List<ExternalVehicle>> externalVehicles = externalData.get().getVehicles();

            if(externalVehicles.isPresent()){


                // The pool gets one thread per vehicle, so each vehicle's task runs on its own
                // thread.
                scheduledExecutorService  = Executors.newScheduledThreadPool(externalVehicles.get().size());

                for (ExternalVehicle externalVehicle: externalVehicles.get()) {

                    // Bounds are 1 inclusive to alarmInterval exclusive, so with an interval of 60
                    // each vehicle repeats every 1 to 59 seconds. alarmInterval must be at least
                    // 2, or nextInt throws.
                    int intervalVehicle =ThreadLocalRandom.current().nextInt(1, alarmInterval );
                    SetVehicleStatusTask setVehicleStatusTask = new SetVehicleStatusTask(externalAlarm, externalVehicle.getId(), applicationContext);
                    scheduledExecutorService.scheduleAtFixedRate(setVehicleStatusTask, 0, intervalVehicle, TimeUnit.SECONDS);
                    // The flag is set only when at least one vehicle task was scheduled. With an
                    // empty vehicle list it stays false.
                    isVehicleStatusRunning = true;

                }



            }
        }
    }

    @Override
    public void run() {
        // If an exception escapes here, scheduleAtFixedRate suppresses all later runs. An example
        // is the NullPointerException from LoadAlarm when the folder is missing.
        startAlarmSimulation();
    }
}
