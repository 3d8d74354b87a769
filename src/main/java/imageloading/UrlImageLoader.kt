/*
 * Loads an image by opening a URL connection configured for image requests.
 */
package imageloading

import http.ConnectionConfigurator
import http.ConnectionType
import java.net.URL

class UrlImageLoader :
  ImageLoader {
  override fun getImage(imageUrl: String): ByteArray? {
    val url = URL(imageUrl)
    val connection = url.openConnection()
    ConnectionConfigurator.configure(ConnectionType.IMAGE, connection)

    // Reads the whole body into memory; bad URLs or I/O errors throw rather than return null.
    return connection.getInputStream().readBytes()
  }
}
