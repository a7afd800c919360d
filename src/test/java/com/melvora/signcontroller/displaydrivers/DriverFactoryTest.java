package com.melvora.signcontroller.displaydrivers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.melvora.logging.NullLog;
import com.melvora.signcontroller.DataListener;
import com.melvora.signcontroller.SignStateConfig;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.Properties;
import org.junit.jupiter.api.Test;

class DriverFactoryTest {

    /** A display that answers every query with the given reply. */
    private static OutputStream display(final DataListener factory, final String reply) {
        return new OutputStream() {
            public void write(int b) {
            }

            public void write(byte[] b, int off, int len) throws IOException {
                factory.handleData(reply.getBytes(), reply.length());
            }
        };
    }

    private static Class query(String dims, String key, String style) throws Exception {
        Field f = SignStateConfig.class.getDeclaredField("_properties");
        f.setAccessible(true);
        Properties props = (Properties) f.get(SignStateConfig.getInstance());
        props.clear();
        if (key != null) {
            props.setProperty(key, style);
        }
        DataDisplayDriverFactory factory = new DataDisplayDriverFactory(new NullLog());
        return factory.queryDisplay(display(factory, "[AY0A:" + dims + "]"), 10, null).getClass();
    }

    @Test
    void dataDisplayDimensionsChooseDrivers() throws Exception {
        assertEquals(DataDisplay96x16Driver.class, query("0060,0010", null, null));
        assertEquals(DataDisplay96x32Driver.class, query("0060,0020", null, null));
        assertEquals(DataDisplay96x32ScrollingDriver.class, query("0060,0020", "4line_style", "32_force_scroll"));
        assertEquals(DataDisplay128x16Driver.class, query("0080,0010", null, null));
        assertEquals(DataDisplay128x16WideDriver.class, query("0080,0010", "2line_style", "wide"));
        assertEquals(DataDisplay128x32Driver.class, query("0080,0020", null, null));
        assertEquals(DataDisplay128x32ScrollingDriver.class, query("0080,0020", "4line_style", "32_force_scroll"));
        assertEquals(DataDisplay2LineDriver.class, query("0078,0010", null, null));
        assertEquals(DataDisplay4LineDriver.class, query("0078,0020", null, null));
        assertEquals(DataDisplay5LineDriver.class, query("0078,0028", null, null));
        assertEquals(DataDisplay10LineDriver.class, query("0078,0050", null, null));
        assertEquals(DataDisplay256x16Driver.class, query("0100,0010", null, null));
        assertEquals(DataDisplay96x16Driver.class, query("0999,0999", null, null));
    }

    @Test
    void silentDataDisplayGivesNullAfterMaintenance() {
        final int[] calls = {0};
        DataDisplayDriverFactory factory = new DataDisplayDriverFactory(new NullLog());
        DisplayDriver driver = factory.queryDisplay(OutputStream.nullOutputStream(), 10,
                new MaintenanceHandler() {
                    public void doMaintenance() {
                        calls[0]++;
                    }
                });
        assertNull(driver);
        assertEquals(1, calls[0]);
    }

    @Test
    void noritakeWidth256ChoosesNoritake256x64Driver() {
        NoritakeDriverFactory factory = new NoritakeDriverFactory(new NullLog());
        DisplayDriver driver = factory.queryDisplay(display(factory, "(e@256"), 10, null);
        assertEquals(Noritake256x64Driver.class, driver.getClass());
    }

    @Test
    void silentNoritakeAfterAReplyGivesNull() {
        NoritakeDriverFactory factory = new NoritakeDriverFactory(new NullLog());
        factory.queryDisplay(display(factory, "(e@256"), 10, null);
        assertNull(factory.queryDisplay(OutputStream.nullOutputStream(), 10, null));
    }
}
