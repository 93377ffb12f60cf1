package unnamed

import com.smallbuer.jsbridge.core.FileChooserCall

/** An activity that hosts web pages and answers their file-chooser requests. */
interface FileChooserHost {

    /** Keeps [call] until the chooser's activity result arrives. */
    fun setFileChooserCall(call: FileChooserCall)

    fun onFileChooser(call: FileChooserCall) = setFileChooserCall(call)
}
