package com.dorvolor.listasiptvpro;

import android.app.DownloadManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dorvolor.listasiptvpro.atividades.ListaActivity;
import com.dorvolor.listasiptvpro.atividades.MainActivity;
import com.dorvolor.listasiptvpro.classes.AnalyticsTrackers;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import servidor.ServidorListas;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: the lists-host stand-in serving src/test/resources/servidor, AsyncTasks run
 * as soon as they are started, a screen tall enough to lay out every row, and the trackers set back
 * after each test (Robolectric keeps static fields, and initialize runs once per Application).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public abstract class AppTeste {

    /**
     * Set by abrirMain. Stays null until then, and tela, lista and linha all read it.
     */
    protected MainActivity main;

    @Before
    public void servidor() {
        // Runs before every test. A test that calls servir later replaces the folder only for
        // fetches made after that call.
        servir("servidor");
        // The background part of each AsyncTask runs inline on the thread that starts it. Its
        // result arrives once the main looper idles.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void trackers() throws Exception {
        // Reached by its private name. If the field is renamed, this throws NoSuchFieldException
        // after every test.
        Field instance = AnalyticsTrackers.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    protected static void servir(String pasta) {
        // The path is relative to the working directory, so tests must be run from the module
        // root.
        ServidorListas.instalar(new File("src/test/resources/" + pasta));
    }

    protected static void ocioso() {
        // Runs only the tasks that are due now; delayed tasks keep waiting.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected MainActivity abrirMain() {
        // Each call builds a new activity, taken through create, start and resume, and replaces
        // main.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ocioso();
        return main;
    }

    /** Picks a drawer entry as a tap on it would. */
    protected void tela(int id) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(id, 0);
        // The drawer selection posts work, so it only shows once the looper idles.
        ocioso();
    }

    protected RecyclerView lista() {
        return main.findViewById(R.id.rvLista);
    }

    protected static String texto(View raiz, int id) {
        return ((TextView) raiz.findViewById(id)).getText().toString();
    }

    /** The text of one view in each row shown. */
    protected List<String> colunas(RecyclerView lista, int id) {
        // A 0 spec is UNSPECIFIED. The layout at 1200 × 6000 px then binds every row, not just
        // those that fit the screen.
        lista.measure(0, 0);
        lista.layout(0, 0, 1200, 6000);
        List<String> textos = new ArrayList<>();
        for (int i = 0; i < lista.getChildCount(); i++) {
            textos.add(texto(lista.getChildAt(i), id));
        }
        return textos;
    }

    protected List<String> criadores() {
        return colunas(lista(), R.id.txtCriador);
    }

    protected View linha(int posicao) {
        // Lays the list out first; before layout, getChildAt can return null.
        colunas(lista(), R.id.txtCriador);
        return lista().getChildAt(posicao);
    }

    /** Taps a row of the shown list and opens the screen it starts. */
    protected ListaActivity detalhes(int posicao) {
        linha(posicao).performClick();
        // This is null if the click started nothing.
        Intent intent = shadowOf(main).getNextStartedActivity();
        ListaActivity lista = Robolectric.buildActivity(ListaActivity.class, intent).setup().get();
        ocioso();
        return lista;
    }

    protected static String copiado(Context context) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // getPrimaryClip returns null when nothing has been copied, and this then throws.
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }

    /** The one download that the screen asked DownloadManager for. */
    protected static DownloadManager.Request baixado(Context context) {
        DownloadManager downloads = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // Exactly one request is allowed; a second enqueue fails the test here.
        assertEquals(1, shadowOf(downloads).getRequestCount());
        return shadowOf(downloads).getRequest(0);
    }

    /** Where a download of the given file should land: the Listas IPTV folder of the shared storage. */
    protected static Uri naPastaListas(String arquivo) {
        // For example, "Beta_appListasIPTV.m3u8" lands at <external storage>/Listas
        // IPTV/Beta_appListasIPTV.m3u8.
        return Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "Listas IPTV/" + arquivo));
    }

    /** Whether the stand-in tracker logged a hit holding every piece given. */
    protected static boolean rastreado(String... partes) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Tracker")) {
            boolean todas = true;
            for (String parte : partes) {
                // Every piece must appear in the same log message; pieces spread over different
                // hits do not match. With no log under the Tracker tag, the answer is false.
                todas &= item.msg.contains(parte);
            }
            if (todas) {
                return true;
            }
        }
        return false;
    }
}
