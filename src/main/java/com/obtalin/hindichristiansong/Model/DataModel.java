/*
 * Loads the song catalogue from the SongList.json asset into four static lists that share indexes,
 * so entry i of songName, songPathName, songImagePathName and songArtist all describe one song.
 * JsonReader appends rather than replaces, so ClearDataModel must run before reading again, or
 * every song appears twice.
 */
package com.obtalin.hindichristiansong.Model;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataModel {

    public static ArrayList<String> songName = new ArrayList<>();
    public static ArrayList<String> songPathName = new ArrayList<>();
    public static ArrayList<String> songImagePathName = new ArrayList<>();
    public static ArrayList<String> songArtist = new ArrayList<>();
    public static List<Integer> songArray = new ArrayList<>();
    Context context;

    public DataModel(Context context){
        this.context = context;
    }

    public String loadJSONFromAsset(Context context) {
        String json;
        try {
            InputStream is = context.getAssets().open("SongList.json");
            // available() is taken as the whole asset length and read in a single call; on an
            // IOException the method returns null.
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }

    public void JsonReader(){
        try {
            JSONObject obj = new JSONObject(loadJSONFromAsset(this.context));

            JSONArray songList = obj.getJSONArray("SongList");

            for (int i = 0; i < songList.length(); i++) {

                JSONObject songObject = songList.getJSONObject(i);

                // get(...).toString() turns a number or any other JSON value into text. A missing
                // key throws JSONException, which ends the loop with the earlier songs already
                // added.
                songName.add(songObject.get("SongName").toString());
                songPathName.add(songObject.get("SongPathName").toString());
                songImagePathName.add(songObject.get("SongImagePathName").toString());
                songArtist.add(songObject.get("SongArtist").toString());



            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    public static void ClearDataModel(){
        songPathName.clear();
        songName.clear();
        songImagePathName.clear();
        songArtist.clear();
        songArray.clear();
    }

}
