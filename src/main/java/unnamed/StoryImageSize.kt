package unnamed

import android.util.Size

private const val EDITOR_SIZE_KEY = "StoryEditorSize"

/** Keeps the size the story editor was laid out at; the saved story image has its aspect. */
fun updateEditorSize(size: Size) {
    KeyValueStore.mmkv().encode(EDITOR_SIZE_KEY, "${size.width}x${size.height}")
}

/** The size of a saved story image: 1080 wide, as tall as the editor's aspect gives (1080 × 1920 before any editor was measured). */
fun storyImageSize(): Size {
    val editor = KeyValueStore.mmkv().decodeString(EDITOR_SIZE_KEY)?.split('x')?.mapNotNull { it.toIntOrNull() }
    if (editor == null || editor.size != 2 || editor[0] <= 0) return Size(1080, 1920)
    return Size(1080, 1080 * editor[1] / editor[0])
}
