/*
 * Wraps schedule_list, the list of ProgressSheduleListObject rows.
 */
package com.lanridor.yosot.object;

import java.util.List;

public class ProgressSheduleObject {


    public List<ProgressSheduleListObject> schedule_list;
}
