/*
 * Wraps notification_list, an ArrayList of NotificationObj entries.
 */
package com.lanridor.yosot.parser;

import java.util.ArrayList;

public class NotificationListObject {

    public ArrayList<NotificationObj> notification_list;
}
