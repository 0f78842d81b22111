/*
 * Defines the HTTP routes shared by several site hosts: landing pages at each host's root, extra
 * pages for some hosts, and form posts that record an email and mail a sign-up alert. Alternatives
 * joined with ~ are tried in order, so an earlier match wins and a rejection falls through to the
 * next one. Each submitted email goes to writeEmail before the alert is sent through the passed
 * SendEmail.
 */
package insight.sites

import akka.http.scaladsl.model.{StatusCodes, Uri}
import akka.http.scaladsl.server._
import akka.http.scaladsl.server.Directives._

import insight.akkautils._

import insight.cloud._
import insight.iocache._
import insight.mustache._
import insight.sites.cloud.Signin

object Landing {
  val AlertAddress = "notify@mail.example"

  /**
   * If a request's user agent contains this text, possiblyNotify sends no click mail.
   */
  val FilterAgentString = "Google-Ads-Overview"

  val SignupAlertSubject = Template.inline("New Auth: {{email}}")

  /**
   * Triple braces insert values unescaped, and agent comes from the request header rather than the
   * form.
   */
  val SignupAlertBody = Template.inline(
    """
      |name: {{{name}}}
      |email: {{{email}}}
      |page: {{{page}}}
      |screen: {{{screen}}}
      |agent: {{{agent}}}
      |
      |""".stripMargin)

  val ClickBody = Template.inline(
    """
      |uri: {{{uri}}}
      |referrer: {{{refer}}}
      |agent: {{{agent}}}
      |""".stripMargin)

  val ClickSubject = "Click!"

  def route(
    views: SiteViews,
    getCompilation: () => Compilation,
    writeEmail: String => Unit,
    sendEmail: SendEmail) =
    pathSingleSlash {
      host(SiteHost.PTI.names: _*) {
        get {
          complete(views.landing(LandingData(SiteHost.PTI)))
        }
      } ~
        host(SiteHost.App.names: _*) {
          get {
            complete(views.landing(LandingData(SiteHost.App)))
          }
        } ~
        host(SiteHost.WhatIs.names: _*) {
          get {
            complete(views.landing(LandingData(SiteHost.WhatIs)))
          }
        } ~
        host(SiteHost.Open.names: _*) {
          get {
            complete(views.landing(LandingData(SiteHost.Open)))
          }
        } ~
        host(SiteHost.Cloud.names: _*) {
          optionalCookie(Signin.AuthCookieName) { atOpt =>
            // The cookie's token is looked up in the compilation fetched for this request, and a
            // missing cookie or unknown token leaves author as None, which gives a guest landing.
            val author = atOpt.map(_.value).flatMap(getCompilation().authors.getByAuthToken)
            get {
              complete(views.landing(LandingData(SiteHost.Cloud, author)))
            }
          }
        } ~
        host(SiteHost.Claimspace.names: _*) {
          get {
            complete(views.landing(LandingData(SiteHost.Claimspace)))
          }
        }
    } ~
      host(SiteHost.AllHostNames: _*) {
        // Every known host answers robots.txt with an empty body.
        path("robots.txt") {
          complete("")
        }
      } ~
      host(SiteHost.Claimspace.names: _*) {
        get {
          path("join") {
            complete(views.join(JoinData()))
          } ~
            path("vision") {
              complete(views.vision(VisionData()))
            }
        }
      } ~
      host(SiteHost.Cloud.names: _*) {
        // Sign-in reuses the Cloud landing, with no author and signin set to true.
        path("signin") {
          get {
            complete(views.landing(LandingData(SiteHost.Cloud, None, true)))
          }
        }
      } ~
      host(SiteHost.App.names: _*) {
        // For exact /cancer a click notice is mailed first, even for the redirect cases. The v
        // parameter then picks the page: a gives treatment A, imm gives B starting immediately,
        // red and sci redirect, and any other value or no v gives B.
        path("cancer") {
          get {
            extractRequestContext { ctx =>
              parameterMap { pms =>
                possiblyNotify(ctx, pms, sendEmail)
                pms.get("v") match {
                  case Some("a") =>
                    complete(views.onboard(OnboardData(OnboardTreatment.A)))
                  case Some("imm") =>
                    complete(views.onboard(OnboardData(OnboardTreatment.B, true)))
                  case Some("red") =>
                    redirect(Uri("/os-cancer"), StatusCodes.Found)
                  case Some("sci") =>
                    redirect(Uri("/os-cancer/science"), StatusCodes.Found)
                  case _ =>
                    complete(views.onboard(OnboardData(OnboardTreatment.B)))
                }
              }
            }
          }
        } ~
          pathPrefix("cancer") {
            get {
              complete(views.onboard(OnboardData(OnboardTreatment.A)))
            }
          } ~
          path("payments") {
            complete(views.oneOff(_.payments))
          } ~
          path("contact") {
            complete(views.oneOff(_.contact))
          } ~
          post {
            path("onboard") {
              extractRequest { req =>
                formFieldMap { ffm =>
                  // If the form has no email field, NONE is recorded and mailed.
                  val email = ffm.getOrElse("email", "NONE")
                  writeEmail(email)
                  val agent = {
                    val optAg = req.getHeader("User-Agent")
                    if (optAg.isPresent) Some(optAg.get) else None
                  }
                  val subj = SignupAlertSubject.render(ffm)
                  // The agent key is added last, so it overrides any form field named agent.
                  val body = SignupAlertBody.render(ffm ++ Map("agent" -> agent.map(_.value)))

                  sendEmail(AlertAddress, AlertAddress, subj, body)

                  complete("OK")
                }
              }
            }
          }
      } ~
      host(SiteHost.AllHostNames: _*) {
        // Runs the same sign-up flow as /onboard, but accepts the POST on every known host.
        post {
          path("auth") {
            extractRequest { req =>
              formFieldMap { ffm =>
                val email = ffm.getOrElse("email", "NONE")
                writeEmail(email)
                val agent = {
                  val optAg = req.getHeader("User-Agent")
                  if (optAg.isPresent) Some(optAg.get) else None
                }
                val subj = SignupAlertSubject.render(ffm)
                val body = SignupAlertBody.render(ffm ++ Map("agent" -> agent.map(_.value)))

                sendEmail(AlertAddress, AlertAddress, subj, body)

                complete("OK")
              }
            }
          }
        }
      }

  /** Mails a click notice, unless the request comes from the filtered agent. */
  def possiblyNotify(ctx: RequestContext, pms: Map[String, String], sendEmail: SendEmail) = {
    // A missing user agent still sends mail, because exists on None is false.
    val agent = ctx.request.headers.find(_.is("user-agent")).map(_.value)
    if (!agent.exists(_ contains FilterAgentString)) {
      // The uri and agent keys override query parameters of the same name, and refer is filled
      // only when the query supplies it.
      val body = ClickBody.render(pms ++ Map("uri" -> Some(ctx.request.uri.toString), "agent" -> agent))
      sendEmail(AlertAddress, AlertAddress, ClickSubject, body)
    }
  }
}
