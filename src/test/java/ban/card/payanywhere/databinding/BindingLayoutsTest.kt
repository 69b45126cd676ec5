/*
 * Finds every generated Binding class in five databinding packages and calls each one's static
 * inflate with a themed activity context. Any error is collected as "Name: cause". The test passes
 * only if no binding fails.
 */
package ban.card.payanywhere.databinding

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.view.ContextThemeWrapper
import androidx.fragment.app.FragmentActivity
import androidx.viewbinding.ViewBinding
import ban.card.payanywhere.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.io.File

/** Every built ViewBinding inflates its own layout: the layout has each view bind() looks up, of its type. */
@RunWith(RobolectricTestRunner::class)
class BindingLayoutsTest {

    private val packages = listOf(
        "ban.card.payanywhere", "com.jalrorex.panywhere.presentation", "com.jalrorex.paymentengine",
        "com.jalrorex.paengine", "com.jalrorex.kds",
    ).map { "$it.databinding" }

    @Test
    fun everyBindingInflatesItsLayout() {
        // Inflated in an activity, as the home screens' layouts put their drawer fragment in there.
        val context = ContextThemeWrapper(Robolectric.buildActivity(FragmentActivity::class.java).create().get(), R.style.AppTheme)
        val inflater = LayoutInflater.from(context)
        val bindings = packages.flatMap { bindingClasses(it) }
        // Reflection wraps what inflate throws in an InvocationTargetException, so the cause is
        // reported when there is one.
        val failures = bindings.mapNotNull { cls ->
            runCatching {
                // A binding with inflate(LayoutInflater) is inflated alone; one without it falls
                // back to inflate(LayoutInflater, ViewGroup), with a throwaway FrameLayout as the
                // parent.
                val binding = cls.methods.firstOrNull { it.name == "inflate" && it.parameterTypes.contentEquals(arrayOf(LayoutInflater::class.java)) }
                    ?.invoke(null, inflater)
                    // a <merge> layout inflates into its parent
                    ?: cls.getMethod("inflate", LayoutInflater::class.java, ViewGroup::class.java).invoke(null, inflater, FrameLayout(context))
                (binding as ViewBinding).root
            }.exceptionOrNull()?.let { "${cls.simpleName}: ${it.cause ?: it}" }
        }
        // The count keeps an empty search, such as a wrong package name, from passing with nothing
        // checked.
        assertTrue("no bindings found", bindings.size > 250)
        assertEquals("", failures.joinToString("\n"))
    }

    /**
     * Each package name becomes a directory path, and every class-loader resource of that name is
     * listed as a directory. A jar: URL is not hierarchical, so File(URI) would throw on it; the
     * classes must lie unpacked on disk. The class name is the file name without ".class".
     */
    private fun bindingClasses(pkg: String): List<Class<*>> =
        javaClass.classLoader!!.getResources(pkg.replace('.', '/')).toList()
            .flatMap { File(it.toURI()).listFiles().orEmpty().toList() }
            .map { it.name }.filter { it.endsWith("Binding.class") }
            .map { Class.forName("$pkg.${it.removeSuffix(".class")}") }
}
