/*
 * Lets code in this package log through app.log.Logger as DevLog.
 */
package com.renvoro.baiying

typealias DevLog = app.log.Logger
