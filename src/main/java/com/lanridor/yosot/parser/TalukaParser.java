/*
 * Holder that pairs an integer status with a TalukaObject under data.
 */
package com.lanridor.yosot.parser;

import com.lanridor.yosot.object.TalukaObject;

public class TalukaParser {


    public int status;
    public TalukaObject data;
}
