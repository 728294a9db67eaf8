package com.samsung.smartview.api;

/**
 * An event logged to the TV through POST /log_event, sent as the JSON body.
 */
public class Event {
}
