/*
 * Rebuilds each outgoing request for a single origin. It first refuses plain-HTTP requests when
 * the origin uses HTTPS. It then removes credential and identity headers, and adds back only what
 * OriginPolicy.headersFor returns for the request URL.
 */
package com.crystal.player.api

import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Strips sensitive headers from each request and applies the headers that
 * OriginPolicy allows for the given origin. Refuses HTTPS downgrades.
 */
class OriginHeaderInterceptor(
 private val origin: String,
 private val headers: Map<String, String>
) : Interceptor {
 override fun intercept(chain: Interceptor.Chain): Response {
  val request = chain.request()
  if (origin.startsWith("https://") && !request.url.isHttps) {
   throw IOException("HTTPS downgrade refused")
  }
  val builder = request.newBuilder()
  SENSITIVE_HEADERS.forEach(builder::removeHeader)
  // header() replaces any existing value, so a policy value overrides a same-named header the
  // caller set.
  OriginPolicy.headersFor(request.url.toString(), origin, headers)
   .forEach { (name, value) -> builder.header(name, value) }
  return chain.proceed(builder.build())
 }

 private companion object {
  val SENSITIVE_HEADERS = listOf(
   "Authorization", "Cookie", "Proxy-Authorization", "X-Emby-Token",
   "Referer", "X-User-Agent"
  )
 }
}
