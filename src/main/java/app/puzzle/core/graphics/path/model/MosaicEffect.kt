/*
 * Ordinal 0 is MOSAIC and 1 is BLUR, following declaration order.
 */
package app.puzzle.core.graphics.path.model

/**
 * The effects a mosaic path can reveal: square blocks, or a blur.
 */
enum class MosaicEffect {
    MOSAIC,
    BLUR
}
