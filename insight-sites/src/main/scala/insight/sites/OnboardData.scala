/*
 * Picks the onboarding treatment and whether it starts immediately.
 */
package insight.sites

case class OnboardData(
  treatment: OnboardTreatment,
  startImmediately: Boolean = false)
