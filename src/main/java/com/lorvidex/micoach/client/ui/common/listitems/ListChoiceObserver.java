package com.lorvidex.micoach.client.ui.common.listitems;

/**
 * Told when a list item's choice dialog is dismissed.
 */
public interface ListChoiceObserver
{
    /**
     * Called once the dialog is dismissed and the item shows the stored value.
     */
    void listItemDismissed();
}
