package app.media

/**
 * Defaults give multi-pick confirmed with OK, up to 10 items, two columns, no camera and no crop;
 * singleSelect = true makes one tap pick and return.
 */
class SelectConfig {
    var singleSelect = false
    var maxCount = 10
    @JvmField
    var selectMode = Defaults.DEFAULT_MODE
    var columns = 2
    @JvmField
    var showCamera = false
    @JvmField
    var enableCrop = false
    @JvmField
    var maxFileSize =
        0L
    var minSize = 0L
    var cropType = 0
    var callback: SelectCallback? = null
    var minCount = 0

    /**
     * Size limit in MB; 0 means none.
     */
    @JvmField
    var sizeLimitMb = 0L

    /**
     * Shortest video kept, in ms; 0 means none.
     */
    @JvmField
    var minDuration = 0L
}
