/*
 * Creates authors and checks their passwords. Each author gets 16 random bytes as a web token,
 * hex-encoded to 32 characters. The token is used in the sign-in cookie and also as the salt of
 * the PBKDF2-HMAC-SHA256 password hash.
 */
package insight.iohelp

import java.security.{MessageDigest, SecureRandom}
import java.util.HexFormat
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.PBEKeySpec

import insight.io.authors.Author

object Authors {
  private val random = new SecureRandom

  def mk(username: String, email: String, password: String, fullname: String): Author = {
    val token = new Array[Byte](16)
    random.nextBytes(token)
    val webToken = HexFormat.of.formatHex(token)
    // The "@" sigil is added here, so callers pass the bare name.
    Author("@" + username, email, fullname, webToken, hash(webToken, password))
  }

  def isValidWebTokenPassword(author: Author, password: String): Boolean =
    // Recomputes the hex hash from the stored token and compares it with the stored hash via
    // MessageDigest.isEqual.
    MessageDigest.isEqual(hash(author.webToken, password).getBytes, author.passwordHash.getBytes)

  /** The password hashed with the web token as its salt. */
  private def hash(webToken: String, password: String): String = {
    // 10000 iterations and a 256-bit key, which gives 64 hex characters after formatHex.
    val spec = new PBEKeySpec(password.toCharArray, webToken.getBytes, 10000, 256)
    HexFormat.of.formatHex(SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded)
  }
}
