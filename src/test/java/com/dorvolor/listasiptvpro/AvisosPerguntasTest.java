/*
 * Tests the notices screen and the FAQ screen, both opened from the drawer. The notices come from
 * the avisos file served by ServidorListas, and their titles, dates and texts are read back row by
 * row. The FAQ shows the string arrays listaPerguntas and listaResposta. Only one answer may be
 * open at a time, and each card's arrow must match its state.
 */
package com.dorvolor.listasiptvpro;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class AvisosPerguntasTest extends AppTeste {

    private RecyclerView faq() {
        return main.findViewById(R.id.rvFaq);
    }

    /** Visibility of each answer, and the arrow each card shows, once the cards have changed. */
    private void confereRespostas(int aberta) {
        // Laying out and advancing the clock three times lets the card animations settle before
        // visibility and arrows are read.
        for (int i = 0; i < 3; i++) {
            colunas(faq(), R.id.txtPergunta);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        for (int i = 0; i < faq().getChildCount(); i++) {
            View cartao = faq().getChildAt(i);
            assertEquals(i == aberta ? View.VISIBLE : View.GONE, cartao.findViewById(R.id.ll_texto).getVisibility());
            ImageView seta = cartao.findViewById(R.id.imgBaixo);
            // The arrow is checked by the drawable resource it was created from: ic_cima when
            // open, ic_baixo when closed.
            assertEquals(i == aberta ? R.drawable.ic_cima : R.drawable.ic_baixo,
                    shadowOf(seta.getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void avisosMostramTituloDataETexto() {
        abrirMain();
        tela(R.id.nav_avisos);
        RecyclerView avisos = main.findViewById(R.id.rvAvisos);
        assertEquals(asList("Novas listas", "Manutenção"), colunas(avisos, R.id.txtTitulo));
        assertEquals(asList("10/10/2018", "11/10/2018"), colunas(avisos, R.id.txtData));
        assertEquals(asList("Chegaram listas de filmes.", "Algumas listas estão fora do ar."),
                colunas(avisos, R.id.txtAviso));
    }

    @Test
    public void avisosSemDownloadMostramErro() {
        abrirMain();
        // The server folder changes after MainActivity has loaded its lists, so only the notices
        // download finds nothing and ends in the erro_json toast.
        servir("nenhum");
        tela(R.id.nav_avisos);
        assertEquals(main.getString(R.string.erro_json), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void perguntasAbremUmaRespostaPorVez() {
        abrirMain();
        tela(R.id.nav_perguntas);
        List<String> perguntas = asList(main.getResources().getStringArray(R.array.listaPerguntas));
        assertEquals(perguntas, colunas(faq(), R.id.txtPergunta));
        assertEquals(asList(main.getResources().getStringArray(R.array.listaResposta)), colunas(faq(), R.id.txtResposta));
        confereRespostas(-1);

        faq().getChildAt(1).performClick();
        confereRespostas(1);

        // Opening card 3 must close card 1, which was opened just before.
        faq().getChildAt(3).performClick();
        confereRespostas(3);
    }
}
