package com.apptimize;

/** A visual change that reports when its element appears or disappears ({@link #getType()}). */
public class ChangeEntry {
    private final String type;
    private final ElementState element;

    public ChangeEntry(String type, ElementState element) {
        this.type = type;
        this.element = element;
    }

    public String getType() {
        return type;
    }

    public ElementState getElement() {
        return element;
    }
}
