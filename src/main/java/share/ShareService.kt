package share

/** The type ShareHolder keeps. */
interface ShareService
