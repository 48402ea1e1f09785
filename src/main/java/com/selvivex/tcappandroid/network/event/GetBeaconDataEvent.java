/*
 * Declares an empty class with no fields, so its instances carry nothing but their type.
 */
package com.selvivex.tcappandroid.network.event;

public class GetBeaconDataEvent {
}
