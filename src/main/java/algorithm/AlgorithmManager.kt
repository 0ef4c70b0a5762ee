/*
 * Keeps one process-wide manager that reuses or creates the cached algorithm instance for the
 * configured key, sets up the shared engine host only if it is not yet initialized, and later
 * hands out a model resource finder that is built on first request and then kept. Callers must
 * call initialize with a config before get, and a second initialize throws.
 */
package algorithm

import com.ss.ugc.effectplatform.algorithm.AlgorithmModelResourceFinder

class AlgorithmManager private constructor(private val config: AlgorithmConfig) {

    private val loader = ResourceLoader(config.networkClient, config.cacheDirectory)
    private val algorithm: AlgorithmInstance
    private val engineHost: EngineHost
    private var modelResourceFinder: AlgorithmModelResourceFinder? = null

    init {
        // A cached entry for the same key is reused; otherwise a new one is built from the
        // version's hash code, which is 0 when version is null and 49 for version "1", and is
        // stored under that key.
        algorithm = AlgorithmCache.get(config.key) as? AlgorithmInstance
                ?: AlgorithmInstance(
                    config.key,
                    config.version?.hashCode() ?: 0,
                    loader
                ).also { AlgorithmCache.put(config.key, it) }

        if (!EngineHost.isInitialized()) {
            EngineHost.initialize(config)
        }

        engineHost = EngineHost.get()
    }

    companion object Initializer {
        private var instance: AlgorithmManager? = null

        fun get(): AlgorithmManager =
            instance ?: throw IllegalStateException("AlgorithmManager has not initialized,call AlgorithmManager#initialize first!")

        @JvmStatic
        @Synchronized
        fun initialize(config: AlgorithmConfig) {
            if (instance != null) {
                throw IllegalStateException("Duplicate initialization")
            }
            instance = AlgorithmManager(config)
        }

        @JvmStatic
        fun isInitialized(): Boolean {
            return instance != null
        }
    }

    fun getResourceFinder(): AlgorithmModelResourceFinder =
        modelResourceFinder ?: AlgorithmModelResourceFinder(
            algorithm,
            loader,
            config.resourceConfig,
            config
        ).also {
            modelResourceFinder = it
        }
}
