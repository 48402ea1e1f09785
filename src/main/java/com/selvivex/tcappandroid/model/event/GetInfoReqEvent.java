/*
 * Empty marker event that requests the info data.
 */
package com.selvivex.tcappandroid.model.event;

public class GetInfoReqEvent {
}
