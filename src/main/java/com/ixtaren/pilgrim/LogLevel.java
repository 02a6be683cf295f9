/*
 * Declaration order fixes each level's ordinal, so reordering or inserting constants changes every
 * comparison between levels.
 */
package com.ixtaren.pilgrim;

/**
 * Log levels from most to least verbose; loggers compare them by ordinal.
 */
public enum LogLevel {
    ALL,
    DEBUG,
    INFO,
    WARN,
    ERROR
}
