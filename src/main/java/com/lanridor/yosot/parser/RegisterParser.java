/*
 * Serializable holder that carries only an integer status and has no data field.
 */
package com.lanridor.yosot.parser;

import java.io.Serializable;

public class RegisterParser implements Serializable {

    public int status;
}
