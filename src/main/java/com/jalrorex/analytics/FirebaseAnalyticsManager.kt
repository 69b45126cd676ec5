/*
 * Sets Firebase Analytics user properties, fetching the Context from Koin and the analytics
 * instance again on every call.
 */
package com.jalrorex.analytics

import android.content.Context
import com.google.firebase.analytics.FirebaseAnalytics
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class FirebaseAnalyticsManager : AnalyticsManager, KoinComponent {
	override fun setProperty(key: String, value: String?) {
		FirebaseAnalytics.getInstance(get<Context>()).setUserProperty(key, value)
	}
}
