/*
 * Plain mutable box for four integer size and position values.
 */
package com.valbetia.MDEpilepsy.view.holders;

public class EventHolder {

	public int width, height, top, left;

}
