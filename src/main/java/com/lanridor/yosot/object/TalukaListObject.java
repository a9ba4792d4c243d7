/*
 * One taluka entry with its id and name, both stored as strings.
 */
package com.lanridor.yosot.object;

public class TalukaListObject {

    public String taluka_id;
    public String taluka_name;
}
