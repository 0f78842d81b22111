package insight.mustache

import java.io.{StringReader, StringWriter}

import scala.jdk.CollectionConverters._

import com.github.mustachejava.{DefaultMustacheFactory, Mustache}
import com.github.mustachejava.reflect.ReflectionObjectHandler

/** A compiled Mustache template; get yields the compiled form, compiled anew each time if asked. */
class Template private (get: () => Mustache) {
  def render(scope: Any): String = {
    val writer = new StringWriter
    get().execute(writer, scope).flush()
    writer.toString
  }
}

object Template {
  /** Lets Scala's Option, Map and other collections act as their Java counterparts in templates. */
  private object ScalaObjectHandler extends ReflectionObjectHandler {
    override def coerce(obj: AnyRef): AnyRef = obj match {
      case Some(value: AnyRef) => coerce(value)
      case None => null
      case map: collection.Map[_, _] => map.asJava
      case iterable: Iterable[_] => iterable.asJava
      case _ => super.coerce(obj)
    }
  }

  private def factory() = {
    val f = new DefaultMustacheFactory
    f.setObjectHandler(ScalaObjectHandler)
    f
  }

  private val shared = factory()

  /** path is a file path or a classpath name; recompile re-reads it on every render. */
  def apply(path: String, recompile: Boolean = false): Template =
    if (recompile) new Template(() => factory().compile(path))
    else new Template(() => shared.compile(path))

  def inline(text: String): Template = {
    val compiled = shared.compile(new StringReader(text), "inline")
    new Template(() => compiled)
  }
}
