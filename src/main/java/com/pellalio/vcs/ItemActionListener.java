package com.pellalio.vcs;

import android.view.View;

/**
 * Callback for an action on a list item's view.
 */
public interface ItemActionListener {

    /**
     * Nothing here interprets action, key1 or key2. Implementers define their meaning.
     */
    void onItemAction(int action, int key1, int key2, View view);
}
