/*
 * Finds and lists metro routes between two stations passed in the launching intent. The background
 * task either walks one shared line station by station with extendPath, or runs expandPaths to
 * collect sequences of lines joined at interchanges into candidateRoutes, using pathTree and
 * excludedLines as shared search state. buildRoutes turns each surviving sequence into a station
 * path, and buildResult prices, times and describes it. The results are sorted by duration and
 * filtered before onPostExecute shows them. The sort popup later re-sorts the same list in place,
 * and tapping a row opens its detail screen.
 */
package com.talrivo.activities;

import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talrivo.EmailStorage;
import com.talrivo.MetroDatabase;
import com.talrivo.R;
import com.talrivo.adapter.RoutesAdapter;
import com.talrivo.models.RouteResult;
import com.talrivo.models.Station;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * Implements the popup listener so that the sort popup built in onOptionsItemSelected reports the
 * chosen key back to onMenuItemClick.
 */
public class SearchResultActivity extends InviteActivity implements PopupMenu.OnMenuItemClickListener {

    ProgressBar progressBar;
    MetroDatabase database;
    EmailStorage stationIndex;
    RoutesAdapter adapter;
    ListView routesList;
    /**
     * Filled on the background thread by RouteSearchTask and read on the UI thread only after
     * onPostExecute, which hands it to the adapter.
     */
    ArrayList<RouteResult> results;
    Station fromStation, toStation;
    ArrayList<String> fromLines, toLines;
    /**
     * Maps a line id to the line ids branching from it during expandPaths; branches are added as
     * they are explored and removed again by pruneBranch.
     */
    HashMap<String, ArrayList<String>> pathTree;
    /**
     * Line sequences that start on a start line and end on an end line; buildRoutes shortens,
     * merges and removes entries in place while it iterates.
     */
    ArrayList<ArrayList<String>> candidateRoutes;
    /**
     * Lines that expandPaths must not offer as the next branch; setExcludedLines replaces its
     * contents with the current line path.
     */
    HashSet<String> excludedLines;
    /**
     * Size of the shortest candidate sequence found so far, with 0 meaning none yet;
     * removeLongPaths measures the others against it.
     */
    int minRouteLength;
    /**
     * The tapped position indexes results directly, so this depends on the adapter showing results
     * in list order.
     */
    AdapterView.OnItemClickListener routeClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent(getApplicationContext(), RouteDetailActivity.class);
            intent.putExtra("result", results.get(position));
            startActivity(intent);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_result);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("All Routes");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        routesList = (ListView) findViewById(R.id.routes_info);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        //getting intent values
        fromStation = (Station) getIntent().getSerializableExtra("from_stn_id");
        toStation = (Station) getIntent().getSerializableExtra("to_stn_id");
        //set from and to station name
        TextView fromTextView = (TextView) findViewById(R.id.tv_from_stn);
        fromTextView.setText(fromStation.name);
        TextView toTextView = (TextView) findViewById(R.id.tv_to_stn);
        toTextView.setText(toStation.name);
        stationIndex = EmailStorage.getInstance(this);
        database = MetroDatabase.getInstance(this);
        results = new ArrayList<>();
        // Started only after results exists, because the task adds routes to it.
        new RouteSearchTask().execute();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The superclass result is ignored; only the sort button is handled here and every other
        // item returns false.
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case R.id.btn_sort:
                View view = findViewById(R.id.btn_sort);
                PopupMenu popupMenu = new PopupMenu(SearchResultActivity.this, view);
                popupMenu.setOnMenuItemClickListener(this);
                MenuInflater menuInflater = popupMenu.getMenuInflater();
                menuInflater.inflate(R.menu.route_sort_menu, popupMenu.getMenu());
                popupMenu.show();
                return true;
            default:
                return false;
        }
    }

    /**
     * Maps popup items to the sortResults keys: 0 run time, 1 fare, 2 number of stations, 3 number
     * of interchanges, then refreshes the list.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_run_time:
                sortResults(0);
                adapter.notifyDataSetChanged();
                return true;
            case R.id.action_fare:
                sortResults(1);
                adapter.notifyDataSetChanged();
                return true;
            case R.id.action_stops:
                sortResults(2);
                adapter.notifyDataSetChanged();
                return true;
            case R.id.action_switches:
                sortResults(3);
                adapter.notifyDataSetChanged();
                return true;
            default:
                return false;
        }
    }

    /**
     * Reads colon-separated text whose first field is always hours. For example "0:12:30" gives
     * 750 seconds, while "1:30" is read as 1 hour 30 minutes, giving 5400. Fields past the third
     * are ignored, and a non-numeric field throws NumberFormatException.
     */
    private static int parseDuration(String duration) {
        String[] parts = duration.split(":");
        int hours = 0, minutes = 0, seconds = 0;
        for(int i = 0; i < parts.length; i++) {
            switch (i) {
                case 0:
                    hours = Integer.parseInt(parts[0]); break;
                case 1:
                    minutes = Integer.parseInt(parts[1]); break;
                case 2:
                    seconds = Integer.parseInt(parts[2]); break;
            }
        }
        return (hours*3600) + (minutes*60) + seconds;
    }

    /**
     * Returns the index in transfers of the first transfer whose position in stations is at or
     * after index, or -1 if there is none. For stations [A,B,C,D], transfers [B,D] and index 2, B
     * sits at 1 and D at 3, so the result is 1. A transfer that is not in stations has position -1
     * and never matches a non-negative index.
     */
    private static int findIndexAtOrAfter(ArrayList<Station> stations, ArrayList<Station> transfers, int index) {
        int tIndex = -1;
        for(int i = 0; i < transfers.size(); i++) {
            if(index <= stations.indexOf(transfers.get(i))) {
                tIndex = i;
                break;
            }
        }
        return tIndex;
    }

    /**
     * Sums the times of transfers.size()+1 legs: start to first transfer, each transfer to the
     * next, and last transfer to destination. The flag passed for a leg is true only on the first
     * leg when metroAvailable and isWalking hold, or on the last leg when metroAvailable holds and
     * isWalking does not. With metroAvailable false, every leg uses false.
     */
    private int sumSegmentTimes(ArrayList<Station> transfers, boolean metroAvailable, boolean isWalking) {
        int sum = 0;
        for(int i = 0; i <= transfers.size(); i++) {
            String source, dest;
            source = i == 0 ? fromStation.code : transfers.get(i-1).code;
            dest = i == transfers.size() ? toStation.code : transfers.get(i).code;
            boolean reverseWalk = (i == 0 && metroAvailable && isWalking) || (i == transfers.size() && metroAvailable && !isWalking);
            sum += parseDuration(database.getTravelTimeText(source, dest, reverseWalk));
        }
        return sum;
    }

    /**
     * Fills a RouteResult from a station path. fare holds the total of the getFare values as
     * text, and duration is in seconds. Any exception is printed, and the result is returned with
     * whatever fields were already set.
     */
    private RouteResult buildResult(ArrayList<Station> path, ArrayList<Station> transfers,
                                    ArrayList<String> lineChanges, boolean isWalking) {
        RouteResult result = new RouteResult();
        try {
            // Each interchange adds a fixed 180 seconds before any leg times are added; two
            // transfers start the total at 360.
            int duration = transfers.size() * 180;
            if (isWalking) {
                if (transfers.size() == 0) {
                    result.fare = database.getFare(fromStation.code, toStation.code, true) + "";
                    String timeText = database.getTravelTimeText(
                            fromStation.code, toStation.code, true);
                    duration += parseDuration(timeText);
                } else {
                    // Only transfers with code "49" or "121" count here; the chosen branch depends
                    // on how many such stations there are.
                    ArrayList<Station> filteredTransfers = filterKeyStations(transfers);
                    int timeSum = 0;
                    if (filteredTransfers.size() == 2) {
                        // The three legs are added once for each occurrence of the first key
                        // station in transfers. timeSum accumulates fare values here, not times.
                        for (Station station : transfers) {
                            if (filteredTransfers.get(0).equals(station)) {
                                timeSum = timeSum +
                                        database.getFare(fromStation.code, station.code, false)
                                        + database.getFare(filteredTransfers.get(0).code,
                                        filteredTransfers.get(1).code, true) +
                                        database.getFare(filteredTransfers.get(1).code,
                                                toStation.code, false);
                                duration += (parseDuration(database.getTravelTimeText(
                                        fromStation.code, station.code, false)) +
                                        parseDuration(database.getTravelTimeText(filteredTransfers.get(0).code,
                                                filteredTransfers.get(1).code, true)) +
                                        parseDuration(database.getTravelTimeText(filteredTransfers.get(1).code,
                                        toStation.code, false)));
                            }
                        }
                    }
                    else {
                        // The flag passed to getFare is swapped between the two legs,
                        // depending on whether the start lies on line "14".
                        boolean useMetroForFirst = fromLines.contains("14");
                        // An empty filtered list makes get(0) throw, which the catch below
                        // absorbs, so the result returns with fare and duration unset.
                        timeSum = database.getFare(fromStation.code, filteredTransfers.get(0).code,
                                useMetroForFirst) + database.getFare(filteredTransfers.get(0).code,
                                toStation.code, !useMetroForFirst);
                        // Time still runs over every transfer, not just the key stations, and the
                        // first-or-last leg flag follows the same choice as the two fare legs.
                        duration += sumSegmentTimes(transfers, true, useMetroForFirst);
                    }
                    // The fare is stored as text; sortResults later parses it back with
                    // Integer.parseInt.
                    result.fare = timeSum + "";
                }
            } else {
                // Without the walking flag there is one end-to-end fare, and all leg times use
                // false.
                result.fare = database.getFare(fromStation.code, toStation.code, false) + "";
                duration += sumSegmentTimes(transfers, false, false);
            }
            result.duration = duration;  //in terms of seconds
            // When both of these stations lie on a path of more than two stations, one of them
            // becomes an extra transfer and "0" is added to lineChanges. That is the same value
            // the direction code below treats as a walking step. This happens after fare and
            // duration are set, so it changes only interchanges, directions and lines.
            Station firstLinkStation = stationIndex.findStation("68");
            Station secondLinkStation = stationIndex.findStation("148");
            int index1 = path.indexOf(firstLinkStation);
            int index2 = path.indexOf(secondLinkStation);
            if(path.size() > 2 && index1 != -1 && index2 != -1) {
                // For example, with lineChanges [A,B] and station 148 not last, 148 is appended
                // and "0" goes before the last entry, giving [A,"0",B].
                if(index1 < index2) {
                    if(index2 == path.size() - 1) {
                        transfers.add(firstLinkStation);
                        lineChanges.add("0");
                    }
                    else {
                        transfers.add(secondLinkStation);
                        lineChanges.add(lineChanges.size() - 1, "0");
                    }
                }
                else {
                    boolean firstTerminus = index1 == path.size() - 1;
                    boolean secondTerminus = index2 == 0;
                    if(firstTerminus) {
                        transfers.add(secondLinkStation);
                        lineChanges.add("0");
                    }
                    else {
                        // If 148 starts the path, 68 is prepended and "0" becomes the first line.
                        // Otherwise 148 is prepended and "0" goes in second place.
                        Station stn = secondTerminus ? firstLinkStation : secondLinkStation;
                        int lineToAdd = secondTerminus ? 0 : 1;
                        transfers.add(0, stn);
                        lineChanges.add(lineToAdd, "0");
                    }
                }
            }
            ArrayList<String> directions = new ArrayList<>();
            // With no transfers there is one direction, taken from the final hop, so the path
            // needs at least two stations. The returned codes name stations, and a "0" entry
            // replaces the text with a walking instruction.
            if(transfers.size() == 0) {
                String to = path.get(path.size()-1).code;
                String from = path.get(path.size()-2).code;
                List<String> lines = database.getDirectionLines(from, to);
                String direction = "";
                // For example, entries for stations X and Y give "Towards X or Y"; an empty list
                // gives "".
                for(int x = 0; x < lines.size(); x++) {
                    if(lines.get(x).equals("0"))
                        direction = "Walk towards " + toStation.name;
                    else if(x == 0)
                        direction = "Towards " + stationIndex.findStation(lines.get(x)).name;
                    else
                        direction += " or " + stationIndex.findStation(lines.get(x)).name;
                }
                directions.add(direction);
            }
            else {
                // Gives one direction per transfer, read from the hop that arrives at it, plus one
                // for the hop into the destination, so directions ends up with transfers.size()+1
                // entries.
                for(int i = 0; i <= transfers.size(); i++) {
                    String from, to;
                    if(i == transfers.size()) {
                        from = path.get(path.size()-2).code;
                        to = path.get(path.size()-1).code;
                    }
                    else {
                        Station transfer = transfers.get(i);
                        int transferIndex = path.indexOf(transfer);
                        from = path.get(transferIndex - 1).code;
                        to = transfer.code;
                    }
                    List<String> lines = database.getDirectionLines(from, to);
                    String direction = "";
                    for(int x = 0; x < lines.size(); x++) {
                        if(lines.get(x).equals("0"))
                            direction = "Walk towards " + stationIndex.findStation(to);
                        else if(x == 0)
                            direction = "Towards " + stationIndex.findStation(lines.get(x)).name;
                        else
                            direction += " or " + stationIndex.findStation(lines.get(x)).name;
                    }
                    directions.add(direction);
                }
            }
            // Distance sums the Connections distances between consecutive stations. When
            // getConcessionFare returns null, the shown fare falls back to the numeric fare text.
            result.distance = pathDistance(path);
            String fareText = database.getConcessionFare(result.distance);
            if(fareText == null)
                fareText = result.fare;
            result.fareText = fareText;
            result.stations = path;
            result.interchanges = transfers;
            result.towards = directions;
            result.lineChanges = lineChanges;
            result.lines = dedupeLines(lineChanges);
            // Marks results priced through the walking branch; removeDominatedResults picks its
            // reference route from results without this mark.
            result.fareBased = isWalking;
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * Returns the first line of the from station, in the order getLinesForStation gives, that also
     * serves the to station, or null if they share no line.
     */
    private String findCommonLine(String from, String to) {
        String lineId = null;
        ArrayList<String> fromLines, toLines;
        fromLines = database.getLinesForStation(from);
        toLines = database.getLinesForStation(to);
        for (String line: fromLines) {
            if(toLines.contains(line)) {
                lineId = line;
                break;
            }
        }
        return lineId;
    }

    /**
     * Gets the next Station between two stations that lies closer to the destination
     * @param path Path traversed till now
     * @param stations List of candidate stations
     * @param from Previous station in the path
     * @param to Destination Station
     * @param line Line of travel for traversal
     * @param index Length of the current path
     * @return the station closest to the destination
     */
    private String findNextStation(ArrayList<Station> path, ArrayList<String> stations, String from,
                         String to, String line, int index) {
        // Candidates are skipped if they are off the line, equal to from, or already in the path
        // at position index-1 or later. For example, with index 3, a station at path position 2 is
        // skipped but one at position 1 may be chosen again. Ties keep the earlier candidate, and
        // null means nothing qualified.
        double min = 0.0d;
        String currentStation = null;
        boolean initial = true;
        for (String station : stations) {
            if(!database.getLinesForStation(station).contains(line)
                    || from.equals(station) || path.lastIndexOf(stationIndex.findStation(station)) >= index - 1)
                continue;
            double dist = database.getDistance(station, to);
            if(initial) {
                min = dist;
                currentStation = station;
                initial = false;
            }
            else {
                if(dist < min) {
                    min = dist;
                    currentStation = station;
                }
            }
        }
        return currentStation;
    }

    /**
     * Removes redundant values from a list from index 'n' and returns the truncated list.
     * @param list Complete list
     * @param n Index from which truncation will take place
     * @return truncated list
     */
    private static ArrayList truncateList(ArrayList list, int n) {
        // Removes at position n until only n elements are left, and returns the same list object
        // it was given.
        while(list.size() > n)
            list.remove(n);
        return list;
    }

    /**
     * Extends the explored path till it reaches the destination
     * @param path Explored Path till now
     * @param to Destination Station
     * @param from Previous Station in the path
     * @param line Line of travel for traversal
     * @param index Length of the path explored till now
     * @return explored path
     */
    private ArrayList<Station> extendPath(ArrayList<Station> path, Station to,String from,
                                          String line, int index) {
        // A greedy walk: each pass appends the neighbour on the line nearest the destination. The
        // loop has no step limit and ends only once the destination is in the path.
        boolean finished = false;
        do {
            String current = path.get(path.size()-1).code;
            // Neighbours come from the Connections rows whose _id is the current station code.
            database.database = MetroDatabase.instance.getWritableDatabase();
            Cursor connectionCursor = database.database.query("Connections", null, "_id=?",
                    new String[]{current}, null, null, null);
            ArrayList<String> adjacentStations = new ArrayList<>();
            if (connectionCursor.moveToFirst()) {
                do {
                    adjacentStations.add(connectionCursor.getString(connectionCursor.getColumnIndex("connection")));
                } while (connectionCursor.moveToNext());
            }
            connectionCursor.close();
            // Finishes if the destination is already in the path or is adjacent to the current
            // end, in which case it is appended.
            finished = path.contains(to);
            if (adjacentStations.contains(to.code)) {
                path.add(to);
                finished = true;
            }
            if (!finished) {
                String nextStation = findNextStation(path, adjacentStations, from, to.code, line, index);
                // At a dead end, the path is cut back to the index stations it had on entry. The
                // first station this call had added becomes from, so the next pass will not pick
                // it again. If nothing had been added, path.get(index) throws.
                if (nextStation == null) {
                    from = path.get(index).code;
                    path = truncateList(path, index);
                }
                else {
                    path.add(stationIndex.findStation(nextStation));
                    // After a successful step, from is cleared so that only the first retry after
                    // a cut excludes a station.
                    from = "";
                }
            }
        }
        while(!finished);
        return path;
    }

    /**
     * Replaces the excluded lines with the specified lines
     * @param lines List of lines to be excluded
     */
    private void setExcludedLines(ArrayList<String> lines) {
        // Clears and refills the same set in place, because expandPaths reads the field throughout
        // its recursion.
        excludedLines.clear();
        excludedLines.addAll(lines);
    }

    /**
     * Depth-first search over lines. paths holds interchange station codes on the current line,
     * and path is the line sequence so far, ending with that line. Lines through those stations,
     * minus excluded ones, become children of the current line in pathTree. A child that is an end
     * line completes a candidate, and any other child is explored recursively. The path list is
     * shared and changed in place by recursion and pruneBranch.
     */
    private void expandPaths(ArrayList<String> paths, ArrayList<String> path) {
        ArrayList<String> connections = new ArrayList<>();
        for(String station: paths) {
            ArrayList<String> newLines = database.getLinesForStation(station);
            for(String line: excludedLines) {
                newLines.remove(line);
            }
            connections.addAll(newLines);
        }
        // Every occurrence of the current line is dropped, so it cannot become its own child;
        // other duplicates stay, one per station serving them.
        String prev  = path.get(path.size()-1);
        while(connections.contains(prev)) {
            connections.remove(prev);
        }
        if(fromLines.contains("21") && toLines.contains("22") || fromLines.contains("22") &&
                toLines.contains("21")) {
            ArrayList<String> excluded = new ArrayList<>();
            excluded.add("13");
            connections.removeAll(excluded);
        }
        boolean updated = false;
        for(String item: connections) {
            ArrayList<String> items = pathTree.containsKey(prev) ? pathTree.get(prev) : new
                    ArrayList<String>();
            items.add(item);
            pathTree.put(prev, items);
            updated = true;
        }
        // A line with no new children is a dead end and is removed from the path and tree right
        // away.
        if(!updated)
            pruneBranch(path);
        ArrayList<String> prevPath = path;
        for(int i = 0; i < connections.size(); i++) {
            String current = connections.get(i);
            // Before the first branch is explored, the whole current path is excluded, so
            // recursion cannot revisit lines already on it.
            if(i == 0) {
                ArrayList<String> fullPath = prevPath;
                setExcludedLines(fullPath);
            }
            if(!toLines.contains(current)) {
                prevPath.add(current);
                ArrayList<String> adjacentStations = database.getInterchangeStations(current);
                expandPaths(adjacentStations, prevPath);
            }
            else if(!toLines.contains(prev)) {
                prevPath.add(current);
                ArrayList<String> candidateRoute = (ArrayList<String>) prevPath.clone();
                if(!candidateRoutes.contains(candidateRoute)) {
                    candidateRoutes.add(candidateRoute);
                    if(minRouteLength == 0) {
                        minRouteLength = candidateRoute.size();
                    }
                    else if(candidateRoute.size() < minRouteLength)
                        minRouteLength = candidateRoute.size();
                }
                // For example, from [1] with children [2,5] where 5 is an end line, the path
                // becomes [1,5] and is recorded. Pruning then removes 5 from the path and from
                // pathTree's entry for 1, leaving [2], so it stops at [1].
                prevPath = pruneBranch(prevPath);
                setExcludedLines(prevPath);
            }
            // Drops a tree entry once all of its children have been pruned.
            if(pathTree.containsKey(prev) && pathTree.get(prev).size() == 0) {
                pathTree.remove(prev);
            }
            // After the last branch, this level's children are no longer excluded, so sibling
            // subtrees higher up may use them again.
            if(i == connections.size() - 1) {
                excludedLines.removeAll(connections);
            }
        }
    }

    /**
     * Walks back from the end of the path, removing each last line and its entry under its parent
     * in pathTree, and stops as soon as the parent still has other children. Every adjacent pair
     * in path must be recorded in pathTree, or get(anchor) is null. If only the root remains, it
     * is removed too, leaving an empty list.
     */
    private ArrayList<String> pruneBranch(ArrayList<String> path) {
        ArrayList<String> prevPath = path;
        while(prevPath.size() > 1) {
            String anchor = prevPath.get(prevPath.size() - 2);
            String tBranch = prevPath.remove(prevPath.size() - 1);
            pathTree.get(anchor).remove(tBranch);
            if (pathTree.get(anchor).size() != 0)
                return prevPath;
        }
        String anchor = prevPath.remove(0);
        pathTree.remove(anchor);
        return prevPath;
    }

    /**
     * Removes every other entry equal to route while keeping position index; the decrement makes
     * the scan revisit the slot that shifted down.
     */
    private void removeDuplicateRoutes(ArrayList<String> route, int index) {
        for(int cont = 0; cont < candidateRoutes.size(); cont++) {
            if(cont != index && candidateRoutes.get(cont).equals(route)) {
                candidateRoutes.remove(cont);
                cont--;
            }
        }
    }

    /**
     * Sums the distance column of the Connections row for each consecutive pair of stations,
     * counting a missing row as 0. For example, [A,B,C] with A to B at 1.2 and no B to C row gives
     * 1.2.
     */
    private float pathDistance(ArrayList<Station> path) {
        float sum = 0.0f;
        for(int i = 0; i < path.size() - 1; i++) {
            Station first = path.get(i);
            Station second = path.get(i+1);
            database.database = MetroDatabase.instance.getWritableDatabase();
            Cursor distanceCursor = database.database.query("Connections", null,
                    "_id=? AND connection=?", new String[]{first.code, second.code}, null, null, null);
            float dist = 0.0f;
            if(distanceCursor.moveToFirst()) {
                dist = distanceCursor.getFloat(distanceCursor.getColumnIndex("distance"));
            }
            distanceCursor.close();
            sum += dist;
        }
        return sum;
    }

    private void sortResults(final int sortKey) {
        // Collections.sort is stable, so routes with equal keys keep their previous order. Key 1
        // parses fare text, so a fare that is not an integer throws NumberFormatException.
        Collections.sort(results, new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                RouteResult route1 = (RouteResult) lhs;
                RouteResult route2 = (RouteResult) rhs;
                switch(sortKey) {
                    case 0:
                        return route1.duration < route2.duration ? -1 : (route1.duration == route2.duration ? 0 : 1);
                    case 1:
                        return Integer.parseInt(route1.fare) < Integer.parseInt(route2.fare) ? -1 :
                                (Integer.parseInt(route1.fare) == Integer.parseInt(route2.fare)
                                        ? 0 : 1);
                    case 2:
                        return route1.stations.size() < route2.stations.size() ? -1 :
                                (route1.stations.size() == route2.stations.size() ? 0 : 1);
                    case 3:
                        return route1.interchanges.size() < route2.interchanges.size() ? -1 :
                                (route1.interchanges.size() == route2.interchanges.size() ? 0 : 1);
                    default:
                        return -1;
                }
            }
        });
    }

    /**
     * Returns the code of the first station, in list order, that appears more than once by equals,
     * or null when every station is distinct.
     */
    private static String findRepeatedStation(ArrayList<Station> stationList) {
        for (Station station : stationList ) {
            if(Collections.frequency(stationList, station) > 1)
                return station.code;
        }
        return null;
    }

    /**
     * Keeps stations with code "49" or "121" in input order, repeats included.
     */
    private static ArrayList<Station> filterKeyStations(ArrayList<Station> stations) {
        ArrayList<Station> constraintList = new ArrayList<>();
        for(Station stn: stations) {
            if(stn.code.equals("49") || stn.code.equals("121"))
                constraintList.add(stn);
        }
        return constraintList;
    }

    /**
     * Keeps a line only if it is not linked by diversion to a line already kept, so the earlier
     * line wins. For example, [A,B,C] where B is a diversion of A gives [A,C].
     */
    private ArrayList<String> dedupeLines(ArrayList<String> lines) {
        ArrayList<String> junkFreeLines = new ArrayList<>();
        for(String line: lines) {
            boolean collides = false;
            for(String dLine: junkFreeLines) {
                if(isReachableViaDiversion(line, dLine, 0)) {
                    collides = true;
                    break;
                }
            }
            if(!collides)
                junkFreeLines.add(line);
        }
        return junkFreeLines;
    }

    /**
     * Reads line1's comma-separated diversions column from MetroLines and reports whether it lists
     * line2. Entries are not trimmed, so they must match exactly. With count 0 the reverse
     * direction is also checked once; count 1 stops further recursion. A missing row or an empty
     * column counts as no diversions.
     */
    private boolean isReachableViaDiversion(String line1, String line2, int count) {
        boolean collide = false;
        database.database = MetroDatabase.instance.getWritableDatabase();
        List<String> combinedDivs = new ArrayList<>();
        Cursor linesCursor = database.database.query(
                "MetroLines",
                null,
                "_id=?",
                new String[] { line1 },
                null,
                null,
                null
        );
        if(linesCursor.moveToFirst()) {
            String diversions = linesCursor.getString(linesCursor.getColumnIndex("diversions"));
            if(!TextUtils.isEmpty(diversions))
                combinedDivs.addAll(Arrays.asList(diversions.split(",")));
        }
        linesCursor.close();
        if(combinedDivs.contains(line2)) {
            collide = true;
        }
        else {
            if(count == 0)
                collide = isReachableViaDiversion(line2, line1, 1);
        }
        return collide;
    }

    /**
     * Runs the whole search off the UI thread. Any exception is printed, and whatever results were
     * added before it are still shown.
     */
    final class RouteSearchTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            try {
                ArrayList<Station> route = new ArrayList<>();
                route.add(fromStation);
                fromLines = database.getLinesForStation(fromStation.code);
                toLines = database.getLinesForStation(toStation.code);
                String lineId = findCommonLine(fromStation.code, toStation.code);
                // Only when both stations sit on a single, shared line is the route a direct walk
                // along that line, with no sorting or filtering afterwards.
                if (lineId != null && fromLines.size() == 1 && toLines.size() == 1) {
                    route = extendPath(route, toStation, "", lineId, route.size());
                    ArrayList<String> distinctLines = new ArrayList<>();
                    distinctLines.add(lineId);
                    RouteResult result = buildResult(route, new ArrayList<Station>(), distinctLines, lineId.equals("14"));
                    results.add(result);
                } else {
                    pathTree = new HashMap<>();
                    candidateRoutes = new ArrayList<>();
                    excludedLines = new HashSet<>();
                    // Each pair of start and end lines is searched separately. A shared line
                    // yields a direct route along lineId, and every other pair runs a fresh
                    // expansion.
                    for (String fromLine : fromLines) {
                        for (String toLine : toLines) {
                            if (toLine.equals(fromLine)) {
                                route = extendPath(route, toStation, "", lineId, route.size());
                                ArrayList<String> distinctLines = new ArrayList<>();
                                distinctLines.add(lineId);
                                RouteResult result = buildResult(route, new ArrayList<Station>(), distinctLines, lineId.equals("14"));
                                results.add(result);
                                continue;
                            }
                            // Exclusions and the tree are reset for each pair, and all start lines
                            // are excluded so the search never returns to one of them.
                            // candidateRoutes and minRouteLength carry over between pairs.
                            excludedLines.clear();
                            pathTree.clear();
                            excludedLines.addAll(fromLines);
                            ArrayList<String> stationsOnLine = database.getInterchangeStations(fromLine);
                            ArrayList<String> lineVal = new ArrayList<>();
                            lineVal.add(fromLine);
                            expandPaths(stationsOnLine, lineVal);
                        }
                        Log.i("SearchActivity", "Route Traversed");
                    }//end of outer for-loop
                    // Order matters here: long sequences are dropped before buildRoutes prices
                    // them, and the duration sort has to run before removeDominatedResults, which
                    // keeps the first of any equal station lists and picks its reference route in
                    // list order.
                    removeLongPaths();
                    buildRoutes();
                    Log.i("SearchActivity", "Results found");
                    sortResults(0);
                    removeDominatedResults();
                }
            }catch(Exception ex){ex.printStackTrace();}
            return null;
        }
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            progressBar.setVisibility(View.GONE);
            adapter = new RoutesAdapter(SearchResultActivity.this, results);
            routesList.setAdapter(adapter);
            routesList.setOnItemClickListener(routeClickListener);
            // The sort button is made visible only when there are two or more results to compare.
            if(results.size() > 1) {
                menu.findItem(R.id.btn_sort).setVisible(true);
            }
        }
    }

    /**
     * Drops sequences with more than twice the shortest length; with a minimum of 3, length 6
     * stays and length 7 goes. When there are no candidates, the loop does nothing.
     */
    private void removeLongPaths() {
        for(int k = 0; k < candidateRoutes.size(); k++) {
            if(candidateRoutes.get(k).size() > minRouteLength*2) {
                candidateRoutes.remove(k);
                k--;
            }
        }
    }

    /**
     * First removes later results with the same station list as an earlier one. The reference is
     * then the first result not marked fareBased, which is the fastest such result after the
     * duration sort. Every result is then checked against that reference.
     */
    private void removeDominatedResults() {
        for(int i = 0; i < results.size(); i++) {
            RouteResult current = results.get(i);
            for(int j = i+1; j < results.size(); j++) {
                RouteResult next = results.get(j);
                if(next.stations.equals(current.stations)) {
                    results.remove(j);
                    j--;
                }
            }
        }
        RouteResult minResult = null;
        for(RouteResult route: results) {
            if(!route.fareBased) {
                minResult = route;
                break;
            }
        }
        if(minResult != null) {
            for(Iterator<RouteResult> iterator = results.iterator(); iterator.hasNext(); ) {
                RouteResult candidate = iterator.next();
                // For a reference of 1200 seconds, 20 stations and 1 interchange, a result is
                // dropped above 2400 seconds, 30 stations or 3 interchanges. The reference itself
                // always stays, and if every result is fareBased this filter is skipped.
                float maxDuration = minResult.duration*2;
                int maxStations = minResult.stations.size()+10;
                int hopCount = minResult.interchanges.size() + 2;
                if(candidate.duration > maxDuration || candidate.stations.size() > maxStations ||
                        candidate.interchanges.size() > hopCount) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Turns each line sequence into a station path. For each pair of consecutive lines it picks an
     * interchange, walks the first line to it, and finally walks the last line to the destination.
     * When the walk loops back or reaches the destination early, the sequence is shortened and
     * rebuilt from the start. A candidate is removed when no interchange exists, it collapses to
     * one line, or it duplicates an earlier candidate.
     */
    private void buildRoutes() {
        for(int i = 0; i < candidateRoutes.size(); i++) {
            ArrayList<String> currentRsList = candidateRoutes.get(i);
            ArrayList<Station> currentRoute = new ArrayList<>();
            ArrayList<Station> hopNodes = new ArrayList<>();
            //find shortest hop route from adjacent stations
            for(int k = 0; ; k++) {
                // Reaching the last line ends the walk: a single-line sequence is discarded, and
                // otherwise later copies are removed and the finished path becomes a result.
                if(k >= currentRsList.size() - 1) {
                    if(currentRsList.size() == 1) {
                        candidateRoutes.remove(i);
                        i--;
                    }
                    else {
                        if(Collections.frequency(candidateRoutes, currentRsList) > 1)
                            removeDuplicateRoutes(currentRsList, i);
                        //create new result object
                        RouteResult result = buildResult(currentRoute, hopNodes, currentRsList, currentRsList
                                .contains("14"));
                        results.add(result);
                    }
                    break;
                }
                String from = currentRsList.get(k);
                String to = currentRsList.get(k+1);
                if(k == 0)
                    currentRoute.add(stationIndex.findStation(fromStation.code));
                // Candidate interchanges are the stations shared by the two lines; for the 21/22
                // trip, station 68 is never used.
                ArrayList<String> tempHops = database.getCommonStations(from, to);
                if(fromLines.contains("21") && toLines.contains("22") ||
                        fromLines.contains("22") && toLines.contains("21")) {
                    tempHops.remove("68");
                }
                Station hopValue = null;
                if(tempHops.size() > 0)
                    hopValue = stationIndex.findStation(tempHops.get(0));
                // The interchange closest to the destination is chosen, and ties keep the first
                // one listed.
                if(tempHops.size() > 1) {
                    double minDistance = database.getDistance(hopValue.code, toStation.code);
                    for(int st = 1; st < tempHops.size(); st++) {
                        String nextHop = tempHops.get(st);
                        double distance = database.getDistance(nextHop, toStation.code);
                        if(distance < minDistance) {
                            minDistance = distance;
                            hopValue = stationIndex.findStation(nextHop);
                        }
                    }
                }
                if(hopValue == null) {
                    candidateRoutes.remove(i);
                    i--;
                    break;
                }
                // Reaching an interchange already on the path means the from line adds nothing.
                // The first entry with that line is dropped, and the walk restarts, with k set to
                // -1 so the next pass begins at 0. A result that now equals an earlier candidate
                // is discarded.
                if(currentRoute.contains(hopValue)) {
                    currentRsList.remove(from);
                    if(Collections.frequency(candidateRoutes, currentRsList) > 1) {
                        if(candidateRoutes.indexOf(currentRsList) < i) {
                            candidateRoutes.remove(i);
                            i--;
                            break;
                        }
                        removeDuplicateRoutes(currentRsList, i);
                    }
                    currentRoute.clear();
                    hopNodes.clear();
                    k = -1;
                    continue;
                }
                // An interchange marked terminal is recorded as a transfer only when the two lines
                // are not diversions of each other. The path is extended to it either way.
                if(hopValue.terminal) {
                    if(!isReachableViaDiversion(from, to, 0))
                        hopNodes.add(hopValue);
                }
                else
                    hopNodes.add(hopValue);
                // Passing the current size as index stops extendPath from backtracking into
                // earlier legs.
                currentRoute = extendPath(currentRoute, hopValue, "", currentRsList.get(k),
                        currentRoute.size());
                String repeatedStn = findRepeatedStation(currentRoute);
                boolean reachedDestination = currentRoute.contains(toStation);
                // Reaching the destination with no repeated station is treated as if the
                // destination were the repeat point.
                if(repeatedStn == null && reachedDestination)
                    repeatedStn = toStation.code;
                int lastCommonHop;
                // lastCommonHop is the first recorded interchange at or after the repeat point.
                // The lines between it and the current position are cut so that the route goes
                // straight there.
                if(repeatedStn != null && (lastCommonHop = findIndexAtOrAfter(currentRoute, hopNodes,
                        currentRoute.indexOf(stationIndex.findStation(repeatedStn)))) != -1) {
                    // Setting k to the size makes the cut below keep only the first
                    // lastCommonHop+1 lines once the destination has been reached.
                    if(reachedDestination)
                        k = currentRsList.size();
                    // If no line lies between the hop and the current position, nothing can be
                    // cut, so the candidate is dropped.
                    if(k == lastCommonHop + 1) {
                        candidateRoutes.remove(i);
                        i--;
                        break;
                    }
                    // drop the lines between the last common hop and the current position
                    for (; k > lastCommonHop + 1; k--) {
                        currentRsList.remove(lastCommonHop + 1);
                    }
                    if(Collections.frequency(candidateRoutes, currentRsList) > 1) {
                        if(candidateRoutes.indexOf(currentRsList) < i) {
                            candidateRoutes.remove(i);
                            i--;
                            break;
                        }
                        removeDuplicateRoutes(currentRsList, i);
                    }
                    currentRoute.clear();
                    hopNodes.clear();
                    k = -1;
                    continue;
                }
                else if(k == currentRsList.size() - 2) {
                    currentRoute = extendPath(currentRoute, toStation, "",
                            currentRsList.get(k+1), currentRoute.size());
                    repeatedStn = findRepeatedStation(currentRoute);
                    if(repeatedStn != null) {
                        lastCommonHop = findIndexAtOrAfter(currentRoute, hopNodes,
                                currentRoute.indexOf(stationIndex.findStation(repeatedStn)));
                        if (lastCommonHop != -1) {
                            if(k == lastCommonHop + 1) {
                                candidateRoutes.remove(i);
                                i--;
                                break;
                            }
                            for (; k > lastCommonHop + 1; k--) {
                                currentRsList.remove(lastCommonHop + 1);
                            }
                            if(Collections.frequency(candidateRoutes, currentRsList) > 1) {
                                if(candidateRoutes.indexOf(currentRsList) < i) {
                                    candidateRoutes.remove(i);
                                    i--;
                                    break;
                                }
                                removeDuplicateRoutes(currentRsList, i);
                            }
                            currentRoute.clear();
                            hopNodes.clear();
                            k = -1;
                            continue;
                        }
                    }
                }
            }
        }
    }
}
