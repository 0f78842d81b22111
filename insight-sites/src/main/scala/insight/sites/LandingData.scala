/*
 * Selects the landing host, the signed-in author if any, and sign-in mode.
 */
package insight.sites

import insight.io.authors.Author

case class LandingData(
  host: SiteHost,
  author: Option[Author] = None,
  signin: Boolean = false)
