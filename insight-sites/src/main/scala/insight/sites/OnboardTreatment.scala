/*
 * Names the two onboarding variants by their bundle file prefix.
 */
package insight.sites

case class OnboardTreatment(bundle: String)

object OnboardTreatment {
  object A extends OnboardTreatment("OnboardA")
  object B extends OnboardTreatment("OnboardB")
}
