package com.dorvolor.listasiptvpro;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dorvolor.listasiptvpro.atividades.MainActivity;
import com.dorvolor.listasiptvpro.atividades.TelaInicialActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import servidor.ServidorListas;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start of the app, with Robolectric as its host (mvn -B test -Dtest=Inicio): the lists-host
 * stand-in serves stubs/servidor, TelaInicialActivity starts as the launcher would, the ad
 * stand-in answers "no ad", and MainActivity opens on "todas". Once the lists have loaded it prints
 * the toolbar title and each row shown, and saves a picture of the screen to target/tela.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h760dp")
public class Inicio {

    @Test
    public void iniciar() throws Exception {
        // Installed before any activity starts, so the splash's very first fetch already gets
        // these files.
        ServidorListas.instalar(new File("stubs/servidor"));

        TelaInicialActivity splash = Robolectric.buildActivity(TelaInicialActivity.class).setup().get();
        // Runs what the splash posted to the main looper; the next screen is started only from
        // that work.
        shadowOf(Looper.getMainLooper()).idle();
        // This is null if the splash started nothing, and the print below then throws.
        Intent proxima = shadowOf(splash).getNextStartedActivity();
        System.out.println("Tela inicial: o anúncio falhou, abre " + proxima.getComponent().getShortClassName());

        // Built from the splash's own intent, so MainActivity gets whatever extras the splash put
        // there.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, proxima).setup().get();
        RecyclerView lista = main.findViewById(R.id.rvLista);
        // Polls for up to 500 × 10 ms = 5 s. The sleep gives the loading thread time to run, and
        // idle delivers its result. If the loop runs out, lista can still be null and the row loop
        // fails.
        for (int i = 0; i < 500 && (lista == null || lista.getAdapter() == null); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            lista = main.findViewById(R.id.rvLista);
        }

        // Na primeira vez o drawer abre; voltar o fecha, como faria quem usa o app.
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            System.out.println("Primeira vez: o menu lateral abriu; voltar o fecha.");
            main.onBackPressed();
        }
        View raiz = main.getWindow().getDecorView();
        // Forces a measure and layout at the window's current size, so the rows and the drawer
        // have their final bounds before time moves on.
        raiz.measure(View.MeasureSpec.makeMeasureSpec(raiz.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(raiz.getHeight(), View.MeasureSpec.EXACTLY));
        raiz.layout(0, 0, raiz.getWidth(), raiz.getHeight());
        // Moves the looper clock 20 × 100 ms = 2 s so that posted animations, such as the drawer
        // closing, run to their end.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }

        System.out.println("Título: " + ((TextView) main.findViewById(R.id.tituloToolbar)).getText());
        // Only rows that are laid out are children, so items below the window are not printed.
        for (int i = 0; i < lista.getChildCount(); i++) {
            View linha = lista.getChildAt(i);
            StringBuilder texto = new StringBuilder("Linha " + (i + 1) + ":");
            for (int id : new int[]{R.id.txtCriador, R.id.txtLista, R.id.txtAtualizacao,
                    R.id.txtCategoria, R.id.txtItens, R.id.txtFormato}) {
                texto.append(" | ").append(((TextView) linha.findViewById(id)).getText());
            }
            System.out.println(texto);
        }

        // createBitmap throws if the window has zero width or height, as it does when nothing was
        // ever laid out.
        Bitmap tela = Bitmap.createBitmap(raiz.getWidth(), raiz.getHeight(), Bitmap.Config.ARGB_8888);
        // O drawer só termina de fechar ao ser desenhado: o primeiro desenho o assenta.
        raiz.draw(new Canvas(tela));
        raiz.draw(new Canvas(tela));
        // FileOutputStream does not create folders, so target/ must already exist.
        try (FileOutputStream saida = new FileOutputStream("target/tela.png")) {
            // PNG is lossless; the quality value of 100 has no effect for this format.
            tela.compress(Bitmap.CompressFormat.PNG, 100, saida);
        }
        System.out.println("Tela salva em target/tela.png");
    }
}
