/*
 * Downloads a JSON document of lists and shows the entries of one category in a list that can be
 * scrolled, searched and sorted. newInstance puts the category key into the arguments, and
 * onCreateView binds the views. onActivityCreated reads the category and starts LoadListasTask,
 * which downloads on a background thread and parses into items on the UI thread. It then sorts
 * items by the saved order and installs a new ListasAdapter. A swipe runs the task again, the
 * search box filters through the adapter, and the order dialog saves a choice and re-sorts without
 * downloading.
 */
package com.dorvolor.listasiptvpro.fragmentos;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dorvolor.listasiptvpro.ListasIPTV;
import com.dorvolor.listasiptvpro.R;
import com.dorvolor.listasiptvpro.adapters.ListasAdapter;
import com.dorvolor.listasiptvpro.classes.AppPreferences;
import com.dorvolor.listasiptvpro.classes.AppUtils;
import com.dorvolor.listasiptvpro.classes.Constants;
import com.dorvolor.listasiptvpro.classes.UrlDownloader;
import com.dorvolor.listasiptvpro.model.Movie;
import com.pluscubed.recyclerfastscroll.RecyclerFastScroller;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentoLista extends Fragment {
    /**
     * Parsed entries, created once in onCreate and shared by the task, the sort and the search
     * listeners. Each successful parse clears it and refills it.
     */
    private List<Movie> items;
    /**
     * Replaced by every updateUi call and null until the first one. The search listeners use it
     * only when items is non-empty.
     */
    private ListasAdapter adapter;
    private SearchView searchView;
    private AppPreferences preferences;
    private Activity activity;
    private RecyclerView recyclerView;
    LinearLayout progressLayout;
    private RecyclerFastScroller fastScroller;
    private SwipeRefreshLayout swipeRefresh;
    private LinearLayout semInternetLayout;
    /**
     * Key of the JSON array that loadLists reads. "canais" stays in effect when the fragment has
     * no arguments bundle.
     */
    public String categoria = "canais";

    /**
     * Stores the category in the arguments bundle, which the framework keeps when it re-creates
     * the fragment, instead of passing it through a constructor.
     */
    public static FragmentoLista newInstance(String categoria) {
        Bundle args = new Bundle();
        args.putString("categoria", categoria);
        FragmentoLista fragment = new FragmentoLista();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * A null bundle leaves categoria at its default.
     */
    private void readArguments(Bundle arguments) {
        if (arguments != null) {
            categoria = arguments.getString("categoria");
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A pull-to-refresh gesture downloads again with a new task, because an AsyncTask instance
        // can run only once. onPreExecute sees the refreshing state and hides the progress and
        // no-internet views.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                new LoadListasTask().execute();
            }
        });

        // Must come before the first task, because loadLists reads categoria to choose the JSON
        // array.
        readArguments(getArguments());

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setHasFixedSize(true);
        fastScroller.attachRecyclerView(recyclerView);

        // First load. The progress layout stays visible until updateUi hides it.
        new LoadListasTask().execute();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
        // Created here, before the view exists, so every later task and listener works on this one
        // list instance.
        items = new ArrayList<>();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_listas, menu);

        // Kept final so the submit listener can collapse the action item after a search.
        final MenuItem searchItem = menu.findItem(R.id.pesquisarLista);

        searchView = (SearchView) searchItem.getActionView();
        // Without this the expanded SearchView keeps its default maximum width instead of filling
        // the toolbar.
        searchView.setMaxWidth(Integer.MAX_VALUE);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {

                // Filtering is skipped until entries are loaded and the adapter exists; only a log
                // line is written.
                if (items.size() != 0 && items != null){
                    adapter.getFilter().filter(newText);
                } else{
                    Log.i("Fragmento Lista", "Carregando aguarde");
                }

                // Returning false leaves the default SearchView handling in place.
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                if (items.size() != 0 && items != null){
                    adapter.getFilter().filter(query);
                } else{
                    Log.i("Fragmento Lista", "Carregando aguarde");
                }

                // Collapsing the view after submit hides the keyboard and the search field. It also
                // clears the query, so the listener is off meanwhile and the list keeps the search.
                searchView.setOnQueryTextListener(null);
                if (!searchView.isIconified()) {
                    searchView.setIconified(true);
                }
                searchItem.collapseActionView();
                // `this` is this anonymous listener, which is attached again once the collapse is
                // finished.
                searchView.setOnQueryTextListener(this);

                // Reports the submitted query as an analytics event under the "pesquisa" category.
                ListasIPTV.getInstance().trackEvent("pesquisa", "Pesquisar lista", query);

                return false;
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The view lookups happen here because onActivityCreated, which runs later, uses every one
        // of these fields.
        View rootView = inflater.inflate(R.layout.fragmento_lista, container, false);
        activity = getActivity();
        // Holds the saved sort index that the order dialog preselects and getComparator reads.
        preferences = new AppPreferences(activity);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rvLista);
        progressLayout = (LinearLayout) rootView.findViewById(R.id.progresso);
        fastScroller = (RecyclerFastScroller) rootView.findViewById(R.id.scroll);
        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.srl_atualiar);
        semInternetLayout = (LinearLayout) rootView.findViewById(R.id.sem_internet);
        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.ordenar) {
            // Single-choice dialog preselected with the saved order index. The positive and
            // negative buttons only close it.
            new MaterialDialog.Builder(activity)
                    .title(R.string.ordenar_por)
                    .items(R.array.filtros_lista)
                    .itemsCallbackSingleChoice(preferences.getListOrder(), new MaterialDialog.ListCallbackSingleChoice() {
                        @Override
                        public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                            // `which` is the row index in filtros_lista. getComparator maps 0 to 3
                            // to comparators and throws on any other value.
                            preferences.setListOrder(which);
                            // Calls updateUi directly on a task that is never executed. This
                            // re-sorts the current items and rebuilds the adapter on the UI thread
                            // without downloading again.
                            new LoadListasTask().updateUi(null);

                            // Returning true lets the dialog accept the chosen row.
                            return true;
                        }
                    })
                    .positiveText(R.string.aplicar_filtros)
                    .negativeText(R.string.cancelar)
                    .show();
        }

        // Every menu item is reported as handled, including ones other than ordenar.
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();

        ListasIPTV.getInstance().trackScreen("Fragmento Listas");
    }

    /**
     * The inner task holds a reference to the fragment and its views, which is the warning this
     * annotation silences.
     */
    @SuppressLint("StaticFieldLeak")
    private class LoadListasTask extends AsyncTask<Void, Void, Void> {

        /**
         * Returns null and strings of zero or one character unchanged, and otherwise removes every
         * "/". For example, DD/MM/YYYY becomes DDMMYYYY.
         */
        private String stripSlashes(String url) {
            if (url != null) {
                if (url.length() <= 1) {
                    return url;
                } else {
                    url = url.replace("/", "");
                }
            }
            return url;
        }

        @NonNull
        private Comparator<Movie> getComparator() {
            // Reads the preference on every sort, so an order chosen in the dialog applies to the
            // next updateUi.
            final AppPreferences preferences = new AppPreferences(activity);

            switch (preferences.getListOrder()) {
                case 0:
                    return new CreatorComparator();
                case 1:
                    return new DateComparator();
                case 2:
                    return new DescendingItemCountComparator();
                case 3:
                    return new AscendingItemCountComparator();
                default:
                    // An index outside 0 to 3 throws here, so the sort in updateUi never runs.
                    throw new RuntimeException("Esta estratégia de classificação não é suportada.");
            }
        }

        /**
         * Orders by title, which holds "criador", using String.compareTo. The comparison is
         * case-sensitive, so uppercase letters come before lowercase ones.
         */
        private class CreatorComparator implements Serializable, Comparator<Movie> {

            public int compareCreator(Movie lhs, Movie rhs) {
                return lhs.getTitle().compareTo(rhs.getTitle());
            }

            @Override
            public int compare(Movie lhs, Movie rhs) {
                return compareCreator(lhs, rhs);
            }
        }

        /**
         * id holds the "itens" count, and larger counts come first. For example, lhs 20 and rhs 50
         * give 50 - 20 = 30, so 50 sorts before 20.
         */
        private class DescendingItemCountComparator implements Serializable, Comparator<Movie> {
            public int compareItemCountDesc(Movie lhs, Movie rhs) {
                return rhs.getId() - lhs.getId();
            }

            @Override
            public int compare(Movie lhs, Movie rhs) {
                return compareItemCountDesc(lhs, rhs);
            }
        }

        /**
         * Smaller "itens" counts come first. For example, lhs 20 and rhs 50 give -30, so 20 sorts
         * before 50.
         */
        private class AscendingItemCountComparator implements Serializable, Comparator<Movie> {
            public int compareItemCountAsc(Movie lhs, Movie rhs) {
                return lhs.getId() - rhs.getId();
            }

            @Override
            public int compare(Movie lhs, Movie rhs) {
                return compareItemCountAsc(lhs, rhs);
            }
        }

        // Dates are DD/MM/YYYY; the slashes come out, then DDMMYYYY is rearranged to YYYYMMDD and
        // compared newest first
        private class DateComparator implements Comparator<Movie> {
            public int compareDate(Movie lhs, Movie rhs) {
                String data1 = stripSlashes(lhs.getGenre());
                String data2 = stripSlashes(rhs.getGenre());
                // After stripping, at least 8 characters are needed or substring throws. Index
                // ranges (4,8), (2,4) and (0,2) pick year, month and day.
                data1 = data1.substring(4, 8) + data1.substring(2, 4) + data1.substring(0, 2);
                data2 = data2.substring(4, 8) + data2.substring(2, 4) + data2.substring(0, 2);
                // Any non-digit left in the string makes parseInt throw NumberFormatException
                // during the sort.
                Integer num1 = Integer.parseInt(data1);
                Integer num2 = Integer.parseInt(data2);

                // Comparing num2 with num1 reverses natural order, so the larger YYYYMMDD value,
                // the more recent date, sorts first.
                return num2.compareTo(num1);
            }

            @Override
            public int compare(Movie lhs, Movie rhs) {
                return compareDate(lhs, rhs);
            }
        }

        /**
         * Runs on the background thread through doInBackground and always returns null. Results
         * reach items only through the runnables posted below.
         */
        protected Void loadLists(Void... params) {

            // A null result means the download failed, which leads to the no-internet branch.
            final String json = new UrlDownloader().download(Constants.listasUrl);

            if (json != null) {

                // Parsing is posted to the UI thread, so items changes only on the thread that
                // also sorts it and filters it.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {

                            JSONObject jsonObject = new JSONObject(json);
                            // A missing categoria key throws JSONException before items is
                            // cleared, so the previous entries stay.
                            JSONArray arrayListasJSON = jsonObject.getJSONArray(categoria);
                            // If a later entry fails to parse, the entries added before it remain
                            // in items.
                            items.clear();

                            for (int i = 0; i < arrayListasJSON.length(); i++) {
                                JSONObject listaJSON = arrayListasJSON.getJSONObject(i);

                                Movie lista = new Movie();
                                // JSON fields go into Movie setters with unrelated names.
                                // "criador" goes to title, "data" to genre and "itens" to id, and
                                // the comparators read these three.
                                lista.setTitle(listaJSON.getString("criador"));
                                lista.setUri(listaJSON.getString("lista"));
                                lista.setGenre(listaJSON.getString("data"));
                                // getInt throws JSONException when "itens" is not a number.
                                lista.setId(listaJSON.getInt("itens"));
                                lista.setImage(listaJSON.getString("categoria"));
                                lista.setYear(listaJSON.getString("formato"));
                                lista.setDirector(listaJSON.getString("idioma"));
                                lista.setRuntime(listaJSON.getString("player"));
                                lista.setCast(listaJSON.getString("informacoes"));

                                items.add(lista);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.e("INFO", "JSON inválido");
                            ListasIPTV.getInstance().trackException(e);
                            // The user only sees this toast; the list keeps whatever items holds.
                            AppUtils.showToast(activity, R.string.erro_json);
                        }
                    }
                });
            } else{
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.e("SEMINTERNET", "SEMINTERNET");
                        // Only onPreExecute during a swipe refresh hides this view again.
                        semInternetLayout.setVisibility(View.VISIBLE);
                    }
                });
            }
            return null;
        }

        /**
         * Runs on the UI thread, either from onPostExecute or from the order dialog. It also runs
         * after a failed download and then sorts whatever items still holds.
         */
        protected void updateUi(Void ignored) {
            progressLayout.setVisibility(View.GONE);
            swipeRefresh.setRefreshing(false);
            // Sorts the shared list in place with the comparator for the saved order. The date
            // order throws on a malformed "data" value.
            Collections.sort(items, getComparator());
            // The new adapter becomes the one that the search listeners filter.
            adapter = new ListasAdapter(getActivity(), items);
            recyclerView.setAdapter(adapter);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Runs off the UI thread; the download blocks only this thread.
            return loadLists(params);
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the UI thread once doInBackground returns.
            updateUi(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Only a swipe refresh hides these views here. On the first load the progress layout
            // stays visible until updateUi.
            if (swipeRefresh.isRefreshing()) {
                progressLayout.setVisibility(View.GONE);
                semInternetLayout.setVisibility(View.GONE);
            }
        }
    }
}
