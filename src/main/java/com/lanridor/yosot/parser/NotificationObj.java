/*
 * One notification with date, description, patient_id and title strings.
 */
package com.lanridor.yosot.parser;

public class NotificationObj {

    public String date;
    public String description;
    public String patient_id;
    public String title;
}
