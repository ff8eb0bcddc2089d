package com.zentetro.netsafe.event.bus;

/**
 * Asks the home screen to redraw its connected look.
 */
public class RefreshEvent {
}
