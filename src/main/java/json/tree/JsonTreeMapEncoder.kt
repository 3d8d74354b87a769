/*
 * Encodes a map into a JsonObject by pairing each key element with the value element that follows
 * it.
 */
package json.tree

import am.Json
import am.JsonArraySerializer
import am.JsonObjectSerializer
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

internal class JsonTreeMapEncoder(json: Json, nodeConsumer: (JsonElement) -> Unit): AbstractJsonTreeEncoder(json, nodeConsumer) {

    private lateinit var tag: String
    private var expectingKey = true

    override fun putElement(key: String, element: JsonElement) {
        // elements alternate between a key and its value
        if (expectingKey) {
            // Keys must be primitives, and their content becomes the field name; objects and
            // arrays are rejected.
            tag = when (element) {
                is JsonPrimitive -> element.content
                is JsonObject -> throw JsonExceptions.invalidKey(JsonObjectSerializer.descriptor)
                is JsonArray -> throw JsonExceptions.invalidKey(JsonArraySerializer.descriptor)
            }
        } else {
            // A repeated key overwrites the earlier value in the content map.
            contentMap()[tag] = element
        }
        // Flips after every element, so the input is assumed to alternate strictly between keys
        // and values.
        expectingKey = !expectingKey
    }

    override fun buildResult(): JsonElement {
        return JsonObject(contentMap())
    }
}
