package com.vn.bridara.listener;

/**
 * Callback with no arguments; implementers get no reference to the clicked view.
 */
public interface OnButtonClickListener {

    /**
     * @description handle when user click on button
     */
    void onClick();

}
