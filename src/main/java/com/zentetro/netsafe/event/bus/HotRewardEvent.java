package com.zentetro.netsafe.event.bus;

/**
 * Asks the home screen to show the reward ad from the hot-start dialog.
 */
public class HotRewardEvent {
}
