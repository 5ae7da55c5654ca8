/*
 * Defines int state codes for a device operation: 0 is idle, BUSY codes mark a step in progress,
 * and 7 to 11 are final outcomes.
 */
package com.fenvetec;

/**
 *  Contains the operation status states reference.
 *
 */
public interface OperationStatus {
    /**
     * Codes 12 to 16 add further busy steps after the final outcomes, so a check for done states
     * cannot use one numeric range.
     */
    int IDLE            = 0;
    int BUSY_CONNECT    = 1;
    int BUSY_LOGIN      = 2;
    int BUSY_LOAD       = 3;
    int BUSY_ENABLE     = 4;
    int BUSY_INSTALL    = 5;
    int BUSY_REBOOT     = 6;
    int DONE_SUCCEED    = 7;
    int DONE_FAILED     = 8;
    int DONE_CONNECT_FAILED = 9;
    int DONE_LOGIN_FAILED   = 10;
    int DONE_ABORTED    = 11;
    int BUSY_SET_CONFIG = 12;
    int BUSY_SET_HELP   = 13;
    int BUSY_SET_GUI    = 14;
    int BUSY_FLASH_COMPACT = 15;
    int BUSY_EXECUTE = 16;
}
