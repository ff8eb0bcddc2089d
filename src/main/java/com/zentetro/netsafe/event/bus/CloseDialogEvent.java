package com.zentetro.netsafe.event.bus;

/**
 * A dialog screen closed; type 1 is the reward dialog.
 */
public class CloseDialogEvent {
    private final int type;

    public CloseDialogEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
