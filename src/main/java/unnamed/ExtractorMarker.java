/*
 * Empty marker implementation of ExtractorTag with no state.
 */
package unnamed;

public final class ExtractorMarker implements ExtractorTag {
}
