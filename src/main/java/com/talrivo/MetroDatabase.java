/*
 * Answers lookups for fares, distances, run times, train timings, line membership, connections and
 * feeder buses from a prebuilt SQLite file shipped in the app assets. The private constructor is
 * reached through the synchronized getInstance. It compares a version number kept in the default
 * shared preferences with 4, deletes the on-disk copy on a mismatch, and copies the asset in when
 * no file exists. Each query method opens the database through the shared instance, stores it in
 * the database field and reads the cursor into plain values or lists. Lookups that find no row
 * return 0, "0", null or an empty list, depending on the method.
 */
package com.talrivo;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;
import android.util.Log;

import com.talrivo.models.LineDetails;
import com.talrivo.models.TrainTiming;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class MetroDatabase extends SQLiteOpenHelper
{
    public static MetroDatabase instance;
    private static String dbPath;
    Context context;

    public SQLiteDatabase database;

    public static synchronized MetroDatabase getInstance(Context ctx)
    {
        if (instance == null)
            instance = new MetroDatabase(ctx);

        return instance;
    }

    private MetroDatabase(Context context)
    {
        super(context, "OurDb.sqlite", null, 4); //Current database version
        dbPath = context.getDatabasePath("OurDb.sqlite").getPath();
        this.context = context;

        // The preference defaults to 1, so a file with no stored version is also treated as stale
        // and replaced.
        if (databaseExists())
        {
            //If the stored database version doesn't match, delete the existing copy
            if (4 != PreferenceManager.getDefaultSharedPreferences(this.context).getInt("sp_key_db_version", 1))
            {
                if (!context.getDatabasePath("OurDb.sqlite").delete())
                {
                    Log.i(getClass().getName(), "Unable to update database");
                }
            }
        }

        // Checked again because the delete above may have removed the file; if the delete failed,
        // the old copy stays and nothing is copied.
        if (!databaseExists())
        {
            copyDatabaseFromAssets();
        }
    }

    private boolean databaseExists()
    {
        return context.getDatabasePath("OurDb.sqlite").exists();
    }

    private void copyDatabaseFromAssets()
    {
        InputStream myInput = null;
        OutputStream myOutput = null;

        try
        {
            String dir = context.getDatabasePath("OurDb.sqlite").getParent();

            String path = context.getDatabasePath("OurDb.sqlite").getPath();

            File folder = new File(dir);
            // Creates the parent database folder if it is missing; mkdir makes only one level, so
            // its own parent must already exist.
            if (folder.exists() || (!folder.exists() && folder.mkdir()))
            {
                // Open your local db as the input stream
                myInput = context.getAssets().open("OurDb.sqlite");
                // Open the empty db as the output stream
                String outFileName = path;
                myOutput = new FileOutputStream(outFileName);
                // transfer byte to inputfile to outputfile
                byte[] buffer = new byte[1024];
                int length;
                // Copies in 1024-byte chunks until read reports no more bytes.
                while ((length = myInput.read(buffer)) > 0)
                {
                    myOutput.write(buffer, 0, length);
                }
                //Flush the output stream
                myOutput.flush();

                //Store the version of the copied database
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this.context);
                SharedPreferences.Editor editor = sp.edit();
                editor.putInt("sp_key_db_version", 4);
                editor.commit();
            }
            else
            {
                getClass().getName();
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (myInput != null)
            {
                try
                {
                    myInput.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }

            if (myOutput != null)
            {
                try
                {
                    myOutput.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Left empty because the schema and data come from the file copied in the constructor, so
     * SQLiteOpenHelper has nothing to create or migrate.
     */
    @Override
    public void onCreate(SQLiteDatabase db)
    {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {

    }

    public double getDistance(String stationId, String airportCode)
    {
        double distance = 0.0d;
        database = instance.getWritableDatabase();
        // The airport code names a column and is wrapped in square brackets so SQLite reads it as
        // a quoted identifier; the method returns 0.0 when the station has no row.
        String columnName = "[" + airportCode+"]";

        Cursor cursor = database.query("DistanceAirport", new String[]
                {
                        columnName
                }, "station_id=?", new String[]
                {
                        stationId
                }, null, null, null);
        if (cursor.moveToFirst())
            distance = cursor.getDouble(0);
        cursor.close();
        return distance;
    }

    /**
     * Reads the column named by airportCode from AirportFare or Fare, depending on isAirport;
     * returns 0 when the station has no row.
     */
    public int getFare(String stationId, String airportCode, boolean isAirport)
    {
        int fare = 0;
        database = instance.getWritableDatabase();

        String table = (isAirport) ? "AirportFare" : "Fare";

        String columnName = airportCode;

        Cursor cursor = database.query(table, null, "station_id=?", new String[]{stationId}, null, null, null);
        if (cursor.moveToFirst())
            fare = cursor.getInt(cursor.getColumnIndex(columnName));
        cursor.close();
        return fare;
    }

    public String getConcessionFare(float distance)
    {
        String fare = null;
        try
        {
            database = instance.getWritableDatabase();
            // Finds the band whose inclusive range holds the distance; for example, 12.5 gives
            // "start_distance <=12.5 AND end_distance >=12.5". The first matching row wins, and
            // null is returned when none matches or when any exception occurs.
            Cursor cursor = database.query("ConcessionFare", new String[]
                    {
                            "concession_fare"
                    }, "start_distance <=" + distance + " AND end_distance >=" + distance, null, null, null, null);
            if (cursor.moveToFirst())
                fare = cursor.getString(0);
            cursor.close();
        }
        catch (Exception ignored)
        {
        }
        return fare;
    }

    /**
     * Returns one id_line per Stations_Lines row for the station, or an empty list when it has
     * none.
     */
    public ArrayList<String> getLinesForStation(String stationId)
    {
        database = instance.getWritableDatabase();
        Cursor cursor = database.query("Stations_Lines", null, "_id=?", new String[]{stationId}, null, null, null);
        ArrayList<String> lineList = new ArrayList<>();
        if (cursor.moveToFirst())
            do
            {
                lineList.add(cursor.getString(cursor.getColumnIndex("id_line")));
            }
            while (cursor.moveToNext());

        cursor.close();
        return lineList;
    }
    public ArrayList<String> getCommonStations(String line1, String line2)
    {
        ArrayList<String> interchangeStationIds = new ArrayList<>();
        database = instance.getWritableDatabase();
        Cursor cursor = database.query("Stations_Lines",
                new String[]{"_id"},
                "id_line IN ("+line1+","+line2+") group by _id having count(_id) >= 2",
                null,
                null,
                null,
                null);
        if (cursor.moveToFirst())
            do
            {
                interchangeStationIds.add(cursor.getString(cursor.getColumnIndex("_id")));
            }
            while (cursor.moveToNext());
        cursor.close();
        return interchangeStationIds;
    }

    public ArrayList<String> getInterchangeStations(String lineIds) {
        ArrayList<String> interchangeStationIds = new ArrayList<>();
        database = instance.getWritableDatabase();
        // lineIds is a comma-separated list spliced into IN, and the subquery keeps stations that
        // have at least two rows in the whole table. Because the outer select has no DISTINCT, a
        // station on two of the listed lines is returned twice.
        String modifyStr = "select _id from Stations_Lines where id_line IN (" + lineIds+") AND _id IN (select _id from Stations_Lines group by _id having count(_id) >= 2)";
        Cursor cursor = database.rawQuery(modifyStr
                ,null);
        if (cursor.moveToFirst())
            do
            {
                interchangeStationIds.add(cursor.getString(cursor.getColumnIndex("_id")));
            }
            while (cursor.moveToNext());
        cursor.close();
        return interchangeStationIds;
    }

    public ArrayList<TrainTiming> getTrainTimings(String stationId, int isFirst)
    {
        database = instance.getWritableDatabase();
        ArrayList<TrainTiming> lineTimings = new ArrayList<>();
        String selectionStr = "station_id=?";
        String[] selectionArgs;
        // isFirst 0 or 1 filters on the isFirst column; any other value, such as -1, returns every
        // timing for the station.
        if (isFirst == 0 || isFirst == 1)
        {
            selectionStr = selectionStr+" AND isFirst=?";
            selectionArgs = new String[]{stationId, Integer.toString(isFirst)};
        }
        else
        {
            selectionArgs = new String[]{stationId};
        }
        Cursor cursor = database.query("TrainTimings", null, selectionStr, selectionArgs, null, null, null);
        if (cursor.moveToFirst())
            do
            {
                TrainTiming timing = new TrainTiming();
                timing.time = cursor.getString(cursor.getColumnIndex("time"));
                timing.destination = cursor.getString(cursor.getColumnIndex("terminal_station"));

                lineTimings.add(timing);
            }
            while (cursor.moveToNext());
        cursor.close();
        return lineTimings;
    }


    public ArrayList<String> getLineTerminals(String line)
    {
        database = instance.getWritableDatabase();
        ArrayList<String> list = new ArrayList<>();
        // Returns [SPOINT, EPOINT] from the first matching MetroLines row, or an empty list when
        // the line is unknown.
        Cursor cursor = database.query("MetroLines", null, "_id=?", new String[]{line}, null, null, null);
        if (cursor.moveToFirst())
        {
            String start = cursor.getString(cursor.getColumnIndex("SPOINT"));
            String end = cursor.getString(cursor.getColumnIndex("EPOINT"));
            list.add(start);
            list.add(end);
        }
        cursor.close();
        return list;
    }

    public List<String> getDirectionLines(String from, String to)
    {
        database = instance.getWritableDatabase();
        List<String> tos = new ArrayList<>();
        // Only the first Connections row for the from/to pair is used, and its towards text is
        // split on commas, so "A,B" gives [A, B].
        Cursor cursor = database.query("Connections",
                null,
                "_id=? AND connection=?",
                new String[]{from, to},
                null,
                null,
                null);
        if (cursor.moveToFirst())
        {
            String toStr = cursor.getString(cursor.getColumnIndex("towards"));
            tos.addAll(Arrays.asList(toStr.split(",")));
        }
        cursor.close();
        return tos;
    }

    public ArrayList<LineDetails> getFeederBuses(String stationId)
    {
        database = instance.getWritableDatabase();
        ArrayList<LineDetails> feederBusList = new ArrayList<>();
        Cursor cursor = database.query("FeederBus", null, "station_id=?", new String[]{stationId}, null, null, null);
        if (cursor.moveToFirst())
            do
            {
                // Columns are stored in fields with other names: route_no goes in name, from_addr
                // in code and to_addr in colour, so readers of the list must use that mapping.
                LineDetails busDetails = new LineDetails();
                busDetails.name = cursor.getString(cursor.getColumnIndex("route_no"));
                busDetails.code = cursor.getString(cursor.getColumnIndex("from_addr"));
                busDetails.colour = cursor.getString(cursor.getColumnIndex("to_addr"));
                feederBusList.add(busDetails);
            }
            while (cursor.moveToNext());
        cursor.close();
        return feederBusList;
    }

    /**
     * Returns the run time as text from the column named by airportCode in AirportRunTime or
     * RunTime, or "0" when the station has no row.
     */
    public String getTravelTimeText(String stationId, String airportCode, boolean isAirport)
    {
        database = instance.getWritableDatabase();
        String table = (isAirport) ? "AirportRunTime" : "RunTime";
        String columnName = airportCode;
        String runTime = "0";
        Cursor cursor = database.query(table, null, "station_id=?", new String[]{stationId}, null, null, null);
        if (cursor.moveToFirst())
            runTime = cursor.getString(cursor.getColumnIndex(columnName));
        cursor.close();
        return runTime;
    }
}
