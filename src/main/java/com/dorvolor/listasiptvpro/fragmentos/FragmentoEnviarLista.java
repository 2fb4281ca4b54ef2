/*
 * Lets the user submit a list by name, URL and category, with a banner ad shown alongside the
 * form. Pressing the button runs enviarLista, which checks name, URL and category in that order
 * and stops at the first failure, marking that field's layout with an error and focusing it. When
 * all three pass and a network is available, the submission is recorded as an analytics event, a
 * confirmation toast is shown and the fields are cleared. The ad view is loaded in
 * onActivityCreated and is then paused, resumed and destroyed along with the fragment.
 */
package com.dorvolor.listasiptvpro.fragmentos;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;

import com.dorvolor.listasiptvpro.ListasIPTV;
import com.dorvolor.listasiptvpro.R;
import com.dorvolor.listasiptvpro.classes.AppUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class FragmentoEnviarLista extends Fragment {
    private Button botaoEnviar;
    private Activity atividade;
    private TextInputLayout layoutNome;
    private TextInputEditText campoNome;
    private TextInputLayout layoutUrl;
    private TextInputEditText campoUrl;
    private TextInputLayout layoutCategoria;
    private TextInputEditText campoCategoria;
    private AdView adView;
    private View raiz;
    private AppCompatTextView mensagemErro;

    private void focarCampo(View view) {
        // Only when the view actually takes focus is the window told to keep the soft keyboard
        // visible.
        if (view.requestFocus()) {
            this.atividade.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    private boolean validarNome() {
        // Because the text is trimmed first, a name made only of spaces counts as blank.
        if (this.campoNome.getText().toString().trim().isEmpty()) {
            this.layoutNome.setError(getString(R.string.erro_em_branco));
            focarCampo(this.layoutNome);
            return false;
        }
        // Clears any message left over from an earlier failed attempt.
        this.layoutNome.setErrorEnabled(false);
        return true;
    }

    private static boolean urlValida(String url) {
        // matches() requires the whole string to fit Patterns.WEB_URL, so a URL followed by a
        // space and more text fails.
        return !TextUtils.isEmpty(url) && Patterns.WEB_URL.matcher(url).matches();
    }

    private boolean validarCategoria() {
        if (this.campoCategoria.getText().toString().trim().isEmpty()) {
            layoutCategoria.setError(getString(R.string.erro_em_branco));
            focarCampo(this.layoutCategoria);
            return false;
        }
        layoutCategoria.setErrorEnabled(false);
        return true;
    }

    private boolean validarUrl() {
        // Trimmed before checking, so leading or trailing spaces alone do not cause a rejection.
        String url = campoUrl.getText().toString().trim();
        if (!url.isEmpty() && urlValida(url)) {
            layoutUrl.setErrorEnabled(false);
            return true;
        }
        layoutUrl.setError(getString(R.string.url_invalida));
        focarCampo(layoutUrl);
        return false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.atividade = getActivity();
        mensagemErro = raiz.findViewById(R.id.mensagemErro);
        botaoEnviar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Read the current field contents; setText("") replaces the fields' Editable instances
                enviarLista(campoUrl.getText().toString(), campoCategoria.getText().toString(), campoNome.getText().toString());
            }
        });
        AdRequest.Builder builder = new AdRequest.Builder();
        builder.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");
        builder.addTestDevice("71DF67F0BD49AE2BB02E1D9B56042A61");
        adView.loadAd(builder.build());
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                // A failed ad frees its layout space instead of leaving a blank gap.
                adView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * The arguments feed only the tracked event, while the three validators read the fields
     * directly, so both must refer to the same text.
     */
    public void enviarLista(final String url, final String categoria, final String nome) {
        // Only the first failing field gets an error and focus. Later fields are not checked, so
        // errors left on them from earlier attempts stay until they are validated again.
        if (!validarNome()) {
            return;
        }
        if (!validarUrl()) {
            return;
        }
        if (!validarCategoria()) {
            return;
        }
        if (AppUtils.isNetworkAvailable(atividade)) {
            // A failure while tracking is reported through trackException and does not stop the
            // toast or the clearing of the fields.
            try {
                ListasIPTV.getInstance().trackEvent("ação", "enviar lista", nome + "\n" + url + "\n" + categoria);
            } catch (Exception e) {
                ListasIPTV.getInstance().trackException(e);
            }
            AppUtils.showToast(atividade, R.string.lista_enviada);
            // The fields are cleared only after a submission is sent; without a network they keep
            // their text, so the user can try again.
            campoNome.setText("");
            campoUrl.setText("");
            campoCategoria.setText("");
        } else {
            AppUtils.showToast(atividade, R.string.erro_internet);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_enviar, menu);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        raiz = inflater.inflate(R.layout.fragmento_enviar_lista, container, false);
        setHasOptionsMenu(true);
        layoutNome = (TextInputLayout) raiz.findViewById(R.id.inputLayoutNome);
        campoNome = (TextInputEditText) raiz.findViewById(R.id.editNomeLista);
        layoutUrl = (TextInputLayout) raiz.findViewById(R.id.inputLayoutURL);
        campoUrl = (TextInputEditText) raiz.findViewById(R.id.editUrl);
        layoutCategoria = (TextInputLayout) raiz.findViewById(R.id.inputLayoutCategoria);
        campoCategoria = (TextInputEditText) raiz.findViewById(R.id.editCategoria);
        botaoEnviar = (Button) raiz.findViewById(R.id.btnEnviaLista);
        adView = (AdView) raiz.findViewById(R.id.adView);
        return raiz;
    }

    @Override
    public void onDestroy() {
        // The null check covers a fragment whose view was never created, in which case adView was
        // never assigned.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Opens the feedback email and still passes the item on to the superclass.
        if (item.getItemId() == R.id.enviar_por_email) {
            AppUtils.sendFeedbackEmail(getActivity());
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        if (adView != null) {
            // The ad is paused before the superclass pause and resumed after the superclass
            // resume, so it runs only while the fragment is active.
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
        ListasIPTV.getInstance().trackScreen("Enviar Lista - Fragmento");
    }
}
