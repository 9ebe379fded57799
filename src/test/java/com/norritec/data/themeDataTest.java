/*
 * Checks themeData's three preset colour pairs and its custom entry at index 3, which alone
 * accepts custom colours. No preset may use the same colour for text and background, and an index
 * past the custom one is ignored.
 */
package com.norritec.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class themeDataTest {

    @Test
    public void presetsAreReadable_customColoursOnlyForCustom() {
        themeData t = new themeData();
        String[][] presets = {{"#000000", "#FFFFE0"}, {"#FFFFFF", "#000000"}, {"#000000", "#FFFFFF"}};
        for (int i = 0; i < presets.length; i++) {
            t.setThemeIndex(i);
            assertEquals("text " + i, presets[i][0], t.getTextColor());
            assertEquals("background " + i, presets[i][1], t.getBackgroundColor());
            assertNotEquals(t.getTextColor(), t.getBackgroundColor());
        }
        t.setCustomColors("#FF0000", "#0000FF");     // refused: not the custom theme
        t.setThemeIndex(3);
        // The setCustomColors call made before switching to index 3 had no effect.
        assertEquals("", t.getTextColor());
        t.setCustomColors("#FF0000", "#0000FF");
        assertEquals("#FF0000", t.getTextColor());
        assertEquals("#0000FF", t.getBackgroundColor());
        t.setThemeIndex(4);                           // out of range: kept
        assertEquals(3, t.getThemeIndex());
    }
}
