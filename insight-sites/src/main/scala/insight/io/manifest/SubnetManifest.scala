/*
 * Defines the JSON shape of a subnet manifest and its theme. Each spray-json format uses the
 * case-class field names as its keys.
 */
package insight.io.manifest

import spray.json._

case class Theme(logo: Option[String] = None)

object Theme extends DefaultJsonProtocol {
  /**
   * Since logo is an Option, a missing field reads as None, so a theme stored as {} is valid.
   */
  implicit val format: RootJsonFormat[Theme] = jsonFormat1(Theme.apply)
}

/** authorizations holds the usernames allowed to work on the subnet. */
case class SubnetManifest(
  id: String,
  name: Option[String],
  theme: Theme,
  defaultVnet: String,
  authorizations: Set[String])

object SubnetManifest extends DefaultJsonProtocol {
  /**
   * A missing name reads as None, but the other four fields are required.
   */
  implicit val format: RootJsonFormat[SubnetManifest] = jsonFormat5(SubnetManifest.apply)
}
