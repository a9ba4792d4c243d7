/*
 * Shared string constants: two site addresses, a pincode lookup address and relative endpoint path
 * fragments. None of them is final, so any code can reassign them at run time, and every reader
 * then sees the new value.
 */
package com.lanridor.yosot.utils;

public class Constants {

    /**
     * Ends with a slash, and most fragments below have no leading slash.
     */
    public static String BASE_URL = "https://tree-portal.example/mob_api/";
    public static String INDEX = "index.html";
    public static String HOME = "home";
    public static String INFORMATION = "information";
    public static String CONCEPT = "concept";
    public static String TREE_INFO = "tree_info";
    public static String REGISTER_MESSAGE = "registrar_message";
    public static String VICE_MESSAGE = "vice_chancellor_message";
    public static String PARTICIPATE = "participate";
    public static String REGISTER = "secure/register";
    public static String TERMS = "terms_and_conditions";
    public static String FAQ = "faq";
    public static String CONTACT = "contact";
    public static String LOGIN = "secure/login";
    public static String LOGIN_CONFIRM = "secure/confirm";
    public static String GETTREELIST = "supportive/get_tree_list";
    public static String register_update = "secure/register_update";
    /**
     * Values ending in '?', like this one, let query parameters follow directly without another
     * separator.
     */
    public static String delete_progress = "tree/delete_progress?";
    public static String PROGRESS_LIST = "tree/get_progress_list";
    public static String WEB_PAGE = "https://tree-portal.example/demo/mobile/";
    public static String ADDPROGRESS = "tree/add_progress";
    public static String GET_TALUKA_LIST = "supportive/get_taluka_list?";
    /**
     * Unlike the other fragments, this one begins with a slash.
     */
    public static String get_progress_upload_schedule_list = "/supportive/get_progress_upload_schedule_list?";
    /**
     * Ends in a slash, so a path segment such as a pincode can follow.
     */
    public static String POST_OFFICE_URL = "https://api.postalpincode.in/pincode/";
    public static String GET_REGISTER_DETAILS = "supportive/get_registration_detail?";
    public static String GET_DISTRICT_LIST = "supportive/get_district_list?";
    public static String NOTIFICATION_LIST = "supportive/get_notification_list?";

}
