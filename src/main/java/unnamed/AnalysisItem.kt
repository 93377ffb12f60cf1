/*
 * An analysis shown in a list is a ContentItem under another name.
 */
package unnamed

typealias AnalysisItem = ContentItem
