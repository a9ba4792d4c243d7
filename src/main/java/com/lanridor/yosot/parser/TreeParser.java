/*
 * Serializable holder that pairs an integer status with a TreeListObject under data.
 */
package com.lanridor.yosot.parser;

import com.lanridor.yosot.object.TreeListObject;

import java.io.Serializable;

public class TreeParser implements Serializable {

    public int status;

    public TreeListObject data;
}
