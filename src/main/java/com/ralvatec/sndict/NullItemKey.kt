/*
 * A key function that returns null for every entry, whatever its contents.
 */
package com.ralvatec.sndict

object NullItemKey: (DictionaryEntry) -> Nothing? {
  override fun invoke(item: DictionaryEntry): Nothing? = null
}
