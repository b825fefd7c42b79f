package com.qd.jhcustomer

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.qd.api.RestApi
import com.qd.stubserver.StubServer
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.fail
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.net.InetSocketAddress

/** Starts the stand-in backend with the tests' own data and points the app's session at it as the driver. */
@RunWith(RobolectricTestRunner::class)
abstract class ServerTest {
    lateinit var server: StubServer
    lateinit var api: RestApi

    @Before
    fun startServer() {
        // Port 0 lets the system choose a free port, which is read back through port().
        server = StubServer.start(0, "src/test/resources/server-data.json")
        api = RestApi.getInstance(RuntimeEnvironment.getApplication())
        api.server = "http://127.0.0.1:${server.port()}"
        // Every test starts signed in with this driver session unless it signs in again.
        signIn("driver-token", 3, 103, 3, "张师傅")
    }

    /**
     * Set only when answer() runs, and stopped after the test along with the main server.
     */
    private var fixed: HttpServer? = null

    @After
    fun stopServer() {
        server.stop()
        fixed?.stop(0)
    }

    /** Points the app at a server of the test's own: code 1 with the given data (JSON text) by method, else []. */
    fun answer(vararg data: Pair<String, String>) {
        // The path after "/" is the method name. answer("getWayBillTrack" to "null") makes
        // /getWayBillTrack reply {"code":1,"message":"","data":null}, and any other path gets data
        // [].
        fixed = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/") { ex ->
                val reply = """{"code":1,"message":"","data":${data.toMap()[ex.requestURI.path.substring(1)] ?: "[]"}}"""
                    .toByteArray()
                // The content length is the exact byte count of the reply, so the body is sent
                // without chunking.
                ex.sendResponseHeaders(200, reply.size.toLong())
                ex.responseBody.use { it.write(reply) }
            }
            start()
        }
        api.server = "http://127.0.0.1:${fixed!!.address.port}"
    }

    fun signIn(token: String, userId: Int, partyId: Int, jhId: Int, name: String, status: String = "认证通过") {
        api.token = token
        api.userId = userId
        // userType is given the same number as userId.
        api.userType = userId
        api.userIdServer = partyId
        api.userIdInJhServer = jhId
        api.name = name
        api.appStatus = status
    }

    /** Runs the main looper until the condition holds (background requests finish in between). */
    fun idleUntil(what: String = "condition", condition: () -> Boolean) {
        // Up to 400 rounds with a 10 ms sleep each give at least four seconds before failing. The
        // sleep lets background threads post their results.
        repeat(400) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(10)
        }
        fail("timed out waiting for $what")
    }

    fun Activity.text(id: Int): String = findViewById<TextView>(id).text.toString()

    fun View.text(id: Int): String = findViewById<TextView>(id).text.toString()

    fun toast(): String? = ShadowToast.getTextOfLatestToast()

    /** Sends a request as the app does and returns the reply's data (to see what a write changed). */
    fun read(path: String, vararg pairs: Pair<String, Any>): Any? =
        api.post(path, mapOf("token" to api.token, *pairs)).data
}
