/*
 * Boots the Spring context, then hands control to the AlarmSimulator bean, whose run starts the
 * periodic alarm schedule.
 */
package com.jaldavo.alarmsymulator;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.ApplicationContext;

@SpringBootApplication
public class AlarmSimulatorApplication {

    public static void main(String[] args) {
        ApplicationContext applicationContext = SpringApplication.run(AlarmSimulatorApplication.class, args);
        AlarmSimulator alarmSimulator = applicationContext.getBean(AlarmSimulator.class);
        alarmSimulator.run();
    }
}
