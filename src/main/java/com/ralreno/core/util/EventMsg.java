package com.ralreno.core.util;

/**
 * Generic payload; value holds whatever type T the sender picks.
 */
public class EventMsg<T> {

    public String key;

    public T value;

}
