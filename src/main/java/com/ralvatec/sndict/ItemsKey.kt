/*
 * Turns an index into a list key by applying the key function to that entry.
 */
package com.ralvatec.sndict

class ItemsKey(
	private val key: (DictionaryEntry) -> Any,
	private val items: List<DictionaryEntry>,
) : (Int) -> Any {
	override fun invoke(item: Int): Any {
		return key(items[item])
	}
}
