/*
 * Plain JUnit checks of BackgroundGrid's layout: which cells off the six main columns are
 * collecting cells, and where cell centres lie in pixels.
 */
package com.welronor.xegg.main.data;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class BackgroundGridTest {
    @Test
    public void collectingCellsStandLeftOfRows036AndBelowColumns135() {
        for (int y : new int[]{0, 3, 6}) assertTrue(BackgroundGrid.isInCell(-1, y));
        for (int y : new int[]{1, 2, 4, 5, 7, 8}) assertFalse(BackgroundGrid.isInCell(-1, y));
        // Row 8 has cells only in the odd columns 1, 3 and 5.
        for (int x = 0; x < 6; x++) assertEquals(x % 2 == 1, BackgroundGrid.isInCell(x, 8));
        assertTrue(BackgroundGrid.isInCell(5, 7));
        assertFalse(BackgroundGrid.isInCell(6, 7));
        assertFalse(BackgroundGrid.isInCell(1, 9));
    }

    @Test
    public void cellsStep150BackgroundPixelsFromTheFirstCentre() {
        assertEquals(237, BackgroundGrid.EggCellCenterX(0));
        // Column -1 lies one 150-pixel step left of column 0: 237 - 150 = 87.
        assertEquals(87, BackgroundGrid.EggCellCenterX(-1));
        // Rows step the same way from 267, so row 8's centre is at 1467.
        assertEquals(267 + 8 * 150, BackgroundGrid.EggCellCenterY(8));
    }
}
