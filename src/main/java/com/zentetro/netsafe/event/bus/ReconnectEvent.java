package com.zentetro.netsafe.event.bus;

/**
 * Asks the home screen to connect again (the summary's Try again).
 */
public class ReconnectEvent {
}
