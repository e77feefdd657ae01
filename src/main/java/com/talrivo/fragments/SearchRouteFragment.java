/*
 * Lets the user pick a source and a destination station from two autocomplete fields that share
 * one station adapter, then starts SearchResultActivity with the chosen Station objects. Picking
 * from a dropdown sets fromStation or toStation and locks that field until its clear button is
 * pressed. Typed text alone never sets them, so a search is refused until both stations are
 * picked. Each accepted search is saved as a JSON array of source/dest code pairs in the
 * "history_pref" preferences, capped at three entries. onResume reads that array back newest first
 * into the history list and pre-fills both fields with the newest pair. Views are bound in
 * onCreateView and adapters, listeners and prefs in onActivityCreated, and onResume relies on
 * both.
 */
package com.talrivo.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.talrivo.R;
import com.talrivo.activities.SearchResultActivity;
import com.talrivo.EmailStorage;
import com.talrivo.adapter.HistoryAdapter;
import com.talrivo.models.Station;
import com.talrivo.models.StationPair;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class SearchRouteFragment extends Fragment implements View.OnClickListener
{
    ImageButton clearFromButton,
                clearToButton,
                swapButton;
    AutoCompleteTextView fromInput,
                         toInput;
    Button searchButton;
    LinearLayout historyLayout;
    ListView historyList;
    ArrayAdapter<Station> stationAdapter;
    /**
     * Stations picked from the dropdowns or pre-filled from history; null until then, and reset to
     * null by the clear buttons.
     */
    Station fromStation,
            toStation;
    RelativeLayout fromLayout,
                   toLayout;
    SharedPreferences prefs;
    /**
     * Pairs shown in the history list, newest first; rebuilt on each resume and indexed by list
     * position.
     */
    ArrayList<StationPair> history = new ArrayList<>();
    /**
     * Source of code-to-Station lookups for saved history entries.
     */
    EmailStorage stationStore;

    AdapterView.OnItemClickListener fromItemClickListener = new AdapterView.OnItemClickListener()
    {
        @Override
        public final void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            // getItem reads the adapter as filtered by the typed text, so position refers to the
            // visible dropdown row.
            fromStation = stationAdapter.getItem(position);
            // Disabling the field locks the choice; only the clear button enables it again.
            fromInput.setEnabled(false);
            clearFromButton.setVisibility(View.VISIBLE);
            fromLayout.setSelected(false);

            // Swap needs both ends, so it is enabled only once the other side has been picked too.
            if (toStation != null)
            {
                swapButton.setEnabled(true);
            }
        }
    };

    AdapterView.OnItemClickListener toItemClickListener = new AdapterView.OnItemClickListener()
    {
        @Override
        public final void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            toStation = stationAdapter.getItem(position);
            toInput.setEnabled(false);
            clearToButton.setVisibility(View.VISIBLE);
            toLayout.setSelected(false);

            if (fromStation != null)
            {
                swapButton.setEnabled(true);
            }
        }
    };

    View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener()
    {
        @Override
        public final void onFocusChange(View view, boolean hasFocus)
        {
            // Highlights a field's layout only while the field has focus and has no picked station
            // yet.
            switch (view.getId())
            {
                case R.id.auto_from_stn:
                    fromLayout.setSelected(hasFocus && fromStation == null);
                    break;
                case R.id.auto_to_stn:
                    toLayout.setSelected(hasFocus && toStation == null);
            }
        }
    };

    AdapterView.OnItemClickListener historyItemClickListener = new AdapterView.OnItemClickListener()
    {
        @Override
        public final void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            // Position matches history because the adapter set in onResume is built on this same
            // list.
            Station fromStation = history.get(position).from;
            Station toStation = history.get(position).to;

            // Entries whose codes did not resolve to stations are ignored instead of launched.
            if (fromStation != null && toStation != null)
            {
                launchSearchResult(fromStation, toStation);
            }
        }
    };

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_search_route, null);
        fromLayout = (RelativeLayout) view.findViewById(R.id.from_stn_layout);
        toLayout = (RelativeLayout) view.findViewById(R.id.to_layout);
        fromInput = (AutoCompleteTextView) view.findViewById(R.id.auto_from_stn);
        toInput = (AutoCompleteTextView) view.findViewById(R.id.auto_to_stn);
        clearFromButton = (ImageButton) view.findViewById(R.id.btn_cancel_from);
        clearToButton = (ImageButton) view.findViewById(R.id.btn_cancel_to);
        swapButton = (ImageButton) view.findViewById(R.id.btn_swap);
        swapButton.setOnClickListener(this);
        searchButton = (Button) view.findViewById(R.id.btn_search);
        historyLayout = (LinearLayout) view.findViewById(R.id.history_layout);
        historyList = (ListView) view.findViewById(R.id.lv_history);
        // Stays disabled until both stations are set; the item listeners and onResume enable it.
        swapButton.setEnabled(false);
        return view;
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        stationStore = EmailStorage.getInstance(getActivity());
        clearFromButton.setOnClickListener(this);
        clearToButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        ArrayList<Station> stations = EmailStorage.getInstance(getActivity()).stations;
        // Private preferences file holding the saved search history; it is set here so onResume,
        // which runs later, can read it.
        prefs = getActivity().getSharedPreferences("history_pref", Context.MODE_PRIVATE);
        // One adapter serves both fields, so both offer the same station list.
        stationAdapter = new ArrayAdapter(getActivity(), android.R.layout.simple_list_item_1, stations);
        // Suggestions appear after the first typed character.
        fromInput.setThreshold(1);
        toInput.setThreshold(1);
        fromInput.setAdapter(stationAdapter);
        toInput.setAdapter(stationAdapter);
        fromInput.setOnItemClickListener(fromItemClickListener);
        toInput.setOnItemClickListener(toItemClickListener);
        fromInput.setOnFocusChangeListener(focusChangeListener);
        toInput.setOnFocusChangeListener(focusChangeListener);
        historyList.setOnItemClickListener(historyItemClickListener);
    }

    @Override
    public final void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.btn_search:
                // The checks run in order and stop at the first failure: text typed but never
                // picked from the dropdown leaves fromStation null and still shows "Enter Source".
                if (TextUtils.isEmpty(fromInput.getText().toString().trim())
                    || fromStation == null)
                {
                    fromInput.setError("Enter Source");
                }
                else if (TextUtils.isEmpty(toInput.getText().toString().trim())
                         || toStation == null)
                {
                    toInput.setError("Enter Destination");
                }
                else if (fromStation.equals(toStation))
                {
                    // Station.equals decides whether both ends are the same station, which is
                    // refused.
                    Toast.makeText(getActivity(), "Select different stations", Toast.LENGTH_SHORT).show();
                }

                else
                {
                    // Labelled block: "break saveHistory" leaves the try before editor.commit, so
                    // a repeated pair is not saved again, but the search below is still launched.
                    saveHistory:
                    try
                    {
                        /*
                         Storing last 3 route searches
                        */

                        String historyStr = prefs.getString("history", null);
                        // Entries store station codes, not names; onResume turns them back into
                        // stations with findStation.
                        JSONObject obj = new JSONObject();
                        obj.put("source", fromStation.code);
                        obj.put("dest", toStation.code);
                        SharedPreferences.Editor editor = prefs.edit();

                        //skip saving if it is already present in the history
                        if (!TextUtils.isEmpty(historyStr))
                        {
                            JSONArray historyArray = new JSONArray(historyStr);

                            for (int i = 0; i < historyArray.length(); i++)
                            {
                                JSONObject historyObj = historyArray.getJSONObject(i);
                                String source = historyObj.optString("source");
                                String dest = historyObj.optString("dest");

                                // A pair counts as already saved only when both codes match in the
                                // same order, so A to B and B to A are kept as separate entries.
                                if (source.equals(fromStation.code)
                                    && dest.equals(toStation.code))
                                {
                                    break saveHistory;
                                }
                            }

                            // With up to two stored entries the new one is simply appended, giving
                            // at most three.
                            if (historyArray.length() <= 2)
                            {
                                historyArray.put(obj);
                                editor.putString("history", historyArray.toString());

                            }
                            else
                            {
                                // At three or more entries, the one at index 0 (the oldest) is
                                // left out and the new one is appended: [A,B,C] plus D gives
                                // [B,C,D].
                                JSONArray arr = new JSONArray();

                                for (int i = 0; i < historyArray.length(); i++)
                                {
                                    if (i > 0)
                                    {
                                        arr.put(historyArray.getJSONObject(i));
                                    }
                                }

                                arr.put(obj);
                                editor.putString("history", arr.toString());
                            }

                        }
                        else
                        {
                            // No stored history yet (missing or empty string), so a new array with
                            // one entry is started.
                            JSONArray arr = new JSONArray();
                            arr.put(obj);
                            editor.putString("history", arr.toString());
                        }

                        // commit writes synchronously, so the new entry is stored before the
                        // result screen starts.
                        editor.commit();
                    }
                    catch (Exception e)
                    {
                        // Malformed stored JSON ends up here; nothing is saved, but the search
                        // still runs.
                        e.printStackTrace();
                    }

                    launchSearchResult(fromStation, toStation);
                }

                break;
            case R.id.btn_cancel_from:
                // Clearing either side also disables swap, since swap needs both stations.
                fromInput.setText("");
                fromStation = null;
                fromInput.setEnabled(true);
                clearFromButton.setVisibility(View.GONE);
                swapButton.setEnabled(false);
                break;
            case R.id.btn_cancel_to:
                toInput.setText("");
                toStation = null;
                toInput.setEnabled(true);
                clearToButton.setVisibility(View.GONE);
                swapButton.setEnabled(false);
                break;
            case R.id.btn_swap:
                // Swap is enabled only after both stations are set, so both names exist here;
                // setText restarts filtering, so the dropdowns are dismissed afterwards.
                Station temp = fromStation;
                fromStation = toStation;
                toStation = temp;
                toInput.setText(toStation.name);
                fromInput.setText(fromStation.name);
                fromInput.dismissDropDown();
                toInput.dismissDropDown();
        }
    }

    @Override
    public final void onResume()
    {
        super.onResume();

        try
        {
            // getString below throws if a stored entry lacks a key, unlike the optString used when
            // saving; any such error is caught at the end.
            String historyStr = prefs.getString("history", null);

            if (!TextUtils.isEmpty(historyStr))
            {
                historyLayout.setVisibility(View.VISIBLE);
                // Cleared first so that repeated resumes do not add duplicate entries.
                history.clear();
                JSONArray historyArray = new JSONArray(historyStr);

                // Walks from the end, where new searches are appended, so the list is built newest
                // first.
                for (int i = historyArray.length() - 1; i >= 0; i--)
                {
                    JSONObject obj = historyArray.getJSONObject(i);
                    String source = obj.getString("source");
                    String dest = obj.getString("dest");
                    StationPair model = new StationPair();
                    model.from = stationStore.findStation(source);
                    model.to = stationStore.findStation(dest);
                    history.add(model);

                    // The loop's first pass handles the newest pair, which is pre-filled and
                    // locked as if it had been picked from the dropdowns.
                    if (i == historyArray.length() - 1)
                    {
                        fromStation = stationStore.findStation(source);
                        toStation = stationStore.findStation(dest);
                        fromInput.setText(fromStation.name);
                        toInput.setText(toStation.name);
                        fromInput.setEnabled(false);
                        toInput.setEnabled(false);
                        fromInput.dismissDropDown();
                        toInput.dismissDropDown();
                        clearFromButton.setVisibility(View.VISIBLE);
                        clearToButton.setVisibility(View.VISIBLE);
                        swapButton.setEnabled(true);
                    }
                }

                // A new adapter is set on each resume over the rebuilt list.
                HistoryAdapter adapter = new HistoryAdapter(getActivity(), history);
                historyList.setAdapter(adapter);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Passes the Station objects themselves as extras under "from_stn_id" and "to_stn_id".
     */
    private void launchSearchResult(Station from, Station to)
    {
        Intent intent = new Intent(getActivity(), SearchResultActivity.class);
        intent.putExtra("from_stn_id", from);
        intent.putExtra("to_stn_id", to);
        startActivity(intent);
    }
}
