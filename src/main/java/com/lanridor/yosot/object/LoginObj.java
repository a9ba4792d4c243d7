/*
 * Holds the login_id, name and verification_code strings as public fields.
 */
package com.lanridor.yosot.object;

public class LoginObj {


    public String login_id;
    public String name;
    public String verification_code;

}
