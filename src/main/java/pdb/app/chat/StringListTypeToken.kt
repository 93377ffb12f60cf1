/*
 * Carries the generic List<String> type so that Gson can parse string lists.
 */
package pdb.app.chat

import com.google.gson.reflect.TypeToken

class StringListTypeToken : TypeToken<List<String>>()
