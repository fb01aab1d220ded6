// Stand-in for Flutter's embedding, which no registry serves: only the data folder that the user
// list reads avatars from.
package io.flutter.util

import android.content.Context

object PathUtils {
    /**
     * The app's private data folder.
     */
    fun getDataDirectory(context: Context): String {
        // Returns the data folder itself, unlike Flutter's, which returns its flutter folder
        // inside.
        return context.applicationInfo.dataDir
    }
}
