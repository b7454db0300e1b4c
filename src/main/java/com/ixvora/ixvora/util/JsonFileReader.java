/*
 * Reads a whole app-private file as one JSON object, returning null after logging if the file
 * can't be opened or its text isn't valid JSON. readJsonFile is synchronized on the reader
 * instance, so calls through one instance run one at a time.
 */
package com.ixvora.ixvora.util;

import android.content.Context;

import com.ixvora.ixvora.IxvoRaImpl;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;

import org.json.JSONObject;

public class JsonFileReader {
    private Context context;

    public JsonFileReader(Context appContext) {
        this.context = appContext;
    }

    public synchronized JSONObject readJsonFile(String filename) {
        JSONObject jsonObject = null;
        try (FileInputStream inputStream = context
                .openFileInput(filename)) {

            if (inputStream != null) {
                InputStreamReader inputStreamReader = new InputStreamReader(
                        inputStream);
                BufferedReader bufferedReader = new BufferedReader(
                        inputStreamReader);
                String receiveString = "";
                StringBuilder stringBuilder = new StringBuilder();

                // Lines are joined without separators, which JSON tolerates because line breaks
                // only appear between tokens.
                while ((receiveString = bufferedReader.readLine()) != null) {
                    stringBuilder.append(receiveString);
                }

                inputStream.close();
                jsonObject = new JSONObject(stringBuilder.toString());
            }
        } catch (Exception e) {
            IxvoRaImpl.logDebug("IR-FU", "Error = " + e);
        }
        return jsonObject;
    }
}
