package com.zentetro.netsafe.event.bus;

/**
 * The reward success screen was confirmed (success) or dismissed.
 */
public class RewardEvent {
    private final boolean success;

    public RewardEvent(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }
}
