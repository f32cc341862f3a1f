/*
 * Getters for five string properties and one int variant.
 */
package com.selrotor;

public interface Labeled {
    String getColor();

    String getIcon();

    String getSubtitle();

    String getSummary();

    String getTitle();

    int getVariant();
}
