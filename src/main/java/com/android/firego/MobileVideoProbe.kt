/*
 * Suspending pass-through to StreamProbe.detect for a stream address.
 */
package com.android.firego

suspend fun probeStream(streamUrl: String): StreamProbe.Result {
  return StreamProbe.detect(streamUrl)
}
