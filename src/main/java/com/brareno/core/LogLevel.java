package com.brareno.core;

/**
 * Ordered from the most to the least verbose: a level is logged when it is at or above the
 * configured one.
 */
public enum LogLevel {
	DEBUG, INFO, WARN, ERROR
}
