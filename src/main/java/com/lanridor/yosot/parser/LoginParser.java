/*
 * Holder that pairs an integer status with a LoginObj under data.
 */
package com.lanridor.yosot.parser;

import com.lanridor.yosot.object.LoginObj;

public class LoginParser {

    public int status;
    public LoginObj data;

}
