/*
 * Declares a case class with no fields, so all its instances compare equal.
 */
package insight.sites

case class VisionData()
