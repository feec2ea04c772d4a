/*
 * Checks the simulator end to end inside the Spring Boot context. A bean post-processor points
 * fe2Url at the mock server before any bean reads it, the jobs are run by direct calls, and next()
 * takes the requests they send off the server's queue. All tests share one server and one
 * properties bean, so a test that changes a setting resets it in a finally block for the tests
 * that run after it.
 */
package com.jaldavo.alarmsymulator;

import static org.assertj.core.api.Assertions.assertThat;

import com.jaldavo.alarmsymulator.alarm.AlarmHandler;
import com.jaldavo.alarmsymulator.alarm.LoadAlarm;
import com.jaldavo.alarmsymulator.alarm.SingleAlarmSimulator;
import com.jaldavo.alarmsymulator.data.Alarm.ExternalAlarm;
import com.jaldavo.alarmsymulator.data.closeAlarm.ExternalCloseAlarm;
import com.jaldavo.alarmsymulator.vehicleStatus.EVehicleStatusChange;
import com.jaldavo.alarmsymulator.vehicleStatus.SetVehicleStatusTask;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.config.BeanPostProcessor;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.context.TestConfiguration;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.test.util.ReflectionTestUtils;

/**
 * Runs the jobs through the Spring context, with FE2 played by a MockWebServer on loopback that
 * answers 200, or 400 to a body without "type". Vehicle status tasks keep posting in the
 * background, so each test picks the requests it expects by type. The server's dispatcher may still
 * read a body that a test has already taken, so both read clones.
 */
@SpringBootTest
class AlarmSimulatorTest {

    /**
     * Started once when the class loads and shared by every test; stopServer shuts it down after
     * the last one.
     */
    static final MockWebServer FE2 = new MockWebServer();

