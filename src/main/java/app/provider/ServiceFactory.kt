package app.provider

/** Types ServiceRegistry names (nothing in the app registers or looks up a service yet). */
interface ServiceFactory<T> {
    fun create(): T
}

interface ServiceProvider
