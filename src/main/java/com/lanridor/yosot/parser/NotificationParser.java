/*
 * Holder that pairs an integer status with a NotificationListObject under data.
 */
package com.lanridor.yosot.parser;

public class NotificationParser {

    public int status;
    public NotificationListObject data;
}
