/*
 * Decodes a JSON object as a map by presenting each entry as two consecutive elements, the key and
 * then its value.
 */
package json.tree

import am.Json
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder.Companion.DECODE_DONE
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

internal class JsonTreeMapDecoder(json: Json, private val jsonObject: JsonObject): JsonTreeDecoder(json, jsonObject) {

    private val keys = jsonObject.keys.toList()
    private val elementCount = keys.size * 2
    private var currentIndex = -1

    override fun getJsonObject() = jsonObject

    // elements have a key-value structure
    override fun elementName(desc: SerialDescriptor, index: Int): String {
        // Indices 2k and 2k+1 both map to keys[k]; for example, index 3 gives keys[1].
        val i = index / 2
        return keys[i]
    }

    override fun decodeElementIndex(descriptor: SerialDescriptor): Int {
        // Yields 0 through elementCount - 1 in order, then DECODE_DONE; an empty object is done at
        // once.
        return if (currentIndex < elementCount - 1) ++currentIndex else DECODE_DONE
    }

    override fun currentElement(tag: String): JsonElement {
        // Even indices are keys, returned as a primitive holding the tag itself; odd indices
        // return the stored value.
        return if (currentIndex % 2 == 0) JsonPrimitive(tag)
        else jsonObject.getValue(tag)
    }

    override fun endStructure(descriptor: SerialDescriptor) {}
}
