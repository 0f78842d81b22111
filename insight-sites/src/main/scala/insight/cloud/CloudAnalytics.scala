package insight.cloud

import akka.http.scaladsl.model.DateTime
import akka.http.scaladsl.model.headers.HttpCookie

object CloudAnalytics {
  /** While this cookie is set, the pages send no analytics. */
  val DisableCookie = HttpCookie("DisableAnalytics", "true", expires = Some(DateTime.MaxValue), path = Some("/"))
}
