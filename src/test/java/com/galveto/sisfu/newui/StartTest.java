/*
 * Checks that a fresh launch reaches the login slider and has filled MatDB with reference data: a
 * non-empty gift list and a country list whose first entry is "Türkiye".
 */
package com.galveto.sisfu.newui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.galveto.sisfu.AppTest;
import com.galveto.sisfu.newui.db.MatDB;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class StartTest extends AppTest {

    @Test
    public void newInstallLoadsReferenceDataAndShowsLoginSlider() {
        launch();
        NLoginActivitySlider slider = next(NLoginActivitySlider.class);

        MatDB db = MatDB.getInstance(RuntimeEnvironment.getApplication());
        assertFalse(db.getCountries().isEmpty());
        assertFalse(db.getGifts().isEmpty());
        assertEquals("Türkiye", db.getCountries().get(0).name);
        assertShown(NLoginActivitySlider.class);
    }
}
