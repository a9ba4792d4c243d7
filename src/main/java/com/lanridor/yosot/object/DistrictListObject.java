/*
 * One district entry with its id and name, both kept as strings.
 */
package com.lanridor.yosot.object;

public class DistrictListObject {

    public String district_id;
    public String district_name;
}
