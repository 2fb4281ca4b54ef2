/*
 * Shows the details of one playlist that arrive as intent extras, and offers share, copy, report
 * and download actions on its URL. onCreate applies the dark theme before inflating the layout. It
 * then calls loadExtras to fill the fields, setupViews to wire the toolbar, action icons, player
 * grid and banner ad, and bindViews to write the fields into the text views. bindViews and the
 * actions read what loadExtras stored, so loadExtras has to run first. onClick routes the four
 * action icons by view id. Downloads go through the system DownloadManager, and a receiver listens
 * once for the completion broadcast that matches the request's id.
 */
package com.dorvolor.listasiptvpro.atividades;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.dorvolor.listasiptvpro.ListasIPTV;
import com.dorvolor.listasiptvpro.R;
import com.dorvolor.listasiptvpro.adapters.PlayersAdapter;
import com.dorvolor.listasiptvpro.classes.AppPreferences;
import com.dorvolor.listasiptvpro.classes.AppUtils;
import com.dorvolor.listasiptvpro.model.Option;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.ArrayList;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class ListaActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Filled once by loadExtras and read afterwards by bindViews, the player adapter and every
     * action.
     */
    private String creator, listUrl, date, category, info, format, language, player;
    private int itemCount;
    /**
     * Kept as a field so the download receiver can anchor its Snackbar here after setupViews has
     * returned.
     */
    private ScrollView scrollView;
    private AdView adView;

    /**
     * Each extra key fills one field. A missing string key leaves its field null, and a missing
     * "itens" leaves itemCount at 0, the Bundle default.
     */
    private void loadExtras() {
        Bundle extras = getIntent().getExtras();
        assert extras != null;

        this.creator = extras.getString("criador");
        this.listUrl = extras.getString("lista");
        this.category = extras.getString("categoria");
        this.date = extras.getString("data");
        this.itemCount = extras.getInt("itens");
        this.format = extras.getString("formato");
        this.language = extras.getString("idioma");
        this.info = extras.getString("informacoes");
        this.player = extras.getString("player");
    }

    /**
     * Views are filled only when both creator and listUrl are present; otherwise they keep their
     * layout contents. The info, language and player rows become visible only when they have
     * something to show.
     */
    private void bindViews() {
        AppCompatTextView txtCreator = (AppCompatTextView) findViewById(R.id.txtCriadorLista);
        AppCompatTextView txtListUrl = (AppCompatTextView) findViewById(R.id.txtListaURL);
        AppCompatTextView txtDate = (AppCompatTextView) findViewById(R.id.txtListaData);
        AppCompatTextView txtItems = (AppCompatTextView) findViewById(R.id.txtListaItens);
        AppCompatTextView txtCategory = (AppCompatTextView) findViewById(R.id.txtListaCategoria);
        AppCompatTextView txtFormat = (AppCompatTextView) findViewById(R.id.txtListaFormato);
        AppCompatTextView txtLanguage = (AppCompatTextView) findViewById(R.id.txtListaIdioma);
        AppCompatTextView txtInfos = (AppCompatTextView) findViewById(R.id.txtInformacoes);
        AppCompatTextView txtPlayer = (AppCompatTextView) findViewById(R.id.txtListaPlayer);

        if (creator != null && listUrl != null) {
            txtCreator.setText(creator);
            txtListUrl.setText(listUrl);

            String rawDate = getResources().getString(R.string.ultima_att);

            // "Yesterday" is tested first, so a date that contains both words gets the yesterday
            // label. A date that matches neither case is inserted into ultima_att where its %
            // placeholder sits.
            if (AppUtils.dateForPeriod("ontem").equals(date) || (date.contains("ontem") || date.equals("ontem"))) {
                rawDate = getResources().getString(R.string.atualizada_ontem);
            } else if (AppUtils.dateForPeriod("hoje").equals(date) || (date.contains("hoje") || date.equals("hoje"))) {
                rawDate = getResources().getString(R.string.atualizada_hoje);
            } else {
                rawDate = rawDate.replace("%", date);
            }

            txtDate.setText(rawDate);
            txtCategory.setText(category);
            // The * in the template becomes the count, so 250 items gives the template with "250"
            // in place of *.
            txtItems.setText(getString(R.string.canais_itens).replace("*", "" + itemCount));

            assert info != null;

            // An empty info string leaves the row in its layout state.
            if (!info.equals("")) {
                txtInfos.setText(info);
                txtInfos.setVisibility(View.VISIBLE);
            }

            if (language != null) {
                // Each code followed by a slash is swapped for its localized language name, so a
                // value holding several codes yields several names. The whole result is then
                // lowercased. The local variable shadows the field, which keeps the raw codes.
                String language = this.language.replace("pt/", getString(R.string.portugues))
                        .replace("en/", getString(R.string.ingles))
                        .replace("it/", getString(R.string.italiano))
                        .replace("ru/", getString(R.string.russo))
                        .replace("de/", getString(R.string.alemao))
                        .replace("tr/", getString(R.string.turco))
                        .replace("es/", getString(R.string.espanhol))
                        .toLowerCase();
                txtLanguage.setText(language);
                txtLanguage.setVisibility(View.VISIBLE);
            }

            assert player != null;

            if (!player.equals("")) {
                txtPlayer.setText(player);
                txtPlayer.setVisibility(View.VISIBLE);
            }

            String formatoLista;

            // m3u8 must be tested before m3u, because "m3u8" also contains "m3u". Anything that
            // matches nothing, and txt itself, gets the txt label.
            if (format.contains("m3u8")) {
                formatoLista = getString(R.string.arquivo_m3u8);
            } else if (format.contains("m3u")) {
                formatoLista = getString(R.string.arquivo_m3u);
            } else if (format.contains("xspf")) {
                formatoLista = getString(R.string.arquivo_xspf);
            } else if (format.contains("wpl")) {
                formatoLista = getString(R.string.arquivo_wpl);
            } else if (format.contains("txt")) {
                formatoLista = getString(R.string.arquivo_txt);
            } else {
                formatoLista = getString(R.string.arquivo_txt);
            }

            txtFormat.setText(formatoLista);
        }
    }

    /**
     * Must run after loadExtras, because the player adapter receives listUrl here. The toolbar's
     * navigation button simply finishes the activity.
     */
    private void setupViews() {

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("");
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }

        scrollView = (ScrollView) findViewById(R.id.scrollLista);
        ImageView btnShare = (ImageView) findViewById(R.id.imgListaCompartilhar);
        ImageView btnCopy = (ImageView) findViewById(R.id.imgListaCopiar);
        ImageView btnReport = (ImageView) findViewById(R.id.imgListaReportar);
        ImageView btnDownload = (ImageView) findViewById(R.id.imgBaixarLista);

        // All four icons share this activity as listener, and onClick tells them apart by view id.
        btnShare.setOnClickListener(this);
        btnCopy.setOnClickListener(this);
        btnReport.setOnClickListener(this);
        btnDownload.setOnClickListener(this);

        RecyclerView rvPlayers = (RecyclerView) findViewById(R.id.rvPlayers);
        rvPlayers.setHasFixedSize(true);

        // Two columns, filled top to bottom.
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        ArrayList<Option> players = loadPlayers();

        rvPlayers.setLayoutManager(staggeredGridLayoutManager);
        rvPlayers.setAdapter(new PlayersAdapter(this, players, listUrl));

        final CardView cardAds = (CardView) findViewById(R.id.card_ads);

        adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("71440D31977DD69AE4A954199A935758")
                .build();
        adView.loadAd(adRequest);

        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {// ao apresentar qualquer tipo de erro, iremos ocultar o card do admob, ele vai aparecer invisivel.
                super.onAdFailedToLoad(i);
                cardAds.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Pairs two string arrays by index: the player name becomes the title and the entry at the
     * same index in listaPacotes becomes the details. The loop runs over listaPlayers, so
     * listaPacotes needs at least as many entries.
     */
    private ArrayList<Option> loadPlayers() {

        String[] playersList = getResources().getStringArray(R.array.listaPlayers);
        String[] packagesList = getResources().getStringArray(R.array.listaPacotes);

        ArrayList<Option> options = new ArrayList<>();

        for (int i = 0; i < playersList.length; i++) {
            Option option = new Option();
            option.setTitle(playersList[i]);
            option.setDetails(packagesList[i]);
            options.add(option);
        }

        return options;
    }

    private void shareList() {
        // # in the template becomes the list URL and % becomes the creator.
        String text = getString(R.string.compartilhar_lista)
                .replace("#", listUrl)
                .replace("%", creator);
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, text);

        // The chooser opens only when some app accepts plain-text ACTION_SEND; otherwise nothing
        // visible happens.
        if (shareIntent.resolveActivity(getPackageManager()) != null) {
            startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.compartilhar_lista_md)));
        }
    }

    private void copyList() {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("listaCopiada", listUrl);
        // The confirmation toast shows only when the clipboard service was obtained.
        if (clipboard != null) {
            clipboard.setPrimaryClip(clip);
            AppUtils.showToast(this, R.string.copiada);
        }
    }

    /**
     * Both buttons close the sheet. Only the report button records an analytics event with the
     * URL, and a failure there is passed to trackException instead of propagating.
     */
    private void reportList() {
        final BottomSheetDialog dialog = new BottomSheetDialog(this);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.bottomsheet_reportar, null);

        dialogView.findViewById(R.id.acao_reportar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    ListasIPTV.getInstance().trackEvent("ação", "reportar lista", listUrl);
                } catch (Exception ex) {
                    ListasIPTV.getInstance().trackException(ex);
                }
                dialog.dismiss();
            }
        });

        dialogView.findViewById(R.id.acao_funciona).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.setContentView(dialogView);
        dialog.show();
    }

    /**
     * onCreate calls this before setContentView, so the dark list style applies to the views that
     * get inflated.
     */
    private void applyTheme() {
        AppPreferences preferences = new AppPreferences(this);
        if (preferences.isDarkMode()) {
            setTheme(R.style.AppTheme_ListaEscuro);
        }
    }

    private void downloadList() {
        // Spaces in the creator become underscores, and format is appended as is. With creator
        // "Canal X" and format ".m3u" the file is "Canal_X_appListasIPTV.m3u".
        final String fileName = this.creator.replaceAll(" ", "_") + "_appListasIPTV";

        // When the storage permission check fails, nothing is enqueued.
        if (!AppUtils.checkStoragePermission(this)) {
            return;
        }

        if (listUrl == null) {
            AppUtils.showToast(this, R.string.permissao_baixar_erro);
            return;
        }

        DownloadManager mDownloader = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);

        Uri uri = Uri.parse(listUrl);

        final String destination;

        DownloadManager.Request request = new DownloadManager.Request(uri);
        // The transfer may use Wi-Fi or mobile data, and its notification stays visible after it
        // completes.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setTitle(creator);
        request.addRequestHeader("User-Agent", "Dalvik/1.6.0 (Linux; U; Listas IPTV)");
        destination = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Listas IPTV";

        // destination is a folder in the root of the shared storage, and the file goes in it.
        request.setDestinationUri(Uri.fromFile(new File(destination, fileName + format)));

        assert mDownloader != null;
        // The id identifies this request in the completion broadcast and in the status query
        // below.
        final Long downloadId = mDownloader.enqueue(request);

        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);

        // Registered for every download-complete broadcast; downloads other than this one are
        // ignored.
        BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A broadcast without the extra reads as 0. The comparison below unboxes
                // downloadId, so it compares values, not references.
                long broadcastId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);

                if (broadcastId != downloadId) {
                    return;
                }

                // Unregistering before anything else means later completions never reach this
                // receiver again.
                context.unregisterReceiver(this);
                DownloadManager mDownloadManager = (DownloadManager) context.getSystemService(DOWNLOAD_SERVICE);
                DownloadManager.Query q = new DownloadManager.Query();
                q.setFilterById(broadcastId);

                assert mDownloadManager != null;

                Cursor c = mDownloadManager.query(q);

                // If the query returns no row for the id, the receiver stops without any message.
                if (!c.moveToFirst()) {
                    c.close();
                    return;
                }

                int downStatus = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
                c.close();

                // Every status other than successful, including failed, shows the failure toast.
                // Success shows a Snackbar for 6000 ms.
                if (DownloadManager.STATUS_SUCCESSFUL != downStatus) {
                    AppUtils.showToast(context, R.string.download_falhou);
                } else {
                    Snackbar.make(scrollView, context.getString(R.string.download_concluido), 6000)
                            .show();
                }
            }
        };

        registerReceiver(downloadReceiver, filter);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the context with Calligraphy so its font settings apply to the views this activity
        // inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void onClick(View v) {

        // Analytics events are sent after the action returns, even when downloadList stopped
        // early. Reporting is tracked inside its dialog instead.
        switch (v.getId()) {

            case R.id.imgListaCompartilhar:
                shareList();
                ListasIPTV.getInstance().trackEvent("ação", "compartilhar lista", listUrl);
                break;
            case R.id.imgBaixarLista:
                downloadList();
                ListasIPTV.getInstance().trackEvent("ação", "baixar lista", listUrl);
                break;
            case R.id.imgListaCopiar:
                copyList();
                ListasIPTV.getInstance().trackEvent("ação", "copiar lista", listUrl);
                break;
            case R.id.imgListaReportar:
                reportList();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme must be set before setContentView; bindViews runs last because it needs both
        // the extras and the views.
        applyTheme();

        setContentView(R.layout.activity_lista);

        loadExtras();
        setupViews();
        bindViews();
    }

    @Override
    public void onDestroy() {
        // adView is assigned in setupViews, hence the null checks in these lifecycle forwards.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }

        // Logged on every return to the foreground, not only on first display.
        ListasIPTV.getInstance().trackScreen("Lista Activity");
    }
}
