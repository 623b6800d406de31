package com.garrevio.whitelabel.logic;

import androidx.annotation.Keep;

/** Every backend answer carries the session token to keep and the oldest app version it still serves. */
@Keep
public class BaseResponse {
    public String sessionToken;
    public int minAppVersion;
}
