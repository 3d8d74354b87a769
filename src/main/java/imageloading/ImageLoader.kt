/*
 * Declares a loader returning an image's raw bytes for a URL string, or null.
 */
package imageloading

interface ImageLoader {
  fun getImage(imageUrl: String): ByteArray?
}
