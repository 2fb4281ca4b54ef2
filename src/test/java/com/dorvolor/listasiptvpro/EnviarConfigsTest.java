/*
 * Tests the send-a-list form and the settings screen, both reached through the drawer. preencher
 * fills name, URL and category and taps send. The tests then read the field errors, the toast and
 * the hits logged under the Tracker tag. On the settings screen, each switch click is checked
 * against AppPreferences. Switches that restart the app must leave MainActivity finishing.
 */
package com.dorvolor.listasiptvpro;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.design.widget.TextInputLayout;
import android.util.TypedValue;
import android.widget.EditText;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dorvolor.listasiptvpro.atividades.MainActivity;
import com.dorvolor.listasiptvpro.classes.AppPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class EnviarConfigsTest extends AppTeste {

    /**
     * Reads the same preferences the app writes, so each switch click can be checked right after
     * it.
     */
    private final AppPreferences preferencias = new AppPreferences(RuntimeEnvironment.getApplication());

    private void preencher(String nome, String url, String categoria) {
        ((EditText) main.findViewById(R.id.editNomeLista)).setText(nome);
        ((EditText) main.findViewById(R.id.editUrl)).setText(url);
        ((EditText) main.findViewById(R.id.editCategoria)).setText(categoria);
        main.findViewById(R.id.btnEnviaLista).performClick();
    }

    private CharSequence erro(int campo) {
        return ((TextInputLayout) main.findViewById(campo)).getError();
    }

    private void enviarLista() {
        abrirMain();
        tela(R.id.nav_enviar);
    }

    private void configuracoes() {
        // Clears the first-time flag before launching, so this launch is not treated as the first
        // one.
        preferencias.clearFirstTime();
        abrirMain();
        tela(R.id.nav_configs);
    }

    @Test
    public void enviarRastreiaAvisaELimpa() {
        enviarLista();
        preencher("Minha lista", "https://listas.example/minha.m3u", "Filmes");

        // &ea and &el are the event action and label fields of a Google Analytics hit; the label
        // joins name, URL and category with newlines.
        assertTrue(rastreado("&ea=enviar lista", "&el=Minha lista\nhttps://listas.example/minha.m3u\nFilmes"));
        assertEquals(main.getString(R.string.lista_enviada), ShadowToast.getTextOfLatestToast());
        // After a successful send, the name and URL fields are emptied.
        assertEquals("", texto(main.getWindow().getDecorView(), R.id.editNomeLista));
        assertEquals("", texto(main.getWindow().getDecorView(), R.id.editUrl));
    }

    @Test
    public void validaNomeDepoisUrlESemRedeAvisa() {
        enviarLista();
        // A name made only of a space counts as blank. The URL error stays null, so the check
        // stops at the name.
        preencher(" ", "", "");
        assertEquals(main.getString(R.string.erro_em_branco), erro(R.id.inputLayoutNome));
        assertNull(erro(R.id.inputLayoutURL));

        // With a valid name, the URL is checked next, and the category is left without an error
        // even when empty.
        preencher("Minha lista", "não é url", "");
        assertNull(erro(R.id.inputLayoutNome));
        assertEquals(main.getString(R.string.url_invalida), erro(R.id.inputLayoutURL));
        assertNull(erro(R.id.inputLayoutCategoria));

        // With no active network info the app treats the device as offline. The form is not sent
        // and the typed name stays in its field.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        preencher("Minha lista", "https://listas.example/minha.m3u", "Filmes");
        assertEquals(main.getString(R.string.erro_internet), ShadowToast.getTextOfLatestToast());
        assertEquals("Minha lista", texto(main.getWindow().getDecorView(), R.id.editNomeLista));
        assertFalse(rastreado("&ea=enviar lista"));
    }

    @Test
    public void chavesSalvamAsPreferencias() {
        configuracoes();
        // One click on each switch turns the drawer option on and the close-prevention option off.
        main.findViewById(R.id.switch_drawer).performClick();
        main.findViewById(R.id.switch_previnir).performClick();
        assertTrue(preferencias.isOpenDrawer());
        assertFalse(preferencias.isPreventClose());

        // Turning notifications off also finishes MainActivity.
        main.findViewById(R.id.switch_notificacoes).performClick();
        assertFalse(preferencias.isNotifications());
        assertTrue(main.isFinishing());
    }

    @Test
    public void modoEscuroReiniciaNoTemaEscuro() {
        configuracoes();
        main.findViewById(R.id.switch_escuro).performClick();
        assertTrue(preferencias.isDarkMode());
        assertTrue(main.isFinishing());

        // The restart intent is opened as a fresh MainActivity to check which theme it applies.
        Intent reinicio = shadowOf(main).getNextStartedActivity();
        MainActivity escura = Robolectric.buildActivity(MainActivity.class, reinicio).setup().get();
        TypedValue claro = new TypedValue();
        escura.getTheme().resolveAttribute(R.attr.isLightTheme, claro, true);
        // isLightTheme resolving to 0 means the dark theme is in use.
        assertEquals(0, claro.data);
    }

    @Test
    public void semPrevinirFecharVoltarSai() {
        configuracoes();
        // With close prevention switched off, a single back press finishes the activity.
        main.findViewById(R.id.switch_previnir).performClick();
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void avalieMostraODialogo() {
        configuracoes();
        main.findViewById(R.id.ll_avalie).performClick();
        MaterialDialog dialogo = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.como_estamos), dialogo.getTitleView().getText().toString());
        assertTrue(dialogo.isShowing());
    }
}
