/*
 * Wraps one input of a page form, read as an array of up to four values that are each turned into
 * text; the label is set separately later.
 */
package com.velmetia.platform.marketplace.client.web;

/**
 * An input of a page's form, read as {id, name, type, value}.
 */
public class FormInput {

	private final String id;
	private final String name;
	private final String type;
	private final String value;
	private String label;

	/**
	 * Positions 0 to 3 fill id, name, type and value; a shorter array leaves the later fields
	 * null, and extra entries are ignored.
	 */
	public FormInput(Object[] values) {
		this.id = text(values, 0);
		this.name = text(values, 1);
		this.type = text(values, 2);
		this.value = text(values, 3);
	}

	private static String text(Object[] values, int index) {
		// For the array {"q", null, 5}, id is "q", name is null, type is "5" and value is null.
		return values.length > index && values[index] != null ? String.valueOf(values[index]) : null;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	public String getValue() {
		return value;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}
}
