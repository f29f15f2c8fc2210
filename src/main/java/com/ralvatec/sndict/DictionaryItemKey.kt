/*
 * Turns a per-entry key function into an index-based one by reading items[index].
 */
package com.ralvatec.sndict

class DictionaryItemKey(private val key: (DictionaryEntry) -> Any?, private val items: List<DictionaryEntry>): (Int) -> Any? {
  override fun invoke(index: Int): Any? = key(items[index])
}
