package app.media

/**
 * Defaults give single selection, up to 10 items, two columns, no camera and no crop.
 */
class SelectConfig {
    var isMultiple = false
    var maxCount = 10
    var selectMode = Defaults.DEFAULT_MODE
    var columns = 2
    var showCamera = false
    var enableCrop = false
    var maxFileSize =
        0L
    var minSize = 0L
    var cropType = 0
    var callback: SelectCallback? = null
}
