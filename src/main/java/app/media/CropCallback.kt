package app.media

/**
 * Has no methods; ImageSelector holds one per startCrop call.
 */
interface CropCallback
