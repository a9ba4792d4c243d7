/*
 * Serializable wrapper that holds one RegisterlatLongObject under registration_dtl.
 */
package com.lanridor.yosot.object;

import java.io.Serializable;

public class GetRegisterObject implements Serializable {

    public RegisterlatLongObject registration_dtl;
}
