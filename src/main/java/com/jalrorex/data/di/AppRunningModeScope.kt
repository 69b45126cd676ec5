package com.jalrorex.data.di

import kotlin.jvm.JvmStatic
import kotlin.properties.Delegates
import org.koin.core.component.KoinScopeComponent
import org.koin.core.component.newScope
import org.koin.core.scope.Scope
import org.koin.core.scope.ScopeCallback

/**
 * Single Source of Truth that abstracts the types of very high level Scope types supported from provisioning.
 *
 * Sub-classes are concrete type implementations.
 *
 * Provisioning methods will call the getKoinScope() method to get a safe access to the koin Scope object regardless of
 * the specific Scope being used at the time ot the call
 *
 * The default scope will be [NotSet].
 *
 * The scope becomes [Live] when getKoinScope() is called while no scope is set.
 *
 */
sealed class AppRunningModeScope {
  /**
   * The scope is currently not set. If asked for a scope (see getKoinScope()) it will
   * switch to a Live instance of AppRunningModeScope
   */
  object NotSet : AppRunningModeScope()

  /**
   * Live mode scope of the scope for use during normal operations
   */
  class Live : AppRunningModeScope(), KoinScopeComponent {
    override val scope: Scope by newScope()
  }

  /**
   * TestDrive mode scope of the scope for use during demo operations.
   */
  class Test : AppRunningModeScope(), KoinScopeComponent {
    override val scope: Scope by newScope()
  }

  override fun hashCode(): Int {
    return super.hashCode()
  }

  override fun equals(other: Any?): Boolean {
    // Identity equality means two separate Live instances never compare equal, so the mode checks
    // use type tests rather than equality.
    return this === other
  }

  companion object {
    /**
     * The current scope being managed. The previous scope is closed when a new one is set.
     * Also registers a callback so that if the scope is closed by koin this class will know about it.
     */
    private var curScope: AppRunningModeScope by Delegates.observable(NotSet) { _, oldValue, newValue ->
      // Ensure that the Koin Scope that was previously active is closed
      if ((oldValue is Live) && !oldValue.scope.closed) {
        // Skipping scopes Koin already closed avoids closing them twice.
        oldValue.closeScope()
      } else if (oldValue is Test) {
        if (!oldValue.scope.closed) {
          oldValue.closeScope()
        }
      }

      // Register a callback to be notified when the new scope is closed.
      if (newValue is KoinScopeComponent) {
        // Register the callback
        newValue.scope.registerCallback(object : ScopeCallback {
          override fun onScopeClose(scope: Scope) {
            // If we are still the active AppRunningModeScope - unset it
            val curScope = curScope // Make local copy - curScope is a delegate
            // The check keeps a late close of an already replaced scope from resetting the newer
            // active scope to NotSet.
            if (curScope is KoinScopeComponent && curScope.scope == scope) {
              AppRunningModeScope.curScope = NotSet
            }
          }
        })
      }
    }

    /**
     * the current mode of the app
     */
    @JvmStatic
    fun isLive() = !isTestDrive()

    /**
     * the current mode of the app
     */
    @JvmStatic
    fun isTestDrive() = curScope is Test

    @JvmStatic
    fun setTestDrive(isTestDrive: Boolean) {
      // Change the scope mode as needed
      curScope = if (isTestDrive && curScope !is Test) {
        Test()
      } else if (!isTestDrive && curScope !is Live) {
        Live()
      } else {
        // Already in the correct mode
        return
      }
    }


    /**
     * This method allows for safe access to resolve injection of a dependency for java clients
     */
    @JvmStatic
    fun getKoinScope(): Scope {
      // The lock is on the current scope object, which changes when curScope is reassigned, so two
      // callers may hold different locks.
      synchronized(curScope) {
        // This shouldn't be null, but we'll default to Live anyways
        val scope = curScope
        if (scope is KoinScopeComponent) {
          return scope.scope
        } else {
          // Create a new Live scope
          return Live().also { curScope = it }.scope
        }
      }
    }

    @JvmStatic
    fun close() {
      // Setting NotSet closes the active scope through the observer; the next getKoinScope call
      // then creates a fresh Live scope.
      curScope = NotSet
    }

    @JvmStatic
    fun <T : Any> get(clazz: Class<T>): T = getKoinScope().get(clazz.kotlin)

    /** Kotlin form of [get] that takes the type from the call site. */
    inline fun <reified T : Any> get(): T = get(T::class.java)
  }
}
