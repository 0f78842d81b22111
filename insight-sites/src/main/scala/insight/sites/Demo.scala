/*
 * Pairs a demo link path with its display label for landing pages.
 */
package insight.sites

case class Demo(href: String, name: String)
