/*
 * Status flag and message that the result types here extend; StatusResponse uses it alone.
 */
package com.garrevio.whitelabel.logic;

import androidx.annotation.Keep;

@Keep
public class BaseResult {
    public boolean status;
    public String message;
}
