/*
 * Holder that pairs an integer status with a DistrictObject under data.
 */
package com.lanridor.yosot.parser;

import com.lanridor.yosot.object.DistrictObject;

public class DistrictParser {


    public int status;
    public DistrictObject data;
}
