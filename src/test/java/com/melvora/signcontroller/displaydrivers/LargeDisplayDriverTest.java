package com.melvora.signcontroller.displaydrivers;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import org.junit.jupiter.api.Test;

class LargeDisplayDriverTest {

    @Test
    void predictionFrameHasTitlesMinutesAtColumnsAndTerminationText() {
        DataDisplay128x32Driver driver = new DataDisplay128x32Driver();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        driver.setOutputStream(out);
        PredictionLine[] lines = {
            new PredictionLine("Downtown", (short) 0, (short) 12, false),
            new PredictionLine("Airport", (short) 5, (short) -1, false), null, null };
        driver.displayPredictionFrame(lines, new int[] {0, 1, 0, 0}, false, " ", "Ended", ",",
                false, false, "Due");
        // columns 100, 106, 112, 118, 124 are \p64 \p6a \p70 \p76 \p7c
        assertEquals("[0A!ps01!m1!dl1jpL<\\nDowntown\\p64Due\\p70,\\p761\\p7c2>\n"
                + "!dl2jpL<\\nAirport\\p64Ended>\n!cl3!cl4!dp00/B1]\r\n\r\n", out.toString());
    }
}
