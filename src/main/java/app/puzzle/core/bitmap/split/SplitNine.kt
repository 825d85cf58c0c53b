package app.puzzle.core.bitmap.split

import app.bitmap.split.GridSplitter

/**
 * Three pieces across, three down.
 */
class SplitNine : GridSplitter(3, 3)
