/*
 * Registration detail for one record, nested inside GetRegisterObject. Every field is a String
 * except tree_progress_schedule_id, which is an int. Flags such as registration_done and
 * progress_upload_allowed are kept as text, not booleans.
 */
package com.lanridor.yosot.object;

import java.io.Serializable;

public class RegisterlatLongObject implements Serializable {

    public String prn;
    public String registration_date;
    public String registration_done;
    public String tree_photos_uploaded;
    public String progress_upload_allowed;
    public String tree_name;
    public String Tree_Botanical_Name;
    public String description;
    public String tree_photo;
    public int tree_progress_schedule_id;
    public String reg_latitude;
    public String reg_longitude;
    public String photo_before_tree_planted;
    public String photo_tree_planting;
    public String photo_after_tree_planted;
    public String other_tree;
}
