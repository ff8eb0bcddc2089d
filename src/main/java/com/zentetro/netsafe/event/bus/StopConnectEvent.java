package com.zentetro.netsafe.event.bus;

/**
 * Tells the home screen the session is over (the summary opened).
 */
public class StopConnectEvent {
}
