/*
 * Serializable pair of tree_id and tree_name strings for one tree.
 */
package com.lanridor.yosot.object;

import java.io.Serializable;

public class TreeObject implements Serializable {

    public String tree_id;
    public String tree_name;
}
