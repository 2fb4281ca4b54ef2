/*
 * Shows a settings screen with four switches backed by AppPreferences and five rows that open
 * links, sharing, a rating dialog or a feedback email. onCreateView captures the activity, its
 * launching intent and the preferences object. onActivityCreated then copies the stored values
 * into the switches and registers this fragment as the listener for both switches and rows. Switch
 * changes are written straight to preferences, and two of them also restart the activity.
 */
package com.dorvolor.listasiptvpro.fragmentos;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.dorvolor.listasiptvpro.ListasIPTV;
import com.dorvolor.listasiptvpro.R;
import com.dorvolor.listasiptvpro.classes.AppPreferences;
import com.dorvolor.listasiptvpro.classes.AppUtils;

public class FragmentoConfigs extends Fragment implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {
    private Activity atividade;
    private Intent intentAtual;
    private View rootView;
    private AppPreferences preferencias;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        SwitchCompat modoEscuro = rootView.findViewById(R.id.switch_escuro);
        // The stored value is applied before the listener is attached, so filling in the switch
        // does not fire onCheckedChanged and cause a write or a restart; the other three switches
        // keep the same order.
        modoEscuro.setChecked(preferencias.isDarkMode());
        modoEscuro.setOnCheckedChangeListener(this);

        SwitchCompat notificacoes = rootView.findViewById(R.id.switch_notificacoes);
        notificacoes.setChecked(preferencias.isNotifications());
        notificacoes.setOnCheckedChangeListener(this);

        SwitchCompat avisoSair = rootView.findViewById(R.id.switch_previnir);
        avisoSair.setChecked(preferencias.isPreventClose());
        avisoSair.setOnCheckedChangeListener(this);

        SwitchCompat abrirDrawer = rootView.findViewById(R.id.switch_drawer);
        abrirDrawer.setChecked(preferencias.isOpenDrawer());
        abrirDrawer.setOnCheckedChangeListener(this);

        LinearLayout desenvolvedor = rootView.findViewById(R.id.ll_desenvolvedor);
        LinearLayout compartilhar = rootView.findViewById(R.id.ll_compartilhar);
        LinearLayout facebook = rootView.findViewById(R.id.ll_facebook);
        LinearLayout avalie = rootView.findViewById(R.id.ll_avalie);
        LinearLayout contato = rootView.findViewById(R.id.ll_contato);

        desenvolvedor.setOnClickListener(this);
        compartilhar.setOnClickListener(this);
        facebook.setOnClickListener(this);
        avalie.setOnClickListener(this);
        contato.setOnClickListener(this);

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Dispatches on the switch's view ID; any ID not listed here is ignored.
        switch (buttonView.getId()) {
            case R.id.switch_drawer:
                // The drawer and prevent-close settings are only saved, with no restart.
                preferencias.setOpenDrawer(isChecked);
                break;
            case R.id.switch_escuro:
                preferencias.setDarkMode(isChecked);
                // Finishes the current activity and relaunches it with the intent it was started
                // with, so a fresh instance reads the new setting; the notifications case below
                // does the same.
                atividade.finish();
                atividade.startActivity(intentAtual);
                break;
            case R.id.switch_notificacoes:
                preferencias.setNotifications(isChecked);
                atividade.finish();
                atividade.startActivity(intentAtual);
                break;
            case R.id.switch_previnir:
                preferencias.setPreventClose(isChecked);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Each row is matched by its view ID; a click from any other view does nothing.
        switch (v.getId()) {
            case R.id.ll_desenvolvedor:
                AppUtils.openLink(atividade, "https://play.google.com/store/search?q=pub%3A%20Example%20Developer&c=apps");
                break;
            case R.id.ll_compartilhar:
                AppUtils.shareApp(atividade);
                break;
            case R.id.ll_facebook:
                AppUtils.openLink(atividade, "https://www.facebook.com/exampleapp");
                break;
            case R.id.ll_avalie:
                AppUtils.showRatingDialog(atividade, null);
                break;
            case R.id.ll_contato:
                AppUtils.sendFeedbackEmail(atividade);
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.fragmento_configs, container, false);
        atividade = getActivity();
        assert atividade != null;
        // Stored here so onCheckedChanged can relaunch the activity the same way it was first
        // started.
        this.intentAtual = atividade.getIntent();
        preferencias = new AppPreferences(atividade);
        return this.rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        ListasIPTV.getInstance().trackScreen("Fragmento Configs");

    }
}
