/*
 * Serializable wrapper holding progress_list, an ArrayList of TreeProgressData entries.
 */
package com.lanridor.yosot.object;

import java.io.Serializable;
import java.util.ArrayList;

public class TreeProgressList implements Serializable {

    public ArrayList<TreeProgressData> progress_list;
}
