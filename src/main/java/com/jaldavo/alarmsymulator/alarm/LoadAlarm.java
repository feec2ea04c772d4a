/*
 * Produces alarm objects from files on disk. loadAlarm picks one file from the alarm-data folder
 * at random and returns its text. generateObject parses that text with Gson into an ExternalAlarm.
 * When useKeywordsList is "true", it replaces the keyword fields with a random row from the
 * keyword CSV. Callers run loadAlarm first and pass its string to generateObject. Both paths are
 * relative to the working directory.
 */
package com.jaldavo.alarmsymulator.alarm;

import com.jaldavo.alarmsymulator.data.Alarm.ExternalAlarm;
import com.jaldavo.alarmsymulator.data.Alarm.ExternalData;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.opencsv.CSVReader;
import com.opencsv.exceptions.CsvException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Properties;
import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Service;

@Service
public class LoadAlarm {

    private  Logger logger;
    private  static String path = "./Config/alarmData";
    private  static  String keywordListPath = "./Config/keywords/stichwortVerzeichnis.csv";
    private ApplicationContext applicationContext;


    public LoadAlarm(ApplicationContext applicationContext) {

        this.logger = LoggerFactory.getLogger(getClass());
        this.applicationContext  =  applicationContext;

    }

    public Optional<String> loadAlarm(){
        try {
            File folder  = new File(path);

            // listFiles returns null when the path is missing or not a directory. requireNonNull
            // then throws NullPointerException, which the IOException catch below does not handle.
            // Subdirectories are listed too; if one is chosen, reading it throws IOException and
            // the method returns empty.
            List<File> fileList = Arrays.asList(Objects.requireNonNull(folder.listFiles()));
             File chosenFile;
            // An empty folder takes the else branch, where nextInt(0) throws
            // IllegalArgumentException.
            if(fileList.size() == 1){
                logger.trace("Nur ein Alarm vorhanden. Alarm wird ausgewählt...");
                chosenFile = fileList.get(0);


            } else {
                logger.trace("Mehr als ein Alarm gefunden. Wähle einen beliebigen Alarm...");
                Random random  = new Random();
                // nextInt(n) yields 0 to n-1, so with three files the index is 0, 1 or 2.
                // listFiles gives no guaranteed order, so an index does not name a fixed file.
                int filenumber = random.nextInt(fileList.size());
                chosenFile = fileList.get(filenumber);
            }



            Optional<String> externalAlarm =  readFromFile(chosenFile);

            // The chosen file is logged even when readFromFile returned empty for it.
            logger.info("Gewählter Alarm: {}", chosenFile);
            return externalAlarm;






        } catch (IOException e) {
            logger.error("Fehler beim erstellen des Alarm Objekts aufgetreten.");
            return Optional.empty();
        }
    }


    private Optional<String> readFromFile(File file) throws IOException {

        String alarmString = FileUtils.readFileToString(file, StandardCharsets.UTF_8);
        // Whitespace-only files count as unreadable, just like empty ones.
        if(StringUtils.isBlank(alarmString)){
            logger.error("Datei mit Alarm konnte nicht gelesen werden.");
            return Optional.empty();
        }
        return Optional.of(alarmString);
    }

    public Optional<ExternalAlarm> generateObject(String alarmString) {

        // Only the exact string "true" enables the keyword list. "TRUE" or "yes" leave the alarm's
        // own keywords in place.
        Properties properties  = applicationContext.getBean("alarmSimulationProperies", Properties.class);
        String useKeywordsData = properties.getProperty("useKeywordsList", "true");

        try {
                Gson gson = new Gson();
                ExternalAlarm externalAlarm = gson.fromJson(alarmString, ExternalAlarm.class);

                if(StringUtils.equals(useKeywordsData, "true")){
                    ExternalData alarmDataFromKeywordsList = retrieveRandomKeywordData();
                    // Without a usable keyword row the alarm keeps its own keyword fields.
                    if(alarmDataFromKeywordsList.getKeyword() != null){
                        // The parsed JSON must contain data, since get on an empty Optional throws
                        // NoSuchElementException, which is not caught here.
                        externalAlarm.getData().get().setKeyword(alarmDataFromKeywordsList.getKeyword());
                        externalAlarm.getData().get().setKeywordDescription(alarmDataFromKeywordsList.getKeywordDescription());
                        externalAlarm.getData().get().setKeywordMisc(alarmDataFromKeywordsList.getKeywordMisc());
                    }
                }


                return Optional.of(externalAlarm);

        } catch (JsonSyntaxException e) {
            logger.error("Alarmobjekt für Alarm Json konnte nicht erstelllt werden: {}", alarmString,  e);
            return  Optional.empty();
        }


    }

    /**
     * CSVReader splits each row at commas, so its cells are joined again and split on ';' here, and
     * index 0 is skipped, so a row like "x;B2;Brand;Misc" gives keyword "B2". On read errors, an
     * empty CSV or a row with fewer than four parts the returned object has no keyword fields set.
     */
    private ExternalData retrieveRandomKeywordData(){
        // Starts with no keyword set. Every failure path returns this object untouched, and
        // generateObject checks for that.
        ExternalData alarmData = new ExternalData();

        // try-with-resources closes the reader and its FileReader on every exit, including the
        // early returns.
        try (CSVReader reader = new CSVReader(new FileReader(keywordListPath))) {
            List<String[]> rows = reader.readAll();
            if(rows.isEmpty()){
                logger.error("Stichwortliste-CSV-Datei ist leer.");
                return alarmData;
            }
            // Bounds are 0 inclusive to rows.size() exclusive, so a 10-row file yields an index
            // from 0 to 9. A header row, if present, can be picked like any other row.
            int randomIndex = ThreadLocalRandom.current().nextInt(0, rows.size());
            String[] line = rows.get(randomIndex);

            if(line != null && line.length > 0){
                // Example: the raw line "x;B2;Brand, groß;Misc" comes from CSVReader as
                // ["x;B2;Brand", " groß;Misc"]. Joining with "," restores the whole line before
                // the split on ';'.
                String row = String.join(",", line);
                String[] splitted = row.split(";");
                if(splitted.length < 4){
                    logger.error("Zeile der Stichwortliste hat weniger als vier Teile: {}", row);
                    return alarmData;
                }
                alarmData.setKeyword(splitted[1]);
                alarmData.setKeywordDescription(splitted[2]);
                alarmData.setKeywordMisc(splitted[3]);
            }



        } catch (FileNotFoundException e) {
            // After either catch, the method falls through and returns the object with no keyword
            // set.
            e.printStackTrace();
            logger.error("Stichwortliste-CSV-Datei konnte nicht gefunden werden.");
        } catch (IOException | CsvException e) {
            e.printStackTrace();
            logger.error("Sonstiger Fehler beim Einlesen der Stichwort CSV aufgetreten!");
        }


        return alarmData;
    }
}
