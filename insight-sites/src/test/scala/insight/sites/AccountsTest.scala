/*
 * Drives sign-up, sign-in and sign-out through the full route on the console host. Each test uses
 * a fresh Fixture data folder, and the assertions check the JSON replies and the cookies that set
 * or clear the AuthToken.
 */
package insight.sites

import akka.http.scaladsl.model.StatusCodes._
import akka.http.scaladsl.model.headers.Cookie
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test

class AccountsTest {
  val f = new Fixture

  /**
   * Signs up bo with the given fields overriding the valid defaults, and returns the reply body.
   */
  def signUp(fields: (String, String)*) = f.body(f.createAuthor(fields: _*))

  def signIn(fields: (String, String)*) = f.post("http://console.example/signin", fields: _*)()

  @Test def signUpThenSignInByNameOrEmail(): Unit = {
    val cookie = f.signUp("ann")
    // The token starts with the username, because the cookie value has the form
    // "<username>-<webToken>-<seconds>".
    assertTrue(cookie.cookies.head.value.startsWith("@ann-"))
    f.expect(f.get("http://console.example/", cookie), OK, "Signed in as Full ann (@ann).", "/signout")
    // One account is reached by the bare name, the "@" name and the email, all with the same
    // password.
    for (name <- Seq("ann", "@ann", "ann@x.example")) {
      val response = signIn("usernameOrEmail" -> name, "password" -> "pw")
      assertEquals("""{"success":true}""", f.body(response))
      f.expect(f.get("http://console.example/", f.cookie(response)), OK, "Signed in as Full ann")
    }
    // The forged token matches no author, so the page falls back to the guest sign-up form.
    val guest = f.expect(f.get("http://console.example/", Cookie("AuthToken", "@ann-forged-1")), OK, "/create-author")
    assertFalse(guest.contains("Signed in"))
  }

  @Test def signUpRefusals(): Unit = {
    // Missing fields give a JSON Bad Request before any account check.
    val missing = f.post("http://console.example/create-author", "access" -> "guess", "username" -> "bo")()
    assertEquals("""{"error":"Bad Request","success":false}""", f.body(missing))
    // A wrong access code is refused with a message that names the access code.
    assertTrue(signUp("access" -> "guess").contains("access code"))
    assertEquals("""{"success":true}""", signUp())
    // The second sign-up changes only the email, so it clashes on the username, which is checked
    // first.
    assertTrue(signUp("email" -> "other@x.example").contains("That username is taken."))
    // With a new username but bo's default email, the email check refuses it.
    assertTrue(signUp("username" -> "other").contains("That email already has an account."))
  }

  @Test def signInRefusalsAndSignOut(): Unit = {
    f.signUp("cy")
    assertTrue(f.body(signIn("usernameOrEmail" -> "nobody", "password" -> "pw")).contains("User not found."))
    assertTrue(f.body(signIn("usernameOrEmail" -> "cy", "password" -> "bad")).contains("Your password was incorrect."))
    // A sign-in without a password field is a 400, not a JSON refusal.
    assertEquals(BadRequest, signIn("usernameOrEmail" -> "cy").status)
    val out = f.post("http://console.example/signout")()
    assertEquals((Found, "/"), (out.status, f.location(out)))
    // Sign-out redirects home and overwrites the cookie with the value "deleted".
    assertTrue(out.headers.exists(_.value.startsWith("AuthToken=deleted")))
  }
}
