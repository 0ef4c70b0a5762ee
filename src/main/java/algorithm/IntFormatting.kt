/*
 * Formats an Int as plain decimal text through a string template.
 */
package algorithm

fun toDecimalString(value: Int): String = "$value"
