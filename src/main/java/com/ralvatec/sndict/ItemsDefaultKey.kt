/*
 * Returns null as the key for every entry, whatever it holds.
 */
package com.ralvatec.sndict

object ItemsDefaultKey : (DictionaryEntry) -> Any? {
	override fun invoke(item: DictionaryEntry): Any? {
		return null
	}
}
