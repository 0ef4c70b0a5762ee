/*
 * Holds one process-wide ShareService reference, which stays null until something assigns it.
 */
package share

object ShareHolder {
    var service: ShareService? = null
}
