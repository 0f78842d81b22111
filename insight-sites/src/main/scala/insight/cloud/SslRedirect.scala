package insight.cloud

object SslRedirect {
  /** The scheme the client used, as the proxy in front of the server passes it on. */
  val ProtoHeader = "X-Forwarded-Proto"
}
