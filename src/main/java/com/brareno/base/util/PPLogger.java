package com.brareno.base.util;

/**
 * Logger of one class; messages with objects are String.format patterns.
 */
public interface PPLogger {

    void d(String msg, Object... objects);

    void e(String msg, Object... objects);

    void e(String msg);

    void e(String msg, Throwable e);

    void e(String msg, Throwable e, Object... objects);

    void e(Throwable e);

    void i(String msg, Object... objects);

    void w(String msg, Object... objects);

    void w(String msg);

    void w(String msg, Throwable e);

    void w(String msg, Throwable e, Object... objects);

    void w(Throwable e);

}
