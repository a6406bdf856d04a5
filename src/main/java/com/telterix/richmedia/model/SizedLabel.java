/*
 * An int size, which is 0 until set, and a string label; the class only stores what it is given.
 */
package com.telterix.richmedia.model;

/** A payment answer: the status as size and the price as label. */
public class SizedLabel {
	private int size;
	private String label;

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public void setLabel(String label) {
		this.label = label;
	}
}
