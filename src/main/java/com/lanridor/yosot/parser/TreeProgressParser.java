/*
 * Serializable holder that pairs an integer status with a TreeProgressList under data.
 */
package com.lanridor.yosot.parser;

import com.lanridor.yosot.object.TreeProgressList;

import java.io.Serializable;

public class TreeProgressParser implements Serializable {

    public int status;
    public TreeProgressList data;
}
