/*
 * Downloads a JSON document and shows every entry of its "listas" array in a list that can be
 * searched, sorted and refreshed by swiping. onCreateView binds the views, and onActivityCreated
 * starts LoadTodasTask. The task downloads on a background thread, parses into items on the UI
 * thread, then sorts by the saved order and installs a new ListasAdapter. The order dialog writes
 * its own preference and re-sorts the current items without downloading again.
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

/**
 * Same flow as FragmentoLista, but it downloads Constants.todasUrl and keeps its sort order
 * in a separate preference (getAllOrder).
 */
public class FragmentoTodas extends Fragment {
    /**
     * Created once in onCreate and shared by the task, the sort and the search listeners. Each
     * successful parse clears it and refills it.
     */
    private List<Movie> items;
    /**
     * Replaced by every updateUi call and null until the first one. Searches use it only once
     * items is non-empty.
     */
    private ListasAdapter adapter;
    private SearchView searchView;
    private Activity activity;
    private RecyclerView recyclerView;
    private RecyclerFastScroller fastScroller;
    private AppPreferences preferences;
    private LinearLayout progressLayout, semInternetLayout;
    private SwipeRefreshLayout swipeRefresh;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A new task per gesture, because an AsyncTask instance can run only once.
                new LoadTodasTask().execute();
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setHasFixedSize(true);
        fastScroller.attachRecyclerView(recyclerView);

