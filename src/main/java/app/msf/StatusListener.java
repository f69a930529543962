package app.msf;

/**
 * Client-side listener that BooleanMessageHandler calls with a status.
 */
public interface StatusListener {
    /**
     * Only the new boolean is passed; no source or previous value.
     */
    void onStatusChanged(boolean status);
}
