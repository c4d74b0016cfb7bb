package com.galveto.sisfu;

import backend.SisfuBackend;

/**
 * The backend replacement shared by all tests of a run; the app finds it through the
 * sisfu.backend.url setting, which is set before any app class loads.
 */
public final class TestBackend {
    /**
     * One server per JVM, because the runner keeps this class outside the sandboxes.
     */
    private static SisfuBackend backend;

    /**
     * Synchronized so that two first callers can't start two servers.
     */
    public static synchronized SisfuBackend get() {
        if (backend == null) {
            // Port 0; the port actually used is read back through port() for the app's URL.
            backend = SisfuBackend.start(0);
            System.setProperty("sisfu.backend.url", "http://127.0.0.1:" + backend.port());
        }
        return backend;
    }
}
