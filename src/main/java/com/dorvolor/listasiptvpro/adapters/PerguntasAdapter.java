/*
 * Shows questions as cards whose answers expand one at a time. selectedPosition holds the single
 * expanded row, or -1 for none. A tap on the card or arrow refreshes the old and new positions,
 * and onBindViewHolder shows the answer and an up arrow only for the selected row.
 */
package com.dorvolor.listasiptvpro.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvolor.listasiptvpro.R;
import com.dorvolor.listasiptvpro.model.Category;

import java.util.ArrayList;

public class PerguntasAdapter extends RecyclerView.Adapter {

    private ArrayList<Category> perguntas;
    private Context context;
    /**
     * -1 means no answer is open; at most one position is expanded at a time.
     */
    private int selectedPosition = -1;

    public PerguntasAdapter(Context context, ArrayList<Category> perguntas) {
        this.perguntas = perguntas;
        this.context = context;
    }

    class PerguntaViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView answerText;
        TextView questionText;
        ImageView arrowIcon;
        LinearLayout answerLayout;
        CardView cardView;

        PerguntaViewHolder(View view) {
            super(view);

            questionText = view.findViewById(R.id.txtPergunta);
            answerText = view.findViewById(R.id.txtResposta);
            cardView = view.findViewById(R.id.card_perguntas);
            arrowIcon = view.findViewById(R.id.imgBaixo);
            answerLayout = view.findViewById(R.id.ll_texto);

            cardView.setOnClickListener(this);
            arrowIcon.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (view.getId() == cardView.getId() || arrowIcon.getId() == view.getId()) {

                // Collapse the previously expanded item before expanding this one
                if (selectedPosition>=0){

                    notifyItemChanged(selectedPosition);
                }
                // Tapping the row that is already open selects it again, so it stays open rather
                // than closing. For example, with row 2 open, tapping row 5 rebinds row 2
                // collapsed and row 5 expanded.
                selectedPosition = getAdapterPosition();
                notifyItemChanged(selectedPosition);
                // Shows the answer immediately; the rebind queued above also switches the arrow to
                // point up.
                answerLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @NonNull
    @Override
    public PerguntaViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = (LayoutInflater.from(parent.getContext())).inflate(
                R.layout.fragmento_perguntas_item,
                parent,
                false);

        return new PerguntaViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        PerguntaViewHolder viewHolder = (PerguntaViewHolder) holder;

        viewHolder.questionText.setText(perguntas.get(position).getTitle());
        // Category fields are reused: title holds the question and img the answer text.
        viewHolder.answerText.setText(perguntas.get(position).getImg());

        // Every bind sets both the visibility and the icon, because a recycled holder may still
        // carry another row's expanded state.
        if (position == selectedPosition) {
            viewHolder.answerLayout.setVisibility(View.VISIBLE);
            viewHolder.arrowIcon.setImageResource(R.drawable.ic_cima);
        } else  {
            viewHolder.answerLayout.setVisibility(View.GONE);
            viewHolder.arrowIcon.setImageResource(R.drawable.ic_baixo);
        }

    }

    @Override
    public int getItemCount() {
        return perguntas.size();
    }

}
