/*
 * Lists media players by title. Tapping a row copies the playlist link given to the constructor
 * and passes that row's details value to AppUtils.openPlayer. The same link is used for every row.
 */
package com.dorvolor.listasiptvpro.adapters;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvolor.listasiptvpro.R;
import com.dorvolor.listasiptvpro.classes.AppUtils;
import com.dorvolor.listasiptvpro.model.Option;

import java.util.ArrayList;

public class PlayersAdapter extends RecyclerView.Adapter {

    private ArrayList<Option> players;
    /**
     * The single playlist link shared by all rows; it is copied again on each tap.
     */
    private String link;
    private Context context;

    public PlayersAdapter(Context context, ArrayList<Option> players, String link) {
        this.players = players;
        this.context = context;
        this.link = link;
    }

    class PlayerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView playerText;

        PlayerViewHolder(View view) {
            super(view);

            playerText = view.findViewById(R.id.txtPlayer);

            // The row and its text both route to onClick.
            view.setOnClickListener(this);

            playerText.setOnClickListener(this);
        }

        private void copyLink() {
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("listaCopiada", link);
            // If the clipboard service is missing, the copy is skipped without notice and the
            // player is still opened.
            if (clipboard != null) {
                clipboard.setPrimaryClip(clip);
            }
        }

        @Override
        public void onClick(View view) {
            if (view.getId() == view.getId() || playerText.getId() == view.getId()) {
                // Copy the list link, then open the chosen player
                copyLink();
                // Option's details are passed as the player identifier and its title is what the row
                // shows.
                AppUtils.openPlayer(context, players.get(getAdapterPosition()).getDetails());
            }
        }
    }

    @NonNull
    @Override
    public PlayerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = (LayoutInflater.from(parent.getContext())).inflate(
                R.layout.players_item,
                parent,
                false);

        return new PlayerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        PlayerViewHolder viewHolder = (PlayerViewHolder) holder;

        // Only the title is shown; the details value stays hidden until a tap uses it.
        viewHolder.playerText.setText(players.get(position).getTitle());

    }

    @Override
    public int getItemCount() {
        return players.size();
    }

}
