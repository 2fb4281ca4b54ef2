/*
 * Shows a list of notices fetched from a remote JSON document in a pull-to-refresh list.
 * onCreateView inflates the views, and onActivityCreated then wires the refresh gesture and starts
 * the first load, so the views must exist before that second step. Each load runs a CarregarAvisos
 * task. The download runs off the main thread, while parsing and filling the shared avisos list
 * are posted back to the main thread. onPostExecute then stops the spinner and binds a new
 * AvisosAdapter over that same list.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.dorvolor.listasiptvpro.ListasIPTV;
import com.dorvolor.listasiptvpro.R;
import com.dorvolor.listasiptvpro.adapters.AvisosAdapter;
import com.dorvolor.listasiptvpro.classes.AppUtils;
import com.dorvolor.listasiptvpro.classes.Constants;
import com.dorvolor.listasiptvpro.classes.UrlDownloader;
import com.dorvolor.listasiptvpro.model.Channel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentoAvisos extends Fragment {
    private AvisosAdapter adapter;
    private Activity atividade;
    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView recyclerView;
    public String tipoConteudo = "canais";
    /**
     * Created once in onCreate and refilled in place by each load, so it outlives view recreation;
     * every adapter is handed this same list.
     */
    private List<Channel> avisos;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                new CarregarAvisos().execute();
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setHasFixedSize(true);
        // Loads once when the activity is created; later loads come only from the pull gesture.
        new CarregarAvisos().execute();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        avisos = new ArrayList<>();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragmento_avisos, container, false);
        atividade = getActivity();
        recyclerView = rootView.findViewById(R.id.rvAvisos);
        swipeRefresh = rootView.findViewById(R.id.srl_avisos);
        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return true;
    }

    @SuppressLint({"StaticFieldLeak"})
    private class CarregarAvisos extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The spinner is turned on here for both the first load and every refresh, and only
            // mostrarAvisos turns it off.
            swipeRefresh.setRefreshing(true);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Always returns null; the notices reach onPostExecute through the shared avisos list,
            // not through the result.
            return buscarAvisos(params);
        }

        @Override
        protected void onPostExecute(Void result) {
            mostrarAvisos(result);
        }

        protected Void buscarAvisos(Void... params) {
            final String conteudo = new UrlDownloader().download(Constants.avisosUrl);
            if (conteudo != null) {
                // Parsing and list changes are posted to the main thread, so avisos is only
                // modified there, where the adapter also reads it. The Runnable is queued before
                // doInBackground returns.
                atividade.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The array key comes from a string resource, so it follows the
                            // resources chosen for the device configuration. A missing root object
                            // or key throws before clear(), so the previous notices stay.
                            JSONArray arrayJson = new JSONObject(conteudo).getJSONArray(atividade.getString(R.string.avisos_pais));
                            avisos.clear();
                            // A bad entry partway through the loop leaves the list holding only
                            // the entries read before it.
                            for (int i = 0; i < arrayJson.length(); i++) {
                                JSONObject objeto = arrayJson.getJSONObject(i);
                                Channel avisoItem = new Channel();
                                // Fields are mapped onto Channel setters: title to name, text to
                                // uri, date to pic; the adapter must read them the same way.
                                avisoItem.setTitle(objeto.getString("titulo"));
                                avisoItem.setUrl(objeto.getString("aviso"));
                                avisoItem.setPic(objeto.getString("data"));
                                avisos.add(avisoItem);
                            }
                        } catch (JSONException erroJson) {
                            // A parse failure is logged and reported but shows no toast; the task
                            // still completes and rebinds whatever the list holds.
                            erroJson.printStackTrace();
                            Log.e("INFO", "JSON inválido");
                            ListasIPTV.getInstance().trackException(erroJson);
                        }
                    }
                });
            } else {
                atividade.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A failed download keeps the old list and only shows an error toast.
                        AppUtils.showToast(atividade, R.string.erro_json);
                    }
                });
            }
            return null;
        }

        protected void mostrarAvisos(Void ignored) {
            // Runs on every completion, success or not, so the spinner always stops and a new
            // adapter is bound over the current list.
            swipeRefresh.setRefreshing(false);
            adapter = new AvisosAdapter(getActivity(), avisos);
            recyclerView.setAdapter(adapter);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        ListasIPTV.getInstance().trackScreen("Fragmento Avisos");

    }
}
