package share

/** The type ShareHolder keeps (nothing assigns one yet). */
interface ShareService
