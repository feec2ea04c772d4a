/*
 * Starts the alarm simulation loop by reading its settings, configuring the SingleAlarmSimulator
 * bean and running it on a single-thread scheduler. run creates the executor first because
 * initAlarmInterval schedules on it. Settings come from the "alarmSimulationProperies" bean:
 * alarmInterval in seconds and autoCloseEnabled.
 */
package com.jaldavo.alarmsymulator;

import com.jaldavo.alarmsymulator.alarm.SingleAlarmSimulator;

import java.util.Properties;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Service;

@Service
public class AlarmSimulator {

    private int intervalInt;
    private ScheduledExecutorService scheduledExecutorService;
    private ApplicationContext applicationContext;
    private Logger logger;


    @Autowired
    public AlarmSimulator(ApplicationContext applicationContext){
        this.logger = LoggerFactory.getLogger(getClass());
        this.applicationContext =  applicationContext;
    }

    public void run(){
        // With one thread, a run never overlaps the next. A run taking longer than the interval
        // only delays the following one.
        this.scheduledExecutorService  = Executors.newSingleThreadScheduledExecutor();
        initAlarmInterval();
    }

    private void initAlarmInterval(){
        Properties properties = applicationContext.getBean("alarmSimulationProperies", Properties.class);
        String interval = properties.getProperty("alarmInterval", "60");
        try{
            // A value such as "abc" falls back to 60. A parsed 0 or negative value makes
            // scheduleAtFixedRate below throw IllegalArgumentException.
            intervalInt =  Integer.parseInt(interval);
        } catch (NumberFormatException e) {
            logger.error("String {} für Interval konnte  nicht  auf Int geparst werden. Default 60 wird gesetzt.", interval, e);
            intervalInt = 60;
        }
        String autoClose = properties.getProperty("autoCloseEnabled", "true");
        // The comparison is exact and case-sensitive, so only "false" disables closing. "False" or
        // "no" keep it enabled.
        boolean autoCloseBool = !StringUtils.equals(autoClose, "false");

        SingleAlarmSimulator alarmSimulator = applicationContext.getBean(SingleAlarmSimulator.class);
        alarmSimulator.setAlarmInterval(intervalInt);
        alarmSimulator.setAutoClose(autoCloseBool);

        // The initial delay is 0, so the first alarm is sent at once and then every intervalInt
        // seconds.
        scheduledExecutorService.scheduleAtFixedRate(alarmSimulator, 0, intervalInt, TimeUnit.SECONDS);
    }


}
