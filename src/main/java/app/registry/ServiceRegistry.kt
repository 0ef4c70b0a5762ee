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

    fun hasService(zClass: Class<out Service<*>>): Boolean {
        return services.containsKey(zClass)
    }

    fun <T> getService(zClass: Class<out Service<*>>): T? {
        val serviceFactory = services[zClass]
        return serviceFactory?.create() as T?
    }

    fun register(zClass: Class<out Service<*>>, result: ServiceFactory<*>) {
        services[zClass] = result
    }
}
