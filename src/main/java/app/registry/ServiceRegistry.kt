/*
 * Process-wide registry mapping service classes to factories, so an instance is produced by the
 * registered factory's create call at lookup time. It is a lazily built singleton over a
 * concurrent map.
 */
package app.registry

import app.provider.ServiceFactory
import app.provider.ServiceProvider
import app.service.Service
import java.util.concurrent.ConcurrentHashMap

class ServiceRegistry {
    val services = ConcurrentHashMap<Class<out Service<*>>, ServiceFactory<*>>()
    var provider: ServiceProvider? = null;

    companion object {
        val instance
            get() = lazyInstance.value

        private val lazyInstance = lazy { ServiceRegistry() }
    }

    fun hasService(serviceClass: Class<out Service<*>>): Boolean {
        return services.containsKey(serviceClass)
    }

    fun <T> getService(serviceClass: Class<out Service<*>>): T? {
        val serviceFactory = services[serviceClass]
        // The cast to T is unchecked, so a wrong T fails only where the result is used; an
        // unregistered class gives null.
        return serviceFactory?.create() as T?
    }

    fun register(serviceClass: Class<out Service<*>>, factory: ServiceFactory<*>) {
        // Registering the same class again replaces its earlier factory.
        services[serviceClass] = factory
    }
}
