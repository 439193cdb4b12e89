/*
 * Outcomes passed to IdCardListener.idCardReadResult by the ID-card classes.
 */
package com.evretec.smartposapi.idcard;

public enum IdCardState {
    SUCCESS,
    READING,
    TIME_OUT,
    INVALID,
    ERROR,
    ERROR_DATA,
    ERROR_SERVICE,
    ERROR_EXCEPTION,
    NOT_ACTIVITED
}
