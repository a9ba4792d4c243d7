/*
 * Top-level holder with Message, Status and a list of PostOfficeObject entries.
 */
package com.lanridor.yosot.object;

import java.util.List;

public class PostObject {

    public String Message;
    public String Status;
    public List<PostOfficeObject> PostOffice;
}
