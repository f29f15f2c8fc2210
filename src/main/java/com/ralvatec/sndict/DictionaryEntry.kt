/*
 * One lookup result; source, suggestions and exampleSentence have defaults, while partOfSpeech
 * must be passed, possibly as null.
 */
package com.ralvatec.sndict

data class DictionaryEntry(
    val word: String,
    val definition: String,
    val partOfSpeech: String?,
    val source: String = "Unknown",
    val suggestions: List<String> = emptyList(),
    val exampleSentence: String? = null
)
