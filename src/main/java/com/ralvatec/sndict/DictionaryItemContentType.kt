/*
 * Adapts a per-entry content-type function to the index-based form by looking up items.
 */
package com.ralvatec.sndict

class DictionaryItemContentType(private val contentType: (DictionaryEntry) -> Any?, private val items: List<DictionaryEntry>): (Int) -> Any? {
  override fun invoke(index: Int): Any? = contentType(items[index])
}
