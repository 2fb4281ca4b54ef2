/*
 * Lists IPTV playlists in a RecyclerView and lets each row be opened, copied, downloaded or
 * reported. Rows are bound from filteredListas, which starts as the same list as listas and is
 * swapped by the search filter. Every holder action indexes that same list with the adapter
 * position, so a tap refers to the row shown. Copying shows a sheet that leads to the other
 * actions, and downloading queues a DownloadManager request that is watched by a one-shot
 * broadcast receiver.
 */
package com.dorvolor.listasiptvpro.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;

import com.dorvolor.listasiptvpro.ListasIPTV;
import com.dorvolor.listasiptvpro.R;
import com.dorvolor.listasiptvpro.atividades.ListaActivity;
import com.dorvolor.listasiptvpro.classes.AppUtils;
import com.dorvolor.listasiptvpro.model.Movie;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ListasAdapter extends RecyclerView.Adapter implements Filterable {

    /**
     * Full, unfiltered source list; the filter searches it, and an empty query restores it.
     */
    private List<Movie> listas;
    /**
     * Rows currently shown. publishResults replaces this list rather than editing it in place, so
     * it may be the same object as listas or a new filtered list.
     */
    private List<Movie> filteredListas;
    /**
     * Used for dialogs, system services, starting the details screen and registering the download
     * receiver.
     */
    private Activity activity;

    public ListasAdapter(Activity activity, List<Movie> lista) {
        this.activity = activity;
        this.listas = lista;
        this.filteredListas = lista;
    }

    /**
     * Holds one row's views and the two bottom sheets the row can show. Every listener is this
     * holder, and onClick dispatches by the id of the clicked view.
     */
    public class ListaViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView baixarIcon;
        ImageView reportarIcon;
        ImageView copiarIcon;
        AppCompatTextView criadorText;
        AppCompatTextView listaText;
        AppCompatTextView atualizacaoText;
        AppCompatTextView categoriaText;
        AppCompatTextView itensText;
        AppCompatTextView formatoText;
        BottomSheetDialog copySheet;
        BottomSheetDialog reportSheet;

        ListaViewHolder(View view) {
            super(view);

            criadorText = view.findViewById(R.id.txtCriador);
            listaText = view.findViewById(R.id.txtLista);
            atualizacaoText = view.findViewById(R.id.txtAtualizacao);
            categoriaText = view.findViewById(R.id.txtCategoria);
            itensText = view.findViewById(R.id.txtItens);
            formatoText = view.findViewById(R.id.txtFormato);
            baixarIcon = view.findViewById(R.id.imgBaixar);
            copiarIcon = view.findViewById(R.id.imgCopiar);
            reportarIcon = view.findViewById(R.id.imgReportar);
            // Each holder builds its two sheets once and reuses them, setting fresh content before
            // each show.
            copySheet = new BottomSheetDialog(activity);
            reportSheet = new BottomSheetDialog(activity);

            baixarIcon.setOnClickListener(this);
            copiarIcon.setOnClickListener(this);
            reportarIcon.setOnClickListener(this);
            // The whole row, the creator text and the link text all lead to the details screen in
            // onClick.
            view.setOnClickListener(this);

            criadorText.setOnClickListener(this);
            listaText.setOnClickListener(this);
        }

        /**
         * Offers two choices: reporting logs an analytics event carrying the list url, and the
         * other choice only closes the sheet. The url is read when the sheet opens, so it belongs
         * to the row at that position at that moment.
         */
        @SuppressLint("InflateParams")
        private void showReportSheet(final int position) {
            final String url = filteredListas.get(position).getUri();

            @SuppressLint("InflateParams")
            View bottomDialog = LayoutInflater.from(activity).inflate(R.layout.bottomsheet_reportar, null);

            bottomDialog.findViewById(R.id.acao_reportar).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    try {
                        // If logging throws, the exception is tracked instead, and the sheet is
                        // still dismissed afterwards.
                        ListasIPTV.getInstance().trackEvent("ação", "reportar lista", url);
                    } catch (Exception e) {
                        ListasIPTV.getInstance().trackException(e);
                    }

                    reportSheet.dismiss();

                }
            });

            bottomDialog.findViewById(R.id.acao_funciona).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    reportSheet.dismiss();

                }
            });

            // Replaces any earlier content, because the same dialog object is reused for every
            // report from this row.
            reportSheet.setContentView(bottomDialog);
            reportSheet.show();
        }

        /**
         * Copies the list url as plain text, then shows a sheet with two player shortcuts plus
         * report, download and details for the same position. When the clipboard service is
         * unavailable, nothing is copied and no sheet is shown.
         */
        private void copyList(final int position) {
            String url = filteredListas.get(position).getUri();

            ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("listaCopiada", url);

            if (clipboard != null) {
                clipboard.setPrimaryClip(clip);

                @SuppressLint("InflateParams")
                View bottomDialog = LayoutInflater.from(activity).inflate(R.layout.bottomsheet_copiado, null);

                bottomDialog.findViewById(R.id.acao_player_recomendado).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Each player button passes a fixed package name to AppUtils.openPlayer
                        // and then closes the sheet.
                        AppUtils.openPlayer(activity, "org.evolutionapps.newIPTV");
                        copySheet.dismiss();
                    }
                });

                bottomDialog.findViewById(R.id.acao_playlistv).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AppUtils.openPlayer(activity, "me.targa.iptvbr");
                        copySheet.dismiss();
                    }
                });

                bottomDialog.findViewById(R.id.acao_reportar).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Opens the report sheet as a separate dialog; the copy sheet is closed
                        // right after.
                        showReportSheet(position);
                        copySheet.dismiss();
                    }
                });

                bottomDialog.findViewById(R.id.acao_baixar).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        downloadList(position);
                        copySheet.dismiss();
                    }
                });

                bottomDialog.findViewById(R.id.acao_maisopcoes).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // If the details screen fails to open, openListDetails calls copyList
                        // again, which shows this sheet once more.
                        openListDetails(position);
                        copySheet.dismiss();
                    }
                });

                copySheet.setContentView(bottomDialog);
                copySheet.show();
            }
        }

        /**
         * Movie fields carry list data under other names: title is the creator, genre the update
         * date, image the category, id the item count, year the format, director the language,
         * runtime the player and cast the notes.
         */
        private void openListDetails(int position) {

            // The extras are keyed by what each value means for the list, not by the Movie getter
            // that supplies it.
            Movie lista = filteredListas.get(position);
            String link = lista.getUri();
            String criador = lista.getTitle();
            String data = lista.getGenre();

            try {

                // Any exception from building or starting the intent goes to the catch, which
                // falls back to copying the link.
                Intent intent = new Intent(activity, ListaActivity.class);
                intent.putExtra("criador", criador);
                intent.putExtra("lista", link);
                intent.putExtra("data", data);
                intent.putExtra("categoria", filteredListas.get(position).getImage());
                intent.putExtra("itens", filteredListas.get(position).getId());
                intent.putExtra("formato", filteredListas.get(position).getYear());
                intent.putExtra("idioma", filteredListas.get(position).getDirector());
                intent.putExtra("player", filteredListas.get(position).getRuntime());
                intent.putExtra("informacoes", filteredListas.get(position).getCast());
                activity.startActivity(intent);

            } catch (final Exception e) {
                // Fall back to copying the list link when the details screen cannot be opened
                copyList(position);
                ListasIPTV.getInstance().trackException(e);
            }

        }

        /**
         * Queues the playlist file with the system DownloadManager and listens for its completion.
         * The file name is the title with every space turned into an underscore, plus a fixed
         * suffix, with the format string appended unchanged. For example, title "Canais BR" with
         * format ".m3u" gives "Canais_BR_appListasIPTV.m3u".
         */
        private void downloadList(int position) {

            Movie lista = filteredListas.get(position);
            String link = lista.getUri();
            String title = lista.getTitle();
            String format = lista.getYear();
            String fileName = title.replaceAll(" ", "_") + "_appListasIPTV";

            // Without storage permission nothing is queued. This check runs before the link check,
            // so a missing permission returns first even when the link is null.
            if (!AppUtils.checkStoragePermission(activity)) {
                return;
            }

            // A null link cannot be parsed into a request, so a toast is shown and nothing is
            // queued.
            if (link == null) {
                AppUtils.showToast(activity, R.string.permissao_baixar_erro);
                return;
            }

            DownloadManager downloadManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);

            Uri uri = Uri.parse(link);

            DownloadManager.Request request = new DownloadManager.Request(uri);
            // Allows both mobile and Wi-Fi, and keeps the system notification visible after the
            // download completes.
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            request.setTitle(title);
            request.addRequestHeader("User-Agent", "Dalvik/1.6.0 (Linux; U; Listas IPTV)");

            String rootDirectory = Environment.getExternalStorageDirectory().getAbsolutePath();
            final String destinationPath = rootDirectory + "/Listas IPTV";
            // The file goes to that folder in the root of the shared storage.
            request.setDestinationUri(Uri.fromFile(new File(destinationPath, fileName + format)));

            assert downloadManager != null;
            // enqueue returns the id that the completion broadcast carries. It is kept final so
            // the receiver can compare against it, and it is unboxed so the comparison is by
            // value.
            final Long downloadId = downloadManager.enqueue(request);

            // DownloadManager sends this action for every finished download, not just this one,
            // which is why the receiver checks the id.
            IntentFilter intentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);

            // Reports the result of this download once it finishes, then stops listening
            BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(final Context context, Intent intent) {

                    // Falls back to 0 when the extra is absent; any id other than this request's
                    // is ignored.
                    long broadcastId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
                    if (broadcastId != downloadId) {
                        return;
                    }

                    // Unregistering only on a matching id keeps the receiver alive through other
                    // downloads. Each call to downloadList registers its own receiver, which
                    // removes itself here.
                    context.unregisterReceiver(this);

                    DownloadManager downloader = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                    DownloadManager.Query query = new DownloadManager.Query();
                    query.setFilterById(broadcastId);

                    assert downloader != null;
                    Cursor cursor = downloader.query(query);

                    // An empty cursor means no record exists for this id, so there is nothing to
                    // report.
                    if (!cursor.moveToFirst()) {
                        cursor.close();
                        return;
                    }

                    int index = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
                    int code = cursor.getInt(index);
                    cursor.close();

                    // Any status other than successful gets the failure toast.
                    if (DownloadManager.STATUS_SUCCESSFUL != code) {
                        AppUtils.showToast(context, R.string.download_falhou);
                        return;
                    }

                    // Shown on this row's view for 6000 ms.
                    Snackbar
                            .make(itemView, context.getString(R.string.download_concluido), 6000)
                            .show();
                }
            };

            // Registered on the activity; it stays registered until a broadcast with its own id
            // arrives.
            activity.registerReceiver(downloadReceiver, intentFilter);

        }

        /**
         * Dispatches by the id of the clicked view. The row, creator or link open the details
         * screen, and the three icons copy, download or report. Copy and download also log an
         * event with the url, while a report is logged only from inside its sheet.
         */
        @Override
        public void onClick(View view) {
            // getAdapterPosition returns -1 while a layout update is pending, as right after a
            // search, and the tap is then ignored.
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            String url = filteredListas.get(position).getUri();

            if (view.getId() == itemView.getId() || view.getId() == criadorText.getId() || view.getId() == listaText.getId()) {
                openListDetails(position);
            } else if (view.getId() == copiarIcon.getId()) {
                copyList(position);
                ListasIPTV.getInstance().trackEvent("ação", "copiar lista", url);
            } else if (view.getId() == baixarIcon.getId()) {
                downloadList(position);
                ListasIPTV.getInstance().trackEvent("ação", "baixar lista", url);
            } else if (view.getId() == reportarIcon.getId()) {
                showReportSheet(position);
            }
        }
    }

    @NonNull
    @Override
    public ListaViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The row is inflated unattached, because RecyclerView attaches it; each new holder gets
        // its own listeners and sheets.
        View view = (LayoutInflater.from(parent.getContext())).inflate(
                R.layout.fragmento_lista_item,
                parent,
                false);

        return new ListaViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The adapter is raw, so the holder arrives as the base type; onCreateViewHolder only
        // creates ListaViewHolder.
        ListaViewHolder viewHolder = (ListaViewHolder) holder;

        // Binds from filteredListas, the same list the holder's actions index, so taps and display
        // agree.
        Movie lista = filteredListas.get(position);

        Context context = viewHolder.itemView.getContext();

        viewHolder.criadorText.setText(lista.getTitle());
        viewHolder.listaText.setText(lista.getUri());

        // "m3u8" is checked before "m3u", which it contains
        if (lista.getYear().contains("m3u8")) {
            viewHolder.formatoText.setText(context.getString(R.string.arquivo_m3u8));
        } else if (lista.getYear().contains("m3u")) {
            viewHolder.formatoText.setText(context.getString(R.string.arquivo_m3u));
        } else if (lista.getYear().contains("xspf")) {
            viewHolder.formatoText.setText(context.getString(R.string.arquivo_xspf));
        } else if (lista.getYear().contains("wpl")) {
            viewHolder.formatoText.setText(context.getString(R.string.arquivo_wpl));
        } else {
            // A format string containing none of the four names, including an empty one, is
            // labelled as a text file.
            viewHolder.formatoText.setText(context.getString(R.string.arquivo_txt));
        }

        // Shows "today" / "yesterday" labels when the update date matches, otherwise the date itself
        viewHolder.atualizacaoText.setText(
                AppUtils.dateForPeriod("hoje").equals(lista.getGenre()) || lista.getGenre().contains("hoje") || lista.getGenre().equals("hoje") ?
                        context.getResources().getString(R.string.atualizada_hoje) : AppUtils.dateForPeriod("ontem").equals(lista.getGenre()) || lista.getGenre().contains("ontem") || lista.getGenre().equals("ontem") ?
                        context.getResources().getString(R.string.atualizada_ontem) : context.getResources().getString(R.string.ultima_att).replace("%", lista.getGenre()));

        // The category comes from the image field and the item count from the id field, matching
        // the extras in openListDetails.
        viewHolder.categoriaText.setText(lista.getImage());
        // String.replace swaps every "*" in the template. For example, a template "* canais" with
        // id 120 gives "120 canais".
        viewHolder.itensText.setText(context.getString(R.string.canais_itens).replace("*", Integer.toString(lista.getId())));
    }

    @Override
    public Filter getFilter() {
        // Each call returns a new Filter. performFiltering only reads listas and builds a result,
        // and publishResults applies it.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                // An empty query restores the full list; otherwise url, creator and category are
                // matched case-insensitively. This runs on the filter's worker thread, so only
                // publishResults, on the main thread, sets filteredListas.
                String search = charSequence.toString();
                List<Movie> resultado;
                // An empty query hands back listas itself, not a copy, so filteredListas becomes
                // the same object as listas again.
                if (search.isEmpty()) {
                    resultado = listas;
                } else {
                    List<Movie> filtered = new ArrayList<>();
                    for (Movie p : listas) {
                        // A row matches when its url, creator or category contains the query
                        // ignoring case. For example, "br" matches a url ending in "BR.m3u".
                        if (p.getUri().toLowerCase().contains(search.toLowerCase())
                                || p.getTitle().toLowerCase().contains(search.toLowerCase())
                                || p.getImage().toLowerCase().contains(search.toLowerCase())) {
                            filtered.add(p);
                        }
                    }
                    resultado = filtered;
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = resultado;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                filteredListas = (ArrayList<Movie>) filterResults.values;
                // Rebinds every visible row from the new list, with no per-item animations.
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public int getItemCount() {
        // A null filteredListas counts as an empty list.
        return filteredListas != null ? filteredListas.size() : 0;
    }

}
