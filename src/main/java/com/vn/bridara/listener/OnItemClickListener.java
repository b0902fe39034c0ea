package com.vn.bridara.listener;

/**
 * Single-method callback carrying one int that identifies the clicked item.
 */
public interface OnItemClickListener {


    /**
     * handle when user click an item on list view or grid view
     *
     * @param itemId
     */
    void onClick(int itemId);
}
