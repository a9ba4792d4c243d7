/*
 * Wraps district_list, the list of DistrictListObject entries.
 */
package com.lanridor.yosot.object;

import java.util.List;

public class DistrictObject {

    public List<DistrictListObject> district_list;
}
