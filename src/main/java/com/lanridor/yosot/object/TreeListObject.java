/*
 * Serializable wrapper whose tree_list is an ArrayList of TreeObject items.
 */
package com.lanridor.yosot.object;

import java.io.Serializable;
import java.util.ArrayList;

public class TreeListObject implements Serializable {

    public ArrayList<TreeObject> tree_list;
}
