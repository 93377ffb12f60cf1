// Stand-in for the MMKV key-value store (com.tencent.mmkv.MMKV): its native library cannot load on a
// JVM. Each MMKV id keeps its values in memory and writes them through to a properties file under
// the root directory given to initialize(), so values written are read back after a restart.
package com.tencent.mmkv

import android.content.Context
import android.content.SharedPreferences
import java.io.File
import java.util.Properties

class MMKV private constructor(private val file: File) : SharedPreferences, SharedPreferences.Editor {

    /** Loads native libraries for the real store; the stand-in has none to load. */
    fun interface LibLoader {
        fun loadLibrary(libName: String)
    }

    private val props = Properties()
    private val listeners = LinkedHashSet<SharedPreferences.OnSharedPreferenceChangeListener>()

    init {
        if (file.exists()) file.inputStream().use { props.load(it) }
    }

    // Values are stored as "<type>:<text>" so each decode can tell what was written.
    private fun put(key: String, type: Char, text: String): Boolean {
        synchronized(props) {
            props.setProperty(key, "$type:$text")
            save()
        }
        listeners.toList().forEach { it.onSharedPreferenceChanged(this, key) }
        return true
    }

    private fun raw(key: String, type: Char): String? {
        val v = synchronized(props) { props.getProperty(key) } ?: return null
        // A key written with another type reads back as null, so the decode calls give their
        // default, because the type letter must match; the real MMKV stores no value type.
        return if (v.length >= 2 && v[0] == type && v[1] == ':') v.substring(2) else null
    }

    private fun save() {
        file.parentFile?.mkdirs()
        val tmp = File(file.path + ".tmp")
        tmp.outputStream().use { props.store(it, null) }
        if (!tmp.renameTo(file)) {
            file.delete()
            tmp.renameTo(file)
        }
    }

    fun encode(key: String, value: Boolean): Boolean = put(key, 'b', value.toString())
    fun encode(key: String, value: Int): Boolean = put(key, 'i', value.toString())
    fun encode(key: String, value: Long): Boolean = put(key, 'l', value.toString())
    fun encode(key: String, value: Float): Boolean = put(key, 'f', value.toString())
    fun encode(key: String, value: Double): Boolean = put(key, 'd', value.toString())
    fun encode(key: String, value: String?): Boolean =
        if (value == null) { removeValueForKey(key); true } else put(key, 's', value)
    fun encode(key: String, value: Set<String>?): Boolean =
        if (value == null) { removeValueForKey(key); true } else put(key, 'S', encodeSet(value))

    fun decodeBool(key: String): Boolean = decodeBool(key, false)
    fun decodeBool(key: String, defaultValue: Boolean): Boolean = raw(key, 'b')?.toBoolean() ?: defaultValue
    fun decodeInt(key: String): Int = decodeInt(key, 0)
    fun decodeInt(key: String, defaultValue: Int): Int = raw(key, 'i')?.toIntOrNull() ?: defaultValue
    fun decodeLong(key: String): Long = decodeLong(key, 0L)
    fun decodeLong(key: String, defaultValue: Long): Long = raw(key, 'l')?.toLongOrNull() ?: defaultValue
    fun decodeFloat(key: String): Float = decodeFloat(key, 0f)
    fun decodeFloat(key: String, defaultValue: Float): Float = raw(key, 'f')?.toFloatOrNull() ?: defaultValue
    fun decodeDouble(key: String): Double = decodeDouble(key, 0.0)
    fun decodeDouble(key: String, defaultValue: Double): Double = raw(key, 'd')?.toDoubleOrNull() ?: defaultValue
    fun decodeString(key: String): String? = raw(key, 's')
    fun decodeString(key: String, defaultValue: String?): String? = raw(key, 's') ?: defaultValue
    fun decodeStringSet(key: String): Set<String>? = raw(key, 'S')?.let { decodeSet(it) }
    fun decodeStringSet(key: String, defaultValue: Set<String>?): Set<String>? = decodeStringSet(key) ?: defaultValue

    fun containsKey(key: String): Boolean = synchronized(props) { props.containsKey(key) }

    fun allKeys(): Array<String>? = synchronized(props) { props.stringPropertyNames().toTypedArray() }

    fun removeValueForKey(key: String) {
        synchronized(props) {
            if (props.remove(key) != null) save()
        }
    }

    fun clearAll() {
        synchronized(props) {
            props.clear()
            save()
        }
    }

    // SharedPreferences / Editor view of the same store.
    override fun getAll(): MutableMap<String, *> = synchronized(props) {
        // The real MMKV throws UnsupportedOperationException from getAll because it keeps no value
        // types; here each entry's type letter lets it return typed values.
        props.stringPropertyNames().associateWith { k -> valueOf(k) }.toMutableMap()
    }

