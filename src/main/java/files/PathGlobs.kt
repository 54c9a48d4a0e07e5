/*
 * Lists directory entries matching a glob, closing the stream after reading.
 */
package files

import java.nio.file.Files
import java.nio.file.Path

fun Path.listMatching(glob: String = "*"): List<Path> {
    return Files.newDirectoryStream(this, glob).use { it.toList() }
}
