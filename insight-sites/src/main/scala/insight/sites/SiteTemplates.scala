/*
 * Builds the site's mustache page templates, each as a field created when the class is
 * constructed. In Local the pages are read from the source tree and may recompile; in other
 * environments they are loaded by bare file name.
 */
package insight.sites
import insight.cloud.Environment
import insight.cloud.Environment._
import insight.mustache.Template
import java.nio.file.Paths

object SiteTemplates {
  val ProductionTemplateFormat = "%s.html"
  /**
   * The path is relative to the process working directory, so it resolves only when the JVM starts
   * in the folder that contains insight-sites.
   */
  val LocalTemplateFormat = Paths.get(System.getProperty("user.dir"), "insight-sites/src/main/html/%s.html").toString

}

class SiteTemplates(environment : Environment) {
  import SiteTemplates._
  def isDev = environment == Local

  // Local templates are read from the source tree; elsewhere they come from the classpath
  private def mk(name : String, recompile : Boolean = false) = {
    if (environment == Local) Template(LocalTemplateFormat format name, recompile)
    else Template(ProductionTemplateFormat format name)
  }

  /**
   * isDev is true only in Local, so recompilation is requested there alone; the non-Local branch
   * of mk ignores the flag anyway.
   */
  val notFound = mk("NotFound", isDev)
  val landing = mk("Landing", isDev)
  val error = mk("Error", isDev)

  val cloudLanding = mk("CloudLanding", isDev)
  val ptiLanding = mk("PTILanding", isDev)
  val dashboard = mk("Dashboard", isDev)
  val join = mk("Join", isDev)
  val vision = mk("Vision", isDev)
  val onboardCancerA = mk("OnboardCancerA", isDev)
  val onboardCancerB = mk("OnboardCancerB", isDev)
  val payments = mk("Payments", isDev)
  val contact = mk("Contact", isDev)

}
