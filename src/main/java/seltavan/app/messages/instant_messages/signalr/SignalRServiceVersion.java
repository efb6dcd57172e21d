/*
 * Maps the service version integer reported in instant message settings to names; the core handler
 * connects only on CoreServiceEnabled (1).
 */
package seltavan.app.messages.instant_messages.signalr;

public enum SignalRServiceVersion {
    CoreServiceDisabled(0),
    CoreServiceEnabled(1);
    
    private final int intValue;

    private SignalRServiceVersion(int intValue) {
        this.intValue = intValue;
    }

    public int getIntValue() {
        return this.intValue;
    }
}
