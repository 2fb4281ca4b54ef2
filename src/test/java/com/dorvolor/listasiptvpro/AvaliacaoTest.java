/*
 * Tests the rating prompt that MainActivity may show at launch. Each launch through lancarPede
 * counts as one visit, and passarDias ages the stored first-visit time instead of moving the
 * clock. Together the tests require three launches and three days before the prompt appears.
 * Tapping either dialog button stops it for good.
 */
package com.dorvolor.listasiptvpro;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;

import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class AvaliacaoTest extends AppTeste {

    /** Launches MainActivity; answers whether it asked for a rating. */
    private boolean lancarPede() {
        // Without the reset, getLatestDialog could return a dialog left over from an earlier
        // launch and give a false yes.
        ShadowDialog.reset();
        abrirMain();
        Dialog dialogo = ShadowDialog.getLatestDialog();
        return dialogo instanceof MaterialDialog && dialogo.isShowing()
                && ((MaterialDialog) dialogo).getTitleView().getText().toString().equals(main.getString(R.string.como_estamos));
    }

    private static SharedPreferences preferencias() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("com.example.listasiptvpro.preferencias",
                Context.MODE_PRIVATE);
    }

    /** The app reads the wall clock: the first launch moves back instead. */
    private static void passarDias(int dias) {
        // Reads 0 if no launch has stored the time yet.
        long primeira = preferencias().getLong("data_primeira_visu", 0);
        // The int product dias*24*60*60 is taken to long by 1000L; for 3 days, 259200 * 1000 =
        // 259,200,000 ms are subtracted.
        preferencias().edit().putLong("data_primeira_visu", primeira - dias * 24 * 60 * 60 * 1000L).commit();
    }

    @Test
    public void naoPedeAntesDeTresDias() {
        assertFalse(lancarPede());
        assertFalse(lancarPede());
        assertFalse(lancarPede());
        passarDias(2);
        assertFalse(lancarPede());
        passarDias(1);
        // The fifth launch, three days after the first, is the first one to ask.
        assertTrue(lancarPede());
    }

    @Test
    public void pedeNoTerceiroLancamentoEOsBotoesParam() {
        for (int botao : new int[]{R.id.btnAvaliar, R.id.btnReportar}) {
            // Clearing the preferences restarts the count from a first launch for each button.
            preferencias().edit().clear().commit();
            lancarPede();
            passarDias(3);
            assertFalse(lancarPede());
            assertTrue(lancarPede());
            ShadowDialog.getLatestDialog().findViewById(botao).performClick();
            assertFalse(lancarPede());
        }
    }
}
