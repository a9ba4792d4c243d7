/*
 * Serializable holder that pairs an integer status with a GetRegisterObject under data.
 */
package com.lanridor.yosot.parser;

import com.lanridor.yosot.object.GetRegisterObject;

import java.io.Serializable;

public class GetRegisterResponseParser implements Serializable {

    public int status;
    public GetRegisterObject data;
}
