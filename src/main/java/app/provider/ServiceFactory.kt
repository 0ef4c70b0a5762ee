package app.provider

/** Types ServiceRegistry names. */
interface ServiceFactory<T> {
    fun create(): T
}

interface ServiceProvider
