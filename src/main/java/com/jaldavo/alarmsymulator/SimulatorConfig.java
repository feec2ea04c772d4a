/*
 * Supplies the "alarmSimulationProperies" Properties bean that the simulator classes look up by
 * name from the context.
 */
package com.jaldavo.alarmsymulator;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class SimulatorConfig {


    @Bean(name = "alarmSimulationProperies")
    Properties loadProperties() throws IOException {

        Properties properties = new Properties();
        // The path is relative to the process working directory. If the file is absent,
        // FileInputStream throws FileNotFoundException during bean creation, and context startup
        // fails.
        String propFileName = "Config/AlarmSimulator.properties";
        File file = new File(propFileName);
        InputStream inputStream  = new FileInputStream(file);
        if (inputStream != null)
            properties.load(inputStream);
         else
            System.out.println("Imput Stram ist null");
        inputStream.close();

        return  properties;
    }
}
