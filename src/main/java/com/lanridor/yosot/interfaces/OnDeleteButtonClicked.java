/*
 * Single-method callback that receives an int position and a progress_id string.
 */
package com.lanridor.yosot.interfaces;

public interface OnDeleteButtonClicked {

    void onButtonClicked(int position,String progress_id);
}
