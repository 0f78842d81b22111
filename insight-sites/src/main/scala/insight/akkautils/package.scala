/*
 * Lets a route complete with any Renderable view: the view renders itself to a string, which is
 * sent as text/html.
 */
package insight

import akka.http.scaladsl.marshalling.{Marshaller, ToEntityMarshaller}
import akka.http.scaladsl.model.MediaTypes

import insight.mustache.Renderable

package object akkautils {
  implicit val ViewMarshaller: ToEntityMarshaller[Renderable] =
    Marshaller.stringMarshaller(MediaTypes.`text/html`).compose[Renderable](_.render())
}
