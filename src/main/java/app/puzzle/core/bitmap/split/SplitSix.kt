package app.puzzle.core.bitmap.split

import app.bitmap.split.GridSplitter

/**
 * Three pieces across, two down.
 */
class SplitSix : GridSplitter(3, 2)
