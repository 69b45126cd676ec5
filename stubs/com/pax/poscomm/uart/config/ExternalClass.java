// Stand-in for the PAX POSLink SDK (a device SDK not served by any registry): the class loader of an external serial-port driver.
package com.pax.poscomm.uart.config;

/** An external serial-port driver: its class loader and the country it is set up for. */
public class ExternalClass {
    private final ClassLoader classLoader;
    private final int preciseCountryId;

    public ExternalClass(ClassLoader classLoader, int preciseCountryId) {
        this.classLoader = classLoader;
        this.preciseCountryId = preciseCountryId;
    }

    public ClassLoader getClassLoader() {
        return classLoader;
    }
}
