/*
 * One progress entry with its id, photo, date and delete_allowed flag, all kept as strings.
 */
package com.lanridor.yosot.object;

import java.io.Serializable;

public class TreeProgressData implements Serializable {

    public String tree_progress_id;
    public String tree_photo;
    public String date;
    public String delete_allowed;
}
