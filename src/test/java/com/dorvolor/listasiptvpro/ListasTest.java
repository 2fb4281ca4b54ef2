/*
 * Tests the main list screen. MainActivity loads the lists from the files served by
 * ServidorListas. The tests cover the sort dialog and the saved sort order, the search box and
 * category screens. They also cover the row texts and the intent extras passed to ListaActivity.
 * Finally they cover copy, report and download from a row, including a refresh that returns bad
 * JSON. The search filters off the main thread, so esperar polls the rows until they match.
 */
package com.dorvolor.listasiptvpro;

import android.Manifest;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dorvolor.listasiptvpro.atividades.ListaActivity;
import com.dorvolor.listasiptvpro.classes.AppPreferences;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;
import java.util.function.BooleanSupplier;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ListasTest extends AppTeste {

    /**
     * The default order of todas, newest update first: Delta today, Gama yesterday, then
     * 15/08/2018, 01/02/2018 and 25/12/2017.
     */
    private static final List<String> POR_DATA = asList("Delta", "Gama", "Omega", "Beta", "Alfa");

    /**
     * Opens the sort menu, picks entry ordem in the single-choice dialog and confirms it with the
     * positive button.
     */
    private void ordenar(int ordem) {
        shadowOf(main).clickMenuItem(R.id.ordenar_todas);
        MaterialDialog dialogo = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialogo.setSelectedIndex(ordem);
        dialogo.getActionButton(DialogAction.POSITIVE).performClick();
        ocioso();
    }

    private MenuItem itemBusca() {
        return ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.pesquisarTodas);
    }

    private SearchView busca() {
        return (SearchView) itemBusca().getActionView();
    }

    /** The list filters on a thread of its own: waits for what it should show. */
    private void pesquisar(String texto, List<String> esperado) throws InterruptedException {
        busca().setQuery(texto, false);
        esperar(esperado);
    }

    /**
     * Polls at most 300 times with 10 ms sleeps, so roughly three seconds, then asserts anyway so
     * a mismatch fails with both lists shown.
     */
    private void esperar(List<String> esperado) throws InterruptedException {
        BooleanSupplier pronto = () -> criadores().equals(esperado);
        for (int i = 0; i < 300 && !pronto.getAsBoolean(); i++) {
            Thread.sleep(10);
            ocioso();
        }
        assertEquals(esperado, criadores());
    }

    @Test
    public void todasMostraAsListasNaOrdemSalva() {
        abrirMain();
        assertEquals(POR_DATA, criadores());

        // The saved order is applied only on the next launch, which is why MainActivity is opened
        // again.
        new AppPreferences(RuntimeEnvironment.getApplication()).setAllOrder(2);
        abrirMain();
        assertEquals(asList("Alfa", "Gama", "Omega", "Beta", "Delta"), criadores());
    }

    @Test
    public void cadaOrdemDoDialogoReordena() {
        abrirMain();
        ordenar(0);
        // Order 0 sorts by creator name, order 1 gives the date order and order 3 is order 2
        // reversed.
        assertEquals(asList("Alfa", "Beta", "Delta", "Gama", "Omega"), criadores());
        ordenar(1);
        assertEquals(POR_DATA, criadores());
        ordenar(2);
        assertEquals(asList("Alfa", "Gama", "Omega", "Beta", "Delta"), criadores());
        ordenar(3);
        assertEquals(asList("Delta", "Beta", "Omega", "Gama", "Alfa"), criadores());
        // The last choice made in the dialog is saved.
        assertEquals(3, new AppPreferences(main).getAllOrder());
    }

    @Test
    public void pesquisaPorUrlCriadorECategoria() throws InterruptedException {
        abrirMain();
        // WPL finds Gama through its format, alfa finds Alfa regardless of case, and rádios finds
        // Delta through its category.
        pesquisar("WPL", asList("Gama"));
        pesquisar("alfa", asList("Alfa"));
        pesquisar("rádios", asList("Delta"));
        pesquisar("", POR_DATA);
    }

    @Test
    public void pesquisaEnviadaFicaNaTelaDepoisDeFecharABusca() throws InterruptedException {
        abrirMain();
        itemBusca().expandActionView();
        // Submitting the query collapses the search view to its icon, yet the filtered rows stay
        // on screen.
        busca().setQuery("alfa", true);
        esperar(asList("Alfa"));
        assertTrue(busca().isIconified());
    }

    /** A tap on a row that the search has changed but not yet laid out again opens nothing. */
    @Test
    public void tocarNaLinhaAntesDeRefazerALista() {
        abrirMain();
        // The row view is taken before the search, so after the filter it is a stale view that
        // should open nothing when tapped.
        View beta = linha(3);
        busca().setQuery("alfa", false);
        beta.performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void linhaMostraHojeOntemEOFormato() {
        abrirMain();
        assertEquals(asList("Atualizada hoje", "Atualizada ontem", "Atualizada em 15/08/2018",
                "Atualizada em 01/02/2018", "Atualizada em 25/12/2017"), colunas(lista(), R.id.txtAtualizacao));
        assertEquals(asList("Arquivo XSPF", "Arquivo WPL", "Arquivo TXT", "Arquivo M3U8", "Arquivo M3U"),
                colunas(lista(), R.id.txtFormato));
        assertEquals("50 itens", texto(linha(3), R.id.txtItens));
    }

    @Test
    public void semDownloadMostraSemInternet() {
        servir("nenhum");
        abrirMain();
        assertEquals(View.VISIBLE, main.findViewById(R.id.sem_internet).getVisibility());
    }

    @Test
    public void jsonRuimAvisaEMantemAsLinhas() throws Exception {
        abrirMain();
        // The broken folder is served only for the refresh, after the first load has filled the
        // list.
        servir("servidor-ruim");
        // SwipeRefreshLayout keeps its listener in the private field mListener; calling it
        // directly starts the same refresh a swipe would.
        Field ouvinte = SwipeRefreshLayout.class.getDeclaredField("mListener");
        ouvinte.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) ouvinte.get(main.findViewById(R.id.srl_atualiar))).onRefresh();
        ocioso();

        assertEquals(main.getString(R.string.erro_json), ShadowToast.getTextOfLatestToast());
        // The failed refresh leaves the rows from the first load in place.
        assertEquals(POR_DATA, criadores());
    }

    @Test
    public void categoriaMostraSoAsSuasListasNaSuaOrdem() {
        // Even with todas set to order 0 (by name), the filmes screen lists Cine B before Cine A,
        // so category screens do not use that saved order.
        new AppPreferences(RuntimeEnvironment.getApplication()).setAllOrder(0);
        abrirMain();
        tela(R.id.filmes);
        assertEquals(asList("Cine B", "Cine A"), criadores());
    }

    @Test
    public void tocarNaLinhaAbreOsDetalhesComTodosOsExtras() {
        abrirMain();
        linha(3).performClick();

        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ListaActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Beta", intent.getStringExtra("criador"));
        assertEquals("https://listas.example/beta.m3u8", intent.getStringExtra("lista"));
        assertEquals("01/02/2018", intent.getStringExtra("data"));
        assertEquals("Filmes", intent.getStringExtra("categoria"));
        // The item count travels as an int extra, while the language travels in its raw form
        // pt/en/.
        assertEquals(50, intent.getIntExtra("itens", 0));
        assertEquals(".m3u8", intent.getStringExtra("formato"));
        assertEquals("pt/en/", intent.getStringExtra("idioma"));
        assertEquals("VLC", intent.getStringExtra("player"));
        assertEquals("Em HD", intent.getStringExtra("informacoes"));
    }

    @Test
    public void copiarPoeOLinkNaAreaDeTransferenciaEAbreAFolha() {
        abrirMain();
        linha(0).findViewById(R.id.imgCopiar).performClick();

        assertEquals("https://listas.example/delta.xspf", copiado(main));
        Dialog folha = ShadowDialog.getLatestDialog();
        assertTrue(folha instanceof BottomSheetDialog && folha.isShowing());
        // The tracked report holds the action and the list's file name.
        assertTrue(rastreado("&ea=copiar lista", "delta.xspf"));
    }

    @Test
    public void baixarComPermissaoEnfileiraComONomeDoCriadorEAvisaOFim() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        abrirMain();
        linha(3).findViewById(R.id.imgBaixar).performClick();

        DownloadManager.Request pedido = baixado(main);
        assertEquals("Beta", shadowOf(pedido).getTitle());
        assertEquals(naPastaListas("Beta_appListasIPTV.m3u8"), shadowOf(pedido).getDestination());
        assertEquals("https://listas.example/beta.m3u8", shadowOf(pedido).getUri().toString());

        // A completion broadcast for download id 0 must end in the download_falhou toast.
        main.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
        ocioso();
        assertEquals(main.getString(R.string.download_falhou), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Without a granted write permission, the tap shows a dialog explaining the permission, and
     * nothing is queued.
     */
    @Test
    public void baixarSemPermissaoPedePermissao() {
        abrirMain();
        linha(3).findViewById(R.id.imgBaixar).performClick();

        MaterialDialog dialogo = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.permissao_baixar_desc), dialogo.getContentView().getText().toString());
        DownloadManager downloads = (DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(0, shadowOf(downloads).getRequestCount());
    }

    @Test
    public void reportarRastreiaEFecha() {
        abrirMain();
        linha(1).findViewById(R.id.imgReportar).performClick();
        Dialog folha = ShadowDialog.getLatestDialog();
        folha.findViewById(R.id.acao_reportar).performClick();

        // Row 1 is Gama, so the report hit names gama.wpl.
        assertTrue(rastreado("&ea=reportar lista", "gama.wpl"));
        assertFalse(folha.isShowing());
    }
}
