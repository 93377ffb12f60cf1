// Stand-in for the MMKV key-value store's com.tencent.mmkv.MMKVLogLevel (native library cannot load on a JVM).
package com.tencent.mmkv

enum class MMKVLogLevel {
    LevelDebug,
    LevelInfo,
    LevelWarning,
    LevelError,
    LevelNone
}
