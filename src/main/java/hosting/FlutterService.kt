/*
 * Singleton front over FlutterBoost. Setup goes to FlutterBoost.instance(), and the engine getter
 * returns a nullable engine, so it belongs after setUpMainFlutterEngine.
 */
package hosting

import android.app.Application
import com.idlefish.flutterboost.FlutterBoost
import com.idlefish.flutterboost.FlutterBoostDelegate
import io.flutter.embedding.engine.FlutterEngine

/** Hosts the app's one Flutter engine: FlutterBoost's setup and engine. */
object FlutterService {
    /**
     * Returns the object itself, for callers written against an instance accessor.
     */
    fun sharedInstance() = this

    fun setUpMainFlutterEngine(app: Application, delegate: FlutterBoostDelegate, callback: FlutterBoost.Callback) =
        FlutterBoost.instance().setup(app, delegate, callback)

    fun getMainFlutterEngine(): FlutterEngine? = FlutterBoost.instance().engine
}
