/*
 * Empty event type: it carries no data, so only its type matters.
 */
package com.selvivex.tcappandroid.event;

public class BeaconReadyEvent {
}
