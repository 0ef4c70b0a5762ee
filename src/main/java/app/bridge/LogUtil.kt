/*
 * Lets app.bridge code log through app.log.Logger under another name.
 */
package app.bridge

typealias LogUtil = app.log.Logger
