/*
 * Two answers: CONFIRM for a correct visit and DENY for a wrong one.
 */
package com.ixtaren.pilgrim;

/**
 * The user's answer to whether a detected visit was right.
 */
public enum VisitFeedback {
    CONFIRM,
    DENY
}
