/*
 * Shows a fixed FAQ list under a banner ad. onCreateView requests an ad, builds question and
 * answer pairs from two string-array resources and gives them to PerguntasAdapter. onDestroy
 * releases the ad view, and onResume reports a screen view to analytics.
 */
package com.dorvolor.listasiptvpro.fragmentos;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorvolor.listasiptvpro.ListasIPTV;
import com.dorvolor.listasiptvpro.R;
import com.dorvolor.listasiptvpro.adapters.PerguntasAdapter;
import com.dorvolor.listasiptvpro.model.Category;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

public class FragmentoPerguntas extends Fragment {
    /**
     * Kept as a field so onDestroy can release the ad view that onCreateView loaded.
     */
    private AdView adView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragmento_perguntas, container, false);

        final FragmentActivity activity = getActivity();

        adView = (AdView) rootView.findViewById(R.id.adFaq);

        final AdRequest.Builder builder = new AdRequest.Builder();

        // These two device IDs are registered as test devices, and the ads library serves test ads
        // to them instead of live ones.
        builder.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");
        builder.addTestDevice("71DF67F0BD49AE2BB02E1D9B56042A61");

        final AdRequest adRequest = builder.build();

        // Starts the ad request; the banner fills in once a response arrives.
        adView.loadAd(adRequest);

        final RecyclerView rvPerguntas = (RecyclerView) rootView.findViewById(R.id.rvFaq);
        // setHasFixedSize tells the RecyclerView that adapter changes do not alter its own size.
        rvPerguntas.setHasFixedSize(true);
        rvPerguntas.setLayoutManager(new LinearLayoutManager(activity));

        // Built on the UI thread from resources, with no network access.
        final ArrayList<Category> items = loadFaqs();
        rvPerguntas.setAdapter(new PerguntasAdapter(activity, items));

        return rootView;
    }

    @Override
    public void onDestroy() {
        // The null check covers onDestroy when no view was ever created.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        ListasIPTV.getInstance().trackScreen("Fragmento Ajuda");
    }

    /**
     * Pairs the two arrays by index; listaResposta must be at least as long as listaPerguntas or
     * the loop throws. The answer text is stored in the img field.
     */
    private ArrayList<Category> loadFaqs() {
        final String[] listaPerguntas = getResources().getStringArray(R.array.listaPerguntas);
        final String[] listaResposta  = getResources().getStringArray(R.array.listaResposta);

        final ArrayList<Category> perguntas = new ArrayList<>();

        // The number of questions sets the loop count, so any extra answers are ignored.
        for (int i = 0; i < listaPerguntas.length; i++) {
            Category objeto = new Category();
            objeto.setTitle(listaPerguntas[i]);
            objeto.setImg(listaResposta[i]);

            perguntas.add(objeto);
        }

        return perguntas;
    }
}
