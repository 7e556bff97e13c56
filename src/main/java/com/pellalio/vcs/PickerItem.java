/*
 * Supplies the text a picker view shows for an item.
 */
package com.pellalio.vcs;

public interface PickerItem {
    String getPickerViewText();
}
