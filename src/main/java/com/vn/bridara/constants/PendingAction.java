/*
 * Enum with three constants, NONE, POST_PHOTO and POST_STATUS_UPDATE, and no fields or behaviour.
 */
package com.vn.bridara.constants;

public enum PendingAction {
    NONE,
    POST_PHOTO,
    POST_STATUS_UPDATE
}
