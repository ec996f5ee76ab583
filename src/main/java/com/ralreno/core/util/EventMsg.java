package com.ralreno.core.util;

/**
 * Generic payload; meetingId holds whatever type T the sender picks.
 */
public class EventMsg<T> {

    public String type;

    public T meetingId;

}
