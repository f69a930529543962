package com.bun.miitmdid.supplier;

/**
 * Stand-in for the MSA OAID SDK's IdSupplier (a device-identity SDK not served by any registry):
 * hands out the OAID and is released with shutDown().
 */
public interface IdSupplier {
    String getOAID();

    void shutDown();
}
