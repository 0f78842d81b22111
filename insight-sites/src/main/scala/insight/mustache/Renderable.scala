package insight.mustache

/** A view that renders its template with itself as the scope. */
trait Renderable {
  def template: Template

  def render(): String = template.render(this)
}
