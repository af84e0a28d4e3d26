package com.novell.vo.gadgetManager;

/**
 * Holder for static utility functions for gadget builders; currently empty.
 */
public class Util {
}
