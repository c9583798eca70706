/*
 * A JUnit rule that starts a new StandInServer before each test and sets the server-URL system
 * property to it. After the test, the property is cleared before the server stops.
 */
package standin.server

import com.ximalaya.huibenguan.android.web.env.WebServiceEnvProvider
import org.junit.rules.ExternalResource

/** Starts the stand-in server in-process for a test and points the app's server setting at it. */
class StandInServerRule : ExternalResource() {
    lateinit var server: StandInServer

    override fun before() {
        server = StandInServer().start()
        System.setProperty(WebServiceEnvProvider.SERVER_URL_PROPERTY, server.url)
    }

    override fun after() {
        System.clearProperty(WebServiceEnvProvider.SERVER_URL_PROPERTY)
        server.stop()
    }
}
