/*
 * Binds a list of notices to a RecyclerView. onCreateViewHolder inflates one item layout per row,
 * and its holder looks up the three text views once. onBindViewHolder then copies the notice at a
 * given position into those views. The list is kept by reference, so outside changes appear only
 * after the adapter is notified.
 */
package com.dorvolor.listasiptvpro.adapters;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorvolor.listasiptvpro.R;
import com.dorvolor.listasiptvpro.model.Channel;

import java.util.List;

/**
 * Shows notices stored as Channel objects, reusing its fields: name is the title, uri the notice
 * text and pic the date.
 */
public class AvisosAdapter extends RecyclerView.Adapter {

    /**
     * Held by reference and may be null, in which case getItemCount reports zero rows.
     */
    private List<Channel> avisos;
    private Activity activity;

    public AvisosAdapter(Activity activity, List<Channel> avisos) {
        this.activity = activity;
        this.avisos = avisos;
    }

    class AvisoViewHolder extends RecyclerView.ViewHolder {

        AppCompatTextView titleText;
        AppCompatTextView dateText;
        AppCompatTextView noticeText;

        AvisoViewHolder(View view) {
            super(view);

            titleText = view.findViewById(R.id.txtTitulo);
            dateText = view.findViewById(R.id.txtData);
            noticeText = view.findViewById(R.id.txtAviso);
        }
    }

    @NonNull
    @Override
    public AvisoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passing false leaves the row unattached, because RecyclerView adds it itself, while
        // parent still supplies the layout params.
        View view = (LayoutInflater.from(parent.getContext())).inflate(
                R.layout.fragmento_avisos_item,
                parent,
                false);

        return new AvisoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The adapter is declared without a holder type, so the holder arrives as the base type
        // and is cast; onCreateViewHolder only ever creates AvisoViewHolder.
        AvisoViewHolder viewHolder = (AvisoViewHolder) holder;

        // RecyclerView only passes positions below getItemCount, so the list is indexed directly.
        Channel aviso = avisos.get(position);

        viewHolder.titleText.setText(aviso.getName());
        viewHolder.noticeText.setText(aviso.getUri());
        viewHolder.dateText.setText(aviso.getPic());
    }

    @Override
    public int getItemCount() {
        return avisos != null ? avisos.size() : 0;
    }

}
