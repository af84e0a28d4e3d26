/*
 * GadgetInstanceException subtype for gadget data failures; declares nothing of its own.
 */
package com.novell.vo.gadgetManager;

public class GadgetDataException extends GadgetInstanceException
{
}
