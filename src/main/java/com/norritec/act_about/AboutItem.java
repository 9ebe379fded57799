/*
 * Holds the display text for one row of the about list.
 */
package com.norritec.act_about;

public class AboutItem {
    String text;

    public AboutItem(int iconResource, String text) {
        this.text = text;
    }
}
