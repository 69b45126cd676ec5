import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import backend.BackendStandIn
import ban.card.payanywhere.R
import ban.card.payanywhere.databinding.ActivityLoginBinding
import com.jalrorex.ui.login.LoginActivity
import com.jalrorex.ui.login.grantRequestedPermissions
import com.jalrorex.ui.login.waitForNextScreen
import java.io.File
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.time.Duration

/**
 * Starts the app as a user would, under Robolectric, against the backend stand-in on loopback:
 * the login screen, the login with the given user, and each screen the app opens after it up to
 * the home screen. Each screen's text is printed and its picture written to target/start/.
 * Not a test (its name does not end in Test); run it with the README's start command:
 *   mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false \
 *       -Dstart.username=owner@example.com -Dstart.password=secret
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    companion object {
        /**
         * Read from -Dstart.username and -Dstart.password. The defaults are the values in the
         * start command above.
         */
        private val username = System.getProperty("start.username", "owner@example.com")
        private val password = System.getProperty("start.password", "secret")
        private lateinit var backend: BackendStandIn

        @BeforeClass @JvmStatic
        fun startBackend() {
            // Started once before any activity is built, and the app is pointed at it, so the
            // login goes to this backend.
            backend = BackendStandIn(username, password).start()
            backend.pointAppHere()
        }

        @AfterClass @JvmStatic
        fun stopBackend() = backend.stop()
    }

    /**
     * Created once per instance so show() can write without checking. Files are named by step and
     * screen, so a rerun overwrites the earlier pictures.
     */
    private val out = File("target/start").apply { mkdirs() }
    private var step = 0

    @Test
    fun start() {
        // The user has granted what the app asks for.
        grantRequestedPermissions()
        // setup() drives the activity through create, start and resume before get() returns it.
        var activity: Activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        show(activity)
        // The first child of the content view is the login layout's root, which bind() expects.
        ActivityLoginBinding.bind(activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0)).run {
            userNameEditText.setText(username)
            passwordEditText.setText(password)
            logIn.performClick()
        }
        // Each screen the app starts is opened in turn, until the home screen or nothing new.
        repeat(6) {
            // A missing next screen ends the run. So does an intent without a component, since no
            // activity class can be built from it.
            val next = activity.waitForNextScreen(300) ?: return println("== no further screen")
            if (next.component == null) return println("== the app asks another app: $next")
            // The intent is passed on so the new activity sees its extras.
            activity = Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<Activity>, next).setup().get()
            show(activity)
            // Checked after show(), so the home screen is still printed and drawn.
            if (activity.javaClass.simpleName.contains("Home")) return
            // The device PIN the app offers after the first login is skipped.
            activity.findViewById<View>(R.id.skipSetupButton)?.takeIf { it.isShown }?.performClick()
        }
    }

    private fun show(activity: Activity) {
        // Advances the main looper by a second so posted work runs and the screen is laid out
        // before it is read and drawn.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val root = activity.window.decorView
        val name = "${++step}-${activity.javaClass.simpleName}"
        println("== screen $name")
        texts(root).forEach { println("   $it") }
        // At least 1 by 1, since createBitmap throws on a zero width or height, as a view not yet
        // laid out has.
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File(out, "$name.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    private fun texts(view: View): List<String> = when {
        // Hidden views are skipped with all their children, and blank texts are dropped.
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
