/*
 * Static helpers for location and line display: the straight-line distance between two
 * coordinates, a permission check, and two switch tables that map a line id to a colour name and
 * to a train icon resource. The two tables are kept apart, so a new line id needs an entry in
 * each. Ids missing from the name table give null, while the icon table falls back to the green
 * icon.
 */
package com.talrivo;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;

public final class GeoUtils
{
    /**
     * Location.distanceBetween writes the result in metres into the first slot of the array, and
     * that float is widened to double.
     */
    public static double distance(double lat1,
                                        double lon1,
                                        double lat2,
                                        double lon2)
    {
        float[] results = new float[1];
        Location.distanceBetween(lat1, lon1, lat2, lon2, results);
        return results[0];
    }

    /**
     * checkCallingOrSelfPermission grants when either the calling process or the app itself holds
     * the permission.
     */
    public static boolean hasPermission(Context context, String permission) {
        return context.checkCallingOrSelfPermission(permission)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * id must not be null, because switching on a null String throws NullPointerException; ids
     * 15–17, 18–20 and 21–22 each share one name.
     */
    public static String getLineName(String id) {
        String lineColor;
        switch (id)
        {
            case "11":
                lineColor = "Violet";
                break;
            case "12":
                lineColor = "Red";
                break;
            case "13":
                lineColor = "Yellow";
                break;
            case "14":
                lineColor = "Orange";
                break;
            case "18":
            case "19":
            case "20":
                lineColor = "Blue";
                break;
            case "23":
                lineColor = "Magenta";
                break;
            case "15":
            case "16":
            case "17":
                lineColor = "Green";
                break;
            case "24":
                lineColor = "Pink";
                break;
            case "21":
            case "22":
                lineColor = "Rapid Metro";
                break;
            default:
                lineColor = null; //Default
                break;
        }
        return lineColor;
    }

    public static int getLineDrawable(String lineId, String next, boolean isNextLast)
    {
        int icon;
        switch (lineId)
        {
            case "13":
                icon = R.drawable.train_yellow;
                break;
            // For "0" the icon depends on next and isNextLast. Next "21" or "22" gives the rapid
            // icon when isNextLast is true and yellow otherwise, next "13" is the reverse (yellow
            // when true, rapid when false), and any other or null next gives green.
            case "0":
                if (next != null)
                {
                    switch (next)
                    {
                        case "21":
                        case "22":
                            icon = (isNextLast) ? R.drawable.train_rapid : R.drawable.train_yellow;
                            break;
                        case "13":
                            icon = (isNextLast) ? R.drawable.train_yellow : R.drawable.train_rapid;
                            break;
                        default:
                            icon = R.drawable.train_green;
                            break;
                    }
                }
                else
                {
                    icon = R.drawable.train_green;
                }
                break;
            case "11":
                icon = R.drawable.train_violet;
                break;
            case "12":
                icon = R.drawable.train_red;
                break;
            case "23":
                icon = R.drawable.train_magenta;
                break;
            case "24":
                icon = R.drawable.train_pink;
                break;
            case "14":
                icon = R.drawable.train_orange;
                break;
            case "18":
            case "19":
            case "20":
                icon = R.drawable.train_blue;
                break;
            case "15":
            case "16":
            case "17":
                icon = R.drawable.train_green;
                break;
            case "21":
            case "22":
                icon = R.drawable.train_rapid;
                break;
            default:
                icon = R.drawable.train_green; //Default
                break;
        }
        return icon;
    }
}