    static {
        FE2.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Only whether the top-level "type" key is present decides the answer, not its
                // value.
                boolean typed = JsonParser.parseString(request.getBody().clone().readUtf8()).getAsJsonObject().has("type");
                return typed ? new MockResponse().setBody("{}") : new MockResponse().setResponseCode(400).setBody("{\"error\": \"type fehlt\"}");
            }
        });
        try {
            FE2.start();
        } catch (IOException e) {
            // A static initializer cannot throw checked exceptions, so a failed start surfaces as
            // a class initialisation error and no test runs.
            throw new IllegalStateException(e);
        }
    }

    @TestConfiguration
    static class PointFE2UrlAtMockServer {
        /**
         * Declared static so Spring can create the post-processor early, without first creating
         * the configuration class, and so it sees the properties bean as that bean is initialised.
         */
        @Bean
        static BeanPostProcessor fe2UrlOfMockServer() {
            return new BeanPostProcessor() {
                @Override
                public Object postProcessAfterInitialization(Object bean, String beanName) {
                    if ("alarmSimulationProperies".equals(beanName)) {
                        ((Properties) bean).setProperty("fe2Url", FE2.url("/").toString());
                    }
                    return bean;
                }
            };
        }
    }

    @Autowired
    ApplicationContext applicationContext;
    @Autowired
    Properties alarmSimulationProperies;

    /**
     * The server is static, so the hook that stops it is static too.
     */
    @AfterAll
    static void stopServer() throws IOException {
        FE2.shutdown();
    }

    /** Takes recorded requests until one whose body has one of the given types. */
    static JsonObject next(String... types) throws InterruptedException {
        // Loops past requests of other types, such as status posts from background tasks. Each
        // wait gives up after 10 seconds, and the assertion then fails the test instead of looping
        // on null.
        while (true) {
            RecordedRequest request = FE2.takeRequest(10, TimeUnit.SECONDS);
            assertThat(request).as("Anfrage vom Typ %s", List.of(types)).isNotNull();
            JsonObject body = JsonParser.parseString(request.getBody().clone().readUtf8()).getAsJsonObject();
            // A request without "type" is skipped as well.
            if (body.has("type") && List.of(types).contains(body.get("type").getAsString())) {
                // Stores the request path in the returned body, so callers can check where the
                // request was posted.
                body.addProperty("path", request.getPath());
                return body;
            }
        }
    }

    @Test
    void startSendsFirstAlarmAtOnceWithKeywordRowFromCsv() throws Exception {
        applicationContext.getBean(AlarmSimulator.class).run();

        JsonObject alarm = next("ALARM");
        assertThat(alarm.get("path").getAsString()).isEqualTo("/rest/external/http/v2");
        JsonObject data = alarm.getAsJsonObject("data");
        // Rebuilds the keyword, description and misc columns as one semicolon-joined row. The
        // check passes when any CSV line ends with that row, whatever its leading columns are.
        String row = String.join(";", data.get("keyword").getAsString(),
                data.get("keyword_description").getAsString(), data.get("keyword_misc").getAsString());
        assertThat(Files.readAllLines(Path.of("Config/keywords/stichwortVerzeichnis.csv")))
                .anyMatch(line -> line.endsWith(";" + row));
    }

    @Test
    void nextTickClosesPreviousAlarmUnlessAutoCloseIsOff() throws Exception {
        SingleAlarmSimulator simulator = applicationContext.getBean(SingleAlarmSimulator.class);
        simulator.setAlarmInterval(60);
        simulator.setAutoClose(true);
        simulator.run();
        JsonObject previous = next("ALARM");

        // The second tick has to close the previous alarm. The close must carry the previous
        // alarm's externalId, and its sender must equal that alarm's authorization.
        simulator.run();
        // Both types are accepted, so a new ALARM that arrives before the CLOSE fails the type
        // check instead of being skipped.
        JsonObject close = next("CLOSE", "ALARM");
        assertThat(close.get("type").getAsString()).isEqualTo("CLOSE");
        assertThat(close.getAsJsonObject("data").get("externalId"))
                .isEqualTo(previous.getAsJsonObject("data").get("externalId"));
        assertThat(close.get("sender")).isEqualTo(previous.get("authorization"));
        // Takes this tick's new alarm off the queue so the next step does not see it.
        next("ALARM");

        simulator.setAutoClose(false);
        try {
            simulator.run();
            assertThat(next("CLOSE", "ALARM").get("type").getAsString()).isEqualTo("ALARM");
        } finally {
            simulator.setAutoClose(true);
        }
    }

    @Test
    void vehicleStatusTaskSendsThreeThenFourAndFourWrapsToOne() throws Exception {
        ExternalAlarm alarm = new ExternalAlarm();
        alarm.setAuthorization("simulator");
        // Built by hand, outside the context. The alarm carries only the authorization that the
        // task sends as the status sender.
        SetVehicleStatusTask task = new SetVehicleStatusTask(alarm, "Test-HLF", applicationContext);

        for (String expected : List.of("3", "4")) {
            task.run();
            JsonObject status;
            // Skips status posts for other vehicles that background tasks may still be sending.
            do {
                status = next("STATUS");
            } while (!"Test-HLF".equals(status.get("address").getAsString()));
            assertThat(status.getAsJsonObject("data").get("status").getAsString()).isEqualTo(expected);
            assertThat(status.get("sender").getAsString()).isEqualTo("simulator");
        }
        assertThat(EVehicleStatusChange.getNextStatus(EVehicleStatusChange.STATUS_4)).isEqualTo(EVehicleStatusChange.STATUS_1);
    }

    @Test
    void alarmHandlerGivesFalseOn400AndWithoutConnection() throws Exception {
        AlarmHandler alarmHandler = applicationContext.getBean(AlarmHandler.class);
        ExternalCloseAlarm closeWithoutType = new ExternalCloseAlarm();
        // Gson leaves null fields out by default, so this body has no "type" key and the mock
        // answers 400.
        closeWithoutType.setType(null);
        assertThat(alarmHandler.sendAlarmToFE2(new ExternalAlarm())).isFalse();
        assertThat(alarmHandler.sendCloseAlarmToFE2(closeWithoutType)).isFalse();

        int closedPort;
        // Binds an ephemeral port and frees it at once, which gives a port where nothing is likely
        // to listen, so requests to it fail to connect.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        String fe2Url = alarmSimulationProperies.getProperty("fe2Url");
        alarmSimulationProperies.setProperty("fe2Url", "http://localhost:" + closedPort + "/");
        try {
            // A new handler is created after the URL change so it can pick up the unreachable
            // address. The context's own handler is left as it was.
            AlarmHandler unconnected = new AlarmHandler(applicationContext);
            assertThat(unconnected.sendAlarmToFE2(new ExternalAlarm())).isFalse();
            assertThat(unconnected.sendCloseAlarmToFE2(new ExternalCloseAlarm())).isFalse();
        } finally {
            // Puts the mock URL back for any connection built later.
            alarmSimulationProperies.setProperty("fe2Url", fe2Url);
        }
    }

    @Test
    void generateObjectRejectsBrokenJsonAndKeepsKeywordWithoutListOrUsableRow() throws IOException {
        LoadAlarm loadAlarm = applicationContext.getBean(LoadAlarm.class);
        String alarmJson = "{\"type\": \"ALARM\", \"data\": {\"keyword\": \"Z9\"}}";
        // Truncated JSON must give an empty Optional instead of throwing.
        assertThat(loadAlarm.generateObject("{\"type\": \"ALARM\", \"data\": [")).isEmpty();

        alarmSimulationProperies.setProperty("useKeywordsList", "false");
        try {
            assertThat(loadAlarm.generateObject(alarmJson).get().getData().get().getKeyword()).isEqualTo("Z9");
        } finally {
            alarmSimulationProperies.setProperty("useKeywordsList", "true");
        }

        Path csv = Files.createTempFile("stichwoerter", ".csv");
        // keywordListPath is a static field, so it is swapped by reflection on the class and
        // restored in the finally block.
        Object shippedList = ReflectionTestUtils.getField(LoadAlarm.class, "keywordListPath");
        try {
            ReflectionTestUtils.setField(LoadAlarm.class, "keywordListPath", csv.toString());
            // Neither an empty file nor the two-column row "1;B9" yields a usable row, so in both
            // cases the keyword stays Z9.
            for (String csvContent : List.of("", "1;B9\n")) {
                Files.writeString(csv, csvContent);
                assertThat(loadAlarm.generateObject(alarmJson).get().getData().get().getKeyword()).isEqualTo("Z9");
            }
            // The description "Brand, Wohnhaus" contains a comma and must come back whole, which
            // shows the row is split only at semicolons.
            Files.writeString(csv, "1;B3;Brand, Wohnhaus;Zusatz\n");
            assertThat(loadAlarm.generateObject(alarmJson).get().getData().get().getKeywordDescription()).isEqualTo("Brand, Wohnhaus");
        } finally {
            ReflectionTestUtils.setField(LoadAlarm.class, "keywordListPath", shippedList);
            // Runs after the field points back at the shipped list, so no later call reads the
            // deleted file.
            Files.delete(csv);
        }
    }
}
