/*
 * Runs one job from C: it fetches bytes through y1, parses them with A against job.d, and stores
 * the raw bytes in the p cache under job.e.b(). A failure at any stage becomes l0_2 and skips
 * every later stage, so nothing is cached. The method returns nothing, so its only effect is the
 * cache write.
 */
package com.zalmeza.android.fpjs_pro_internal

internal class B(@JvmField val a: C) : () -> Unit {
    override fun invoke() {
        val job = a
        val deps = job.a
        // Request
        var resp: f9 = try {
            // A null body is turned into a thrown exception so that it follows the same l0_2 path
            // as a failed request.
            val bodyBytes = (deps.a as y1).a(p0(deps.b), null, null, u1.a, v1.a).a ?: throw Exception()
            K7(bodyBytes)
        } catch (e: Throwable) {
            l0_2(e)
        }

        // Call Parser
        resp = when (val current = resp) {
            is K7 -> {
                val responseBytes = current.a as ByteArray
                // The raw bytes are kept next to the parsed y because the cache stores the
                // unparsed response, not the parse result.
                when (val parsed = (job.c as A).a(responseBytes, job.d)) {
                    is K7 -> K7((parsed.a as y) to responseBytes)
                    is l0_2 -> parsed
                }
            }

            is l0_2 -> current
        }

        // Only responses without an error are cached
        if (resp is K7) {
            val parsedResponse = (resp.a as Pair<*, *>).first as y
            // Any F other than D turns the result into l0_2, so the write below is skipped.
            if (parsedResponse.b !is D) {
                resp = l0_2(Exception(""))
            }
        }

        if (resp is K7) {
            val result = resp.a as Pair<*, *>
            val responseBytes = result.second as ByteArray
            val key = job.e.b()
            val cache = job.b as p
            // Locking on the cache instance orders this write with any other code that
            // synchronizes on the same p object; the value from l9.a is discarded.
            synchronized(cache) {
                l9.a(o_2(cache, key, responseBytes))
            }
        }
    }
}
