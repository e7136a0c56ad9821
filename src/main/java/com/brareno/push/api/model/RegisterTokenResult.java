/*
 * Carries the result of a token registration: a registered flag, plus a notification setting. That
 * setting is kept as a YN value, read back as a boolean, and can be set from either a YN or a
 * boolean.
 */
package com.brareno.push.api.model;

import com.brareno.core.model.YN;

public class RegisterTokenResult {
    YN c2dmNotificationYn;
    boolean register;

    public boolean isC2dmNotificationYn() {
        return YN.getBoolean(c2dmNotificationYn);
    }

    public boolean isRegister() {
        return register;
    }

    public void setC2dmNotificationYn(YN c2dmNotificationYn) {
        this.c2dmNotificationYn = c2dmNotificationYn;
    }

    public void setC2dmNotificationYn(boolean b) {
        this.c2dmNotificationYn = YN.getYN(b);
    }

    public void setRegister(boolean register) {
        this.register = register;
    }

    @Override
    public String toString() {
        return "RegisterTokenResult [register=" + register + ", c2dmNotificationYn=" + c2dmNotificationYn + "]";
    }

}
