/*
 * Carries whether the join page shows its post-join state.
 */
package insight.sites

case class JoinData(
  joined: Boolean = false)
