/*
 * Holder that pairs an integer status with a DeleteTreeObject under data.
 */
package com.lanridor.yosot.parser;

import com.lanridor.yosot.object.DeleteTreeObject;

public class DeleteTreeProgressParser {


    public int status;
    public DeleteTreeObject data;
}
