/*
 * Holds an image path fixed at construction and a selected flag that can be toggled, so selection
 * state changes without changing which image is referenced.
 */
package com.dorsarix.plus.model;

public class Smiley{

    private String smileyPath;
    private boolean selected;

    public Smiley(String smileyPath, boolean selected) {
        this.smileyPath = smileyPath;
        this.selected = selected;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getSmileyPath() {
        return smileyPath;
    }
}
