package com.vn.bridara.listener;

/**
 * Single-method callback that receives the index chosen in a choice dialog.
 */
public interface OnPositonChoiceListener {

    /**
     * @description handle when user choose an item on choose dialog box
     */
    void onPosition(int position);
}