    private fun valueOf(key: String): Any? {
        val v = props.getProperty(key) ?: return null
        val text = v.substring(2)
        return when (v[0]) {
            'b' -> text.toBoolean()
            'i' -> text.toInt()
            'l' -> text.toLong()
            'f' -> text.toFloat()
            'd' -> text.toDouble()
            'S' -> decodeSet(text)
            else -> text
        }
    }

    override fun getString(key: String, defValue: String?): String? = decodeString(key, defValue)
    override fun getStringSet(key: String, defValues: MutableSet<String>?): MutableSet<String>? =
        decodeStringSet(key)?.toMutableSet() ?: defValues
    override fun getInt(key: String, defValue: Int): Int = decodeInt(key, defValue)
    override fun getLong(key: String, defValue: Long): Long = decodeLong(key, defValue)
    override fun getFloat(key: String, defValue: Float): Float = decodeFloat(key, defValue)
    override fun getBoolean(key: String, defValue: Boolean): Boolean = decodeBool(key, defValue)
    override fun contains(key: String): Boolean = containsKey(key)
    override fun edit(): SharedPreferences.Editor = this

    /**
     * The real MMKV throws UnsupportedOperationException here; this stub keeps the listener and
     * calls it after each put, but not after removeValueForKey or clearAll.
     */
    override fun registerOnSharedPreferenceChangeListener(listener: SharedPreferences.OnSharedPreferenceChangeListener) {
        listeners.add(listener)
    }

    override fun unregisterOnSharedPreferenceChangeListener(listener: SharedPreferences.OnSharedPreferenceChangeListener) {
        listeners.remove(listener)
    }

    override fun putString(key: String, value: String?): SharedPreferences.Editor = apply { encode(key, value) }
    override fun putStringSet(key: String, values: MutableSet<String>?): SharedPreferences.Editor =
        apply { encode(key, values as Set<String>?) }
    override fun putInt(key: String, value: Int): SharedPreferences.Editor = apply { encode(key, value) }
    override fun putLong(key: String, value: Long): SharedPreferences.Editor = apply { encode(key, value) }
    override fun putFloat(key: String, value: Float): SharedPreferences.Editor = apply { encode(key, value) }
    override fun putBoolean(key: String, value: Boolean): SharedPreferences.Editor = apply { encode(key, value) }
    override fun remove(key: String): SharedPreferences.Editor = apply { removeValueForKey(key) }
    override fun clear(): SharedPreferences.Editor = apply { clearAll() }
    /**
     * Every put is already written to the file, so commit and apply have nothing to flush, whereas
     * the real MMKV syncs its data to disk in both.
     */
    override fun commit(): Boolean = true
    override fun apply() {}

    companion object {
        const val SINGLE_PROCESS_MODE = 1
        const val MULTI_PROCESS_MODE = 2

        private var rootDir: String? = null
        private val instances = HashMap<String, MMKV>()

        @JvmStatic
        fun initialize(context: Context, rootDir: String, loader: LibLoader?, logLevel: MMKVLogLevel): String {
            // a new process starts with no open stores: what was written is read again from the files
            synchronized(instances) { instances.clear() }
            this.rootDir = rootDir
            File(rootDir).mkdirs()
            return rootDir
        }

        @JvmStatic
        fun initialize(context: Context): String =
            initialize(context, context.filesDir.absolutePath + "/mmkv", null, MMKVLogLevel.LevelInfo)

        @JvmStatic
        fun getRootDir(): String? = rootDir

        @JvmStatic
        fun defaultMMKV(): MMKV = mmkvWithID("mmkv.default")

        @JvmStatic
        fun mmkvWithID(mmapID: String): MMKV = mmkvWithID(mmapID, SINGLE_PROCESS_MODE, null)

        @JvmStatic
        fun mmkvWithID(mmapID: String, mode: Int): MMKV = mmkvWithID(mmapID, mode, null)

        /** The crypt key is accepted and ignored: the stand-in writes plain text files. */
        @JvmStatic
        fun mmkvWithID(mmapID: String, mode: Int, cryptKey: String?): MMKV {
            // The mode is ignored as well: unlike the real MULTI_PROCESS_MODE, a store opened here
            // never sees later writes that another process makes to the same file.
            val root = rootDir ?: throw IllegalStateException("You should Call MMKV.initialize() first.")
            synchronized(instances) {
                return instances.getOrPut(mmapID) { MMKV(File(root, "$mmapID.properties")) }
            }
        }

        private fun encodeSet(set: Set<String>): String =
            set.joinToString("\u0000")

        private fun decodeSet(text: String): Set<String> =
            if (text.isEmpty()) emptySet() else text.split("\u0000").toSet()
    }
}
