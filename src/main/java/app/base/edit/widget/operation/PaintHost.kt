/*
 * Lets the edit screen switch an overlay's touch handling; getIsOperation returns Boolean?, so
 * callers must handle null as well as true and false.
 */
package app.base.edit.widget.operation

/**
 * An overlay of the edit screen that can be switched between taking touches (its tool is
 * active) and letting them through to the views underneath.
 */
interface PaintHost {
    fun getIsOperation(): Boolean?

    fun setIsOperation(isOperation: Boolean)
}
