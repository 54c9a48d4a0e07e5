/*
 * Marker annotation with no members, applicable only to classes.
 */
package app.ui

@Target(AnnotationTarget.CLASS)
annotation class TypeMarker {
}
