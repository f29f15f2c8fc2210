package com.ralvatec.sndict.stubs

import android.database.sqlite.SQLiteDatabase
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URL
import java.net.URLConnection
import java.net.URLDecoder
import java.net.URLStreamHandler
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import org.json.JSONArray
import org.json.JSONObject

/**
 * Stand-in for the three servers the app calls, which can't be reached here: the WordNet download
 * (raw.githubusercontent.com), the online dictionary (api.dictionaryapi.dev) and Tatoeba's sentence
 * search (tatoeba.org). One HTTP server on this machine answers from the data files in stubs/
 * (wordnet.tsv, online.tsv and sentences.txt, each described in its first line). start() points those https hosts at it with a URL
 * stream handler factory, so the app keeps its own URLs. It runs inside Robolectric, whose SQLite
 * builds the WordNet file.
 */
object StubServers {
    private val HOSTS = setOf("raw.githubusercontent.com", "api.dictionaryapi.dev", "tatoeba.org")
    private const val PORT_PROPERTY = "sndict.stubs.port"
    private val dir = File("stubs")

    /** Starts the server once per process; later calls, from any Robolectric sandbox, find it running. */
    @Synchronized
    fun start() {
        if (System.getProperty(PORT_PROPERTY) != null) return
        val zip = wordNetZip()
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        server.createContext("/x-englishwordnet/") { send(it, 200, zip) }
        server.createContext("/api/v2/entries/en/") { exchange ->
            val word = exchange.requestURI.path.substringAfterLast('/').lowercase()
            val json = onlineEntry(word)
            if (json == null) send(exchange, 404, """{"title":"No Definitions Found"}""".toByteArray())
            else send(exchange, 200, json.toString().toByteArray())
        }
        server.createContext("/en/api_v0/search") { exchange ->
            val query = exchange.requestURI.rawQuery.split('&')
                .firstOrNull { it.startsWith("query=") }?.let { URLDecoder.decode(it.substring(6), "UTF-8") }.orEmpty()
            val results = JSONArray()
            data("sentences.txt").filter { it.contains(query, ignoreCase = true) }
                .forEach { results.put(JSONObject().put("text", it)) }
            send(exchange, 200, JSONObject().put("results", results).toString().toByteArray())
        }
        server.start()
        val port = server.address.port
        URL.setURLStreamHandlerFactory { protocol ->
            if (protocol != "https") null else object : URLStreamHandler() {
                override fun openConnection(u: URL): URLConnection {
                    if (u.host !in HOSTS) throw IOException("No network here for ${u.host}")
                    return URL("http", "localhost", port, u.file).openConnection()
                }
            }
        }
        System.setProperty(PORT_PROPERTY, port.toString())
    }

    /** Builds a SQLite file in the WordNet schema (words, senses, synsets, poses) from wordnet.tsv. */
    fun buildWordNet(target: File) {
        target.delete()
        val db = SQLiteDatabase.openOrCreateDatabase(target, null)
        db.execSQL("CREATE TABLE poses (posid INTEGER PRIMARY KEY, pos TEXT NOT NULL)")
        db.execSQL("CREATE TABLE words (wordid INTEGER PRIMARY KEY, word TEXT NOT NULL)")
        db.execSQL("CREATE TABLE synsets (synsetid INTEGER PRIMARY KEY, posid INTEGER NOT NULL, definition TEXT NOT NULL)")
        db.execSQL("CREATE TABLE senses (wordid INTEGER NOT NULL, synsetid INTEGER NOT NULL, tagcount INTEGER NOT NULL)")
        val posIds = mutableMapOf<String, Int>()
        val wordIds = mutableMapOf<String, Int>()
        data("wordnet.tsv").forEachIndexed { index, line ->
            val (word, pos, tagCount, definition) = line.split('\t')
            val posId = posIds.getOrPut(pos) {
                (posIds.size + 1).also { db.execSQL("INSERT INTO poses VALUES (?, ?)", arrayOf<Any>(it, pos)) }
            }
            val wordId = wordIds.getOrPut(word) {
                (wordIds.size + 1).also { db.execSQL("INSERT INTO words VALUES (?, ?)", arrayOf<Any>(it, word)) }
            }
            db.execSQL("INSERT INTO synsets VALUES (?, ?, ?)", arrayOf<Any>(index + 1, posId, definition))
            db.execSQL("INSERT INTO senses VALUES (?, ?, ?)", arrayOf<Any>(wordId, index + 1, tagCount.toInt()))
        }
        db.close()
    }

    /** The download: a notes entry, then the .sqlite, as the real archive may hold more than one file. */
    private fun wordNetZip(): ByteArray {
        val sqlite = File.createTempFile("wordnet", ".sqlite")
        buildWordNet(sqlite)
        val bytes = ByteArrayOutputStream()
        ZipOutputStream(bytes).use { zip ->
            zip.putNextEntry(ZipEntry("README.txt"))
            zip.write("WordNet stand-in built from stubs/wordnet.tsv\n".toByteArray())
            zip.putNextEntry(ZipEntry("oewn-2025-sqlite-2.3.2.sqlite"))
            zip.write(sqlite.readBytes())
            zip.closeEntry()
        }
        sqlite.delete()
        return bytes.toByteArray()
    }

    /** The dictionaryapi.dev answer for a word of online.tsv: one meaning for each part of speech. */
    private fun onlineEntry(word: String): JSONArray? {
        val rows = data("online.tsv").map { it.split('\t') }.filter { it[0] == word }
        if (rows.isEmpty()) return null
        val meanings = JSONArray()
        rows.groupBy { it[1] }.forEach { (pos, senses) ->
            val definitions = JSONArray()
            senses.forEach { definitions.put(JSONObject().put("definition", it[2])) }
            meanings.put(JSONObject().put("partOfSpeech", pos).put("definitions", definitions))
        }
        return JSONArray().put(JSONObject().put("word", word).put("meanings", meanings))
    }

    private fun data(name: String) = dir.resolve(name).readLines().filter { it.isNotBlank() && !it.startsWith("#") }

    private fun send(exchange: HttpExchange, status: Int, body: ByteArray) {
        exchange.sendResponseHeaders(status, body.size.toLong())
        exchange.responseBody.use { it.write(body) }
    }
}
