/*
 * Turns an index into a content type by applying the per-entry function to the entry at that
 * index.
 */
package com.ralvatec.sndict

class ItemsContentType(
	private val contentType: (DictionaryEntry) -> Any?,
	private val items: List<DictionaryEntry>,
) : (Int) -> Any? {
	override fun invoke(item: Int): Any? {
		return contentType(items[item])
	}
}
