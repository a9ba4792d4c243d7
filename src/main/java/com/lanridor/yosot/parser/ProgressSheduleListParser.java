/*
 * Holder that pairs an integer status with a ProgressSheduleObject under data.
 */
package com.lanridor.yosot.parser;

import com.lanridor.yosot.object.ProgressSheduleObject;

public class ProgressSheduleListParser {

    public int status;
    public ProgressSheduleObject data;
}
