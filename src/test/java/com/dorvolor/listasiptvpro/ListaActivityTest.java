/*
 * Tests ListaActivity, the detail screen opened by tapping a row of the main list. detalhes(3)
 * opens Beta and detalhes(0) opens Delta, in the default date order. resolver and installPackage
 * set up Robolectric's package manager so that share, player and store intents have an app to
 * resolve to. The tests check the fields shown, share, copy, report and download, and what tapping
 * a player does. When the player is installed, the tap launches it. Otherwise it opens its store
 * page.
 */
package com.dorvolor.listasiptvpro;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dorvolor.listasiptvpro.atividades.ListaActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ListaActivityTest extends AppTeste {

    /** Lets some app answer the intent, as one installed on a phone would. */
    private static void resolver(Intent intent, String pacote) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = pacote;
        // Any activity name works here; only the package matters for the checks on the started
        // intent.
        info.activityInfo.name = pacote + ".Inicio";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    /**
     * Taps every row of rvPlayers whose player name matches.
     */
    private static void tocarPlayer(ListaActivity tela, String nome) {
        RecyclerView players = tela.findViewById(R.id.rvPlayers);
        for (int i = 0; i < players.getChildCount(); i++) {
            if (texto(players.getChildAt(i), R.id.txtPlayer).equals(nome)) {
                players.getChildAt(i).performClick();
            }
        }
    }

    @Test
    public void mostraOsCamposDaLista() {
        abrirMain();
        View beta = detalhes(3).getWindow().getDecorView();
        assertEquals("Beta", texto(beta, R.id.txtCriadorLista));
        assertEquals("https://listas.example/beta.m3u8", texto(beta, R.id.txtListaURL));
        assertEquals("Atualizada em 01/02/2018", texto(beta, R.id.txtListaData));
        assertEquals("50 itens", texto(beta, R.id.txtListaItens));
        assertEquals("Filmes", texto(beta, R.id.txtListaCategoria));
        assertEquals("Arquivo M3U8", texto(beta, R.id.txtListaFormato));
        // The raw language extra pt/en/ becomes one word per code, each followed by a space, which
        // leaves a trailing space.
        assertEquals("português inglês ", texto(beta, R.id.txtListaIdioma));
        assertEquals("Em HD", texto(beta, R.id.txtInformacoes));
        assertEquals(View.VISIBLE, beta.findViewById(R.id.txtInformacoes).getVisibility());
        assertEquals("VLC", texto(beta, R.id.txtListaPlayer));
        assertEquals(View.VISIBLE, beta.findViewById(R.id.txtListaPlayer).getVisibility());

        View delta = detalhes(0).getWindow().getDecorView();
        // Delta was updated on the current day, so its date reads as today instead of a date.
        assertEquals("Atualizada hoje", texto(delta, R.id.txtListaData));
        // Delta has no information text and no player, so both views are hidden.
        assertEquals(View.GONE, delta.findViewById(R.id.txtInformacoes).getVisibility());
        assertEquals(View.GONE, delta.findViewById(R.id.txtListaPlayer).getVisibility());
    }

    @Test
    public void compartilharAbreOSeletorComOTexto() {
        // Registers an app for plain-text ACTION_SEND so the share intent has a target.
        resolver(new Intent(Intent.ACTION_SEND).setType("text/plain"), "app.mensagens");
        abrirMain();
        ListaActivity tela = detalhes(3);
        tela.findViewById(R.id.imgListaCompartilhar).performClick();

        Intent seletor = shadowOf(tela).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, seletor.getAction());
        Intent envio = seletor.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text combines the creator name and the list URL.
        assertEquals("Lista IPTV de Beta: https://listas.example/beta.m3u8", envio.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void copiarReportarEBaixar() {
        // With write permission already granted, the download goes straight to DownloadManager and
        // no permission dialog is shown.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        abrirMain();
        ListaActivity tela = detalhes(3);

        tela.findViewById(R.id.imgListaCopiar).performClick();
        assertEquals("https://listas.example/beta.m3u8", copiado(tela));
        assertEquals(tela.getString(R.string.copiada), ShadowToast.getTextOfLatestToast());

        tela.findViewById(R.id.imgListaReportar).performClick();
        Dialog folha = ShadowDialog.getLatestDialog();
        folha.findViewById(R.id.acao_reportar).performClick();
        assertTrue(rastreado("&ea=reportar lista", "beta.m3u8"));
        // Choosing report in the sheet also dismisses it.
        assertFalse(folha.isShowing());

        tela.findViewById(R.id.imgBaixarLista).performClick();
        // The saved name is the creator, then _appListasIPTV, then the list's format extension.
        assertEquals(naPastaListas("Beta_appListasIPTV.m3u8"), shadowOf(baixado(tela)).getDestination());
    }

    @Test
    public void playerInstaladoAbreENaoInstaladoLevaALoja() {
        PackageInfo vlc = new PackageInfo();
        vlc.packageName = "org.videolan.vlc";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(vlc);
        // Makes VLC's launcher intent resolvable, as if the app were installed.
        resolver(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("org.videolan.vlc"), "org.videolan.vlc");
        String loja = "https://play.google.com/store/apps/details?id=org.evolutionapps.newIPTV";
        resolver(new Intent(Intent.ACTION_VIEW, Uri.parse(loja)), "app.loja");
        abrirMain();
        ListaActivity tela = detalhes(3);

        tocarPlayer(tela, "VLC");
        assertEquals("org.videolan.vlc", shadowOf(tela).getNextStartedActivity().getComponent().getPackageName());
        // Opening a player also puts the list URL on the clipboard.
        assertEquals("https://listas.example/beta.m3u8", copiado(tela));

        tocarPlayer(tela, "New IPTV");
        // New IPTV is not installed, so the tap opens its store page and shows the
        // player_recomendado_baixar toast.
        assertEquals(loja, shadowOf(tela).getNextStartedActivity().getDataString());
        assertEquals(tela.getString(R.string.player_recomendado_baixar), ShadowToast.getTextOfLatestToast());
    }
}
