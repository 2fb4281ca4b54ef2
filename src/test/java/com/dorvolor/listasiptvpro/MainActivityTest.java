/*
 * Robolectric tests that drive the main activity through helpers inherited from AppTeste. One test
 * walks every drawer entry and checks the toolbar title and the fragment in the content container.
 * Another presses back three times: it closes the drawer, then shows an exit toast, then finishes.
 * The others check when the drawer opens at launch, that a progress dialog for an ad shows on a
 * later screen change and closes once the looper idles, and that a category pick is logged by the
 * Tracker stub.
 */
package com.dorvolor.listasiptvpro;

import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dorvolor.listasiptvpro.classes.AppPreferences;
import com.dorvolor.listasiptvpro.fragmentos.FragmentoAvisos;
import com.dorvolor.listasiptvpro.fragmentos.FragmentoConfigs;
import com.dorvolor.listasiptvpro.fragmentos.FragmentoEnviarLista;
import com.dorvolor.listasiptvpro.fragmentos.FragmentoLista;
import com.dorvolor.listasiptvpro.fragmentos.FragmentoPerguntas;
import com.dorvolor.listasiptvpro.fragmentos.FragmentoTodas;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTeste {

    /**
     * Gives the fragment now held by the R.id.conteudo container, or null if there is none.
     */
    private Fragment conteudo() {
        return main.getSupportFragmentManager().findFragmentById(R.id.conteudo);
    }

    /** Whether the drawer is open once it has settled (it settles as it is drawn). */
    private boolean drawerAberto() {
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // Idling the main looper for one second lets the drawer's open or close animation run its
        // posted frames.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // computeScroll lets DrawerLayout's drag helper settle the drawer at its end position
        // before the open state is read.
        drawer.computeScroll();
        ocioso();
        return drawer.isDrawerOpen(GravityCompat.START);
    }

    @Test
    public void cadaEntradaDoDrawerAbreASuaTela() {
        abrirMain();
        // Right after launch, before any entry is picked, the content already holds
        // FragmentoTodas.
        assertTrue(conteudo() instanceof FragmentoTodas);

        // Each row holds a menu id, the string id of the expected toolbar title, and then either a
        // category string or a fragment class. For example, R.id.filmes must show the title
        // lista_filmes and a FragmentoLista whose categoria is "filmes".
        Object[][] entradas = {
                {R.id.filmes, R.string.lista_filmes, "filmes"}, {R.id.series, R.string.lista_series, "series"},
                {R.id.novelas, R.string.lista_novelas, "novelas"}, {R.id.esportes, R.string.lista_esportes, "esportes"},
                {R.id.animes, R.string.lista_animes, "animes"}, {R.id.canais, R.string.lista_canais, "canais"},
                {R.id.radios, R.string.lista_radios, "radios"}, {R.id.religiao, R.string.lista_religiosas, "religiao"},
                {R.id.nav_todas, R.string.todas_listas, FragmentoTodas.class},
                {R.id.nav_avisos, R.string.avisos, FragmentoAvisos.class},
                {R.id.nav_perguntas, R.string.perguntas, FragmentoPerguntas.class},
                {R.id.nav_enviar, R.string.enviar_lista, FragmentoEnviarLista.class},
                {R.id.nav_configs, R.string.configuracoes, FragmentoConfigs.class}};
        for (Object[] entrada : entradas) {
            tela((Integer) entrada[0]);
            assertEquals(main.getString((Integer) entrada[1]), texto(main.getWindow().getDecorView(), R.id.tituloToolbar));
            // A string marks a category list screen, where only categoria is compared. A class
            // marks any other screen, whose exact class must match.
            if (entrada[2] instanceof String) {
                assertEquals(entrada[2], ((FragmentoLista) conteudo()).categoria);
            } else {
                assertEquals(entrada[2], conteudo().getClass());
            }
        }
    }

    @Test
    public void voltarFechaODrawerDepoisAvisaDepoisSai() {
        abrirMain();
        // On the first launch the drawer starts open, and the back presses below depend on that.
        assertTrue(drawerAberto());

        // While the drawer is open, back only closes it.
        main.onBackPressed();
        assertFalse(drawerAberto());
        assertFalse(main.isFinishing());

        // With the drawer closed, the first back shows the sair_do_app toast and the activity
        // keeps running.
        main.onBackPressed();
        assertEquals(main.getString(R.string.sair_do_app), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());

        // Only the next back, coming after the toast, finishes the activity.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void drawerAbreNaPrimeiraVezENaConfiguracao() {
        abrirMain();
        assertTrue(drawerAberto());
        // A second launch with no preference set leaves the drawer closed, so the first-launch
        // state outlives the activity.
        abrirMain();
        assertFalse(drawerAberto());

        // Setting the openDrawer preference makes the next launch open the drawer again.
        new AppPreferences(RuntimeEnvironment.getApplication()).setOpenDrawer(true);
        abrirMain();
        assertTrue(drawerAberto());
    }

    @Test
    public void quartaTrocaDeTelaPedeAnuncioComProgresso() {
        abrirMain();
        tela(R.id.filmes);
        tela(R.id.series);
        // The two entries picked so far have not shown any dialog.
        assertEquals(null, ShadowDialog.getLatestDialog());

        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_avisos, 0);
        // Choosing the next entry through the menu shows a MaterialDialog whose text is
        // carregando_ads.
        MaterialDialog progresso = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.carregando_ads), progresso.getContentView().getText().toString());
        assertTrue(progresso.isShowing());
        // After the posted work has run, the progress dialog is no longer showing.
        ocioso();
        assertFalse(progresso.isShowing());
    }

    @Test
    public void eventoChegaAoTracker() {
        abrirMain();
        tela(R.id.filmes);
        // The stub Tracker logs each hit as its key=value pairs. So this expects an event hit with
        // category "categoria" and label "selecionada: filmes", plus a screen view tagged with the
        // screen name "Fragmento Listas".
        assertTrue(rastreado("&ec=categoria", "&el=selecionada: filmes"));
        assertTrue(rastreado("&t=screenview", "&cd=Fragmento Listas"));
    }
}
