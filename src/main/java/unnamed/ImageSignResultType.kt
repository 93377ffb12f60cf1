/*
 * Captures the generic type Result<ImageSign> so Gson can deserialize upload replies.
 */
package unnamed

import pdb.app.repo.post.ImageSign
import com.google.gson.reflect.TypeToken
import pdb.app.network.Result

internal class ImageSignResultType : TypeToken<Result<ImageSign>>()
