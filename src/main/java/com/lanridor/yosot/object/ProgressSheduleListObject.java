/*
 * One schedule row with schedule date, done date, done flag and id, all strings.
 */
package com.lanridor.yosot.object;

public class ProgressSheduleListObject {


    public String schedule_date;
    public String progress_done_date;
    public String progress_done;
    public String tree_progress_schedule_id;
}
