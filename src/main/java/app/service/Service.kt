package app.service

/** Marker for services kept in app.registry.ServiceRegistry. */
interface Service<T>
