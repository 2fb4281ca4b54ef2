/*
 * Checks that the splash activity, with no ad shown, starts MainActivity and finishes itself.
 */
package com.dorvolor.listasiptvpro;

import android.content.Intent;

import com.dorvolor.listasiptvpro.atividades.MainActivity;
import com.dorvolor.listasiptvpro.atividades.TelaInicialActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TelaInicialTest extends AppTeste {

    @Test
    public void semAnuncioAbreMainEFecha() {
        TelaInicialActivity splash = Robolectric.buildActivity(TelaInicialActivity.class).setup().get();
        // Posted work has to run before the next activity is read, because the ad stubs report
        // their failure only later on the main looper.
        ocioso();

        Intent proxima = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), proxima.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
