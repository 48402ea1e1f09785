package com.selvivex.tcappandroid.model.event;

// List Of All Couples
public class GetCouplesReqEvent {
}
