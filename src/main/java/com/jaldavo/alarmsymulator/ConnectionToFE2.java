/*
 * Builds a Retrofit client for the alarm server's REST interface when asked. setUpConnection reads
 * the base URL from the alarmSimulationProperies bean, and getiRequestsToFE2 hands out the client,
 * which stays null until setUpConnection has run.
 */
package com.jaldavo.alarmsymulator;

import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Service;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit client for the FE2 REST interface from the fe2Url setting.
 */
@Service
public class ConnectionToFE2 {

    private Logger logger;
    private ApplicationContext applicationContext;
    private IRequestsToFE2 iRequestsToFE2;

    @Autowired
    public ConnectionToFE2(ApplicationContext applicationContext){
        this.logger = LoggerFactory.getLogger(getClass());
        this.applicationContext = applicationContext;
    }

    public void setUpConnection(){
        Properties properties = applicationContext.getBean("alarmSimulationProperies", Properties.class);
        // Falls back to localhost port 8083 when fe2Url is unset. Retrofit's builder rejects a
        // base URL that does not end in a slash, so a configured value must keep the trailing
        // slash.
        String fe2Url = properties.getProperty("fe2Url", "http://localhost:8083/");
        logger.debug("Verbindung zu FE2 unter {} wird eingerichtet...", fe2Url);
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(fe2Url)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        // Each call replaces the client, so a changed fe2Url takes effect only after
        // setUpConnection runs again.
        this.iRequestsToFE2 = retrofit.create(IRequestsToFE2.class);
    }

    public IRequestsToFE2 getiRequestsToFE2(){
        return iRequestsToFE2;
    }
}
