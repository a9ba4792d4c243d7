/*
 * Wraps taluka_list, the list of TalukaListObject entries.
 */
package com.lanridor.yosot.object;

import java.util.List;

public class TalukaObject {

    public List<TalukaListObject> taluka_list;
}
