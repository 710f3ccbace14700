package org.zenvovan.messenger.start

import java.lang.reflect.Method
import java.net.URI
import java.util.Properties
import org.junit.runners.model.FrameworkMethod
import org.robolectric.RobolectricTestRunner
import org.robolectric.internal.bytecode.Sandbox
import org.zenvovan.messenger.stubs.GatewayStub

/**
 * The host's part, for the start and the tests: Robolectric runs the app, and this runner adds
 * what a device and the network would give. Before the application is created it prepares a fresh
 * device inside the sandbox ([FreshDevice]), and it starts the gateway stand-in once per JVM on the
 * port of the app's bundled shared-node setting.
 */
class StandInRunner(testClass: Class<*>) : RobolectricTestRunner(testClass) {

    override fun beforeTest(sandbox: Sandbox, method: FrameworkMethod, bootstrappedMethod: Method) {
        gateway
        sandbox.bootstrappedClass<Any>(FreshDevice::class.java).getMethod("beforeApplication").invoke(null)
        super.beforeTest(sandbox, method, bootstrappedMethod)
    }

    companion object {
        val ROOMS = listOf("Lobby", "Omega dev", "Marketplace talk").map { GatewayStub.Room.named(it) }

        private val gateway: GatewayStub by lazy {
            val settings = Properties()
            StandInRunner::class.java.getResourceAsStream("/shared-node.properties")!!.use(settings::load)
            GatewayStub(URI(settings.getProperty("apiBaseUrl")).port, ROOMS).start()
        }
    }
}