        // First load. The progress layout stays visible until updateUi hides it.
        new LoadTodasTask().execute();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        // Created before the view exists, so every later task shares this one list instance.
        items = new ArrayList<>();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_todas, menu);

        final MenuItem searchItem = menu.findItem(R.id.pesquisarTodas);

        searchView = (SearchView) searchItem.getActionView();

        // Lets the expanded search field take the full toolbar width.
        searchView.setMaxWidth(Integer.MAX_VALUE);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextChange(String newText) {

                // Filtering waits until entries are loaded and the adapter exists.
                if (items.size() > 0 && items != null){
                    adapter.getFilter().filter(newText);
                } else{
                    Log.i("Fragmento Todas", "Carregando aguarde");
                }

                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                if (items.size() != 0 && items != null){
                    adapter.getFilter().filter(query);
                } else{
                    Log.i("Fragmento Lista", "Carregando aguarde");
                }

                // fecha o teclado ao executar a busca
                // Closing it also clears the query, so the listener is off meanwhile and the list
                // keeps the search.
                searchView.setOnQueryTextListener(null);
                if (!searchView.isIconified()) {
                    searchView.setIconified(true);
                }
                searchItem.collapseActionView();
                // `this` is the anonymous listener, which is attached again after the collapse.
                searchView.setOnQueryTextListener(this);

                // Reports the submitted query as an analytics event.
                ListasIPTV.getInstance().trackEvent("pesquisa", "Pesquisar todas", query);

                return false;
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Uses the same layout as FragmentoLista, so the view IDs below are the same.
        View rootView = inflater.inflate(R.layout.fragmento_lista, container, false);
        activity = getActivity();
        preferences = new AppPreferences(activity);
        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.srl_atualiar);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rvLista);
        progressLayout = (LinearLayout) rootView.findViewById(R.id.progresso);
        fastScroller = (RecyclerFastScroller) rootView.findViewById(R.id.scroll);
        semInternetLayout = (LinearLayout) rootView.findViewById(R.id.sem_internet);
        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.ordenar_todas) {
            new MaterialDialog.Builder(activity)
                    .title(R.string.ordenar_por)
                    .items(R.array.filtros_lista)
                    .itemsCallbackSingleChoice(preferences.getAllOrder(), new MaterialDialog.ListCallbackSingleChoice() {
                        @Override
                        public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                            preferences.setAllOrder(which);
                            // Calls updateUi directly on a task that is never executed, so it
                            // re-sorts and rebuilds the adapter without downloading.
                            new LoadTodasTask().updateUi(null);

                            return true;
                        }
                    })
                    .positiveText(R.string.aplicar_filtros)
                    .negativeText(R.string.cancelar)
                    .show();
        }

        // Every menu item is reported as handled.
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();

        ListasIPTV.getInstance().trackScreen("Fragmento Todas");
    }

    @SuppressLint("StaticFieldLeak")
    private class LoadTodasTask extends AsyncTask<Void, Void, Void> {

        /**
         * Null and strings of one character or less come back unchanged; otherwise every "/" is
         * removed.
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
            // Read on each sort, so the dialog's choice applies to the next updateUi.
            final AppPreferences preferences = new AppPreferences(activity);

            switch (preferences.getAllOrder()) {
                case 0:
                    return new CreatorComparator();
                case 1:
                    return new DateComparator();
                case 2:
                    return new DescendingItemCountComparator();
                case 3:
                    return new AscendingItemCountComparator();
                default:
                    // An index outside 0 to 3 throws here, before the sort runs.
                    throw new RuntimeException("Esta estratégia de classificação não é suportada.");
            }
        }

        /**
         * Alphabetical by title, which holds "criador", using case-sensitive String.compareTo.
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
         * Larger "itens" counts come first. For example, lhs 20 and rhs 50 give 30, so 50 sorts
         * before 20.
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
         * Smaller "itens" counts come first. For example, lhs 20 and rhs 50 give -30.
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

                // Needs at least 8 characters after stripping or substring throws. The ranges
                // (4,8), (2,4) and (0,2) pick year, month and day.
                data1 = data1.substring(4, 8) + data1.substring(2, 4) + data1.substring(0, 2);
                data2 = data2.substring(4, 8) + data2.substring(2, 4) + data2.substring(0, 2);

                // A non-digit left in the string makes parseInt throw during the sort.
                Integer num1 = Integer.parseInt(data1);
                Integer num2 = Integer.parseInt(data2);

                // The reversed comparison puts the larger YYYYMMDD value, the later date, first.
                return num2.compareTo(num1);
            }

            @Override
            public int compare(Movie lhs, Movie rhs) {
                return compareDate(lhs, rhs);
            }
        }

        protected Void loadLists(Void... params) {

            // A null result means the download failed.
            final String json = new UrlDownloader().download(Constants.todasUrl);

            if (json != null) {
                // Parsing runs on the UI thread, the same thread that sorts and filters items.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject(json);
                            // The array key is fixed, unlike the category fragment. A missing key
                            // throws before items is cleared, which leaves the old entries.
                            JSONArray arrayListasJSON = jsonObject.getJSONArray("listas");

                            // If an entry fails later, the entries added before it stay in items.
                            items.clear();

                            for (int i = 0; i < arrayListasJSON.length(); i++) {
                                JSONObject listaJSON = arrayListasJSON.getJSONObject(i);

                                Movie lista = new Movie();
                                // Field mapping: "criador" goes to title, "data" to genre and
                                // "itens" to id, which the comparators read; the rest are passed
                                // through for the adapter.
                                lista.setTitle(listaJSON.getString("criador"));
                                lista.setUri(listaJSON.getString("lista"));
                                lista.setGenre(listaJSON.getString("data"));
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
                            // This code already runs on the UI thread, and runOnUiThread then runs
                            // the toast right away.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    AppUtils.showToast(activity, R.string.erro_json);
                                }
                            });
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
         * Runs on the UI thread, from onPostExecute or the order dialog. After a failed download
         * it re-sorts whatever items still holds.
         */
        protected void updateUi(Void ignored) {
            progressLayout.setVisibility(View.GONE);
            // In-place sort of the shared list. The date order throws on a malformed "data" value.
            Collections.sort(items, getComparator());
            swipeRefresh.setRefreshing(false);
            // The new adapter becomes the one that the search listeners filter.
            adapter = new ListasAdapter(getActivity(), items);
            recyclerView.setAdapter(adapter);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Runs on the worker thread, so the blocking download stays off the UI thread.
            return loadLists(params);
        }

        @Override
        protected void onPostExecute(Void result) {
            updateUi(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Only a swipe refresh hides these views. On the first load the progress layout stays
            // visible until updateUi.
            if (swipeRefresh.isRefreshing()) {
                progressLayout.setVisibility(View.GONE);
                semInternetLayout.setVisibility(View.GONE);
            }
        }
    }
}
