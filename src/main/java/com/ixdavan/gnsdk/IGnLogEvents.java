/*
 * Callback contract taking a log level, elapsed milliseconds, message and user value.
 */
package com.ixdavan.gnsdk;

public interface IGnLogEvents {
  boolean logMessage(int user_cb, GnLogMessageType level, long milliseconds_since_last_msg, String message);
}
