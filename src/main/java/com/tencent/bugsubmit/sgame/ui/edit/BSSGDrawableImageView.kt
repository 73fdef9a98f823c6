/*
 * A custom View that shows a bitmap fitted and centered inside itself and lets one finger mark it
 * up with freehand lines, arrows, rectangles or ovals, then renders those marks onto a
 * full-resolution copy. setImage keeps an unscaled ARGB_8888 copy, and onSizeChanged scales the
 * display bitmap and works out the centering margins that touch bounds and export both rely on.
 * Touch events go by the current style to a handler that appends a (shape, paint) record on
 * ACTION_DOWN, changes it while the finger moves, and on release keeps it or drops it. onDraw and
 * export replay the record list in order through drawRecords, so rollback and resetDrawing only
 * have to edit that list.
 */
package com.tencent.bugsubmit.sgame.ui.edit

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

import com.tencent.bugsubmit.sgame.R
import com.tencent.bugsubmit.sgame.util.BSSGUtil
import kotlin.math.atan
import kotlin.math.sqrt

class BSSGDrawableImageView(context: Context, attrs: AttributeSet) : View(context, attrs) {

    private var mOnDrawListener: OnDrawListener? = null

    fun setOnDrawListener(listener: OnDrawListener) {
        mOnDrawListener = listener
    }

    /**
     * Display bitmap; once the view has a size, onSizeChanged replaces it with a copy scaled to
     * fit the view.
     */
    private var mImageBitmap: Bitmap? = null

    /**
     * Unscaled copy taken in setImage; export draws onto a bitmap of its size.
     */
    private var mOriginBitmap: Bitmap? = null
    /**
     * Set to true by every touch event that dispatchTouchEvent accepts inside the image area.
     */
    var isPainted = false
    /**
     * Ordered drawing history, oldest first; the runtime type of the first element (Path,
     * ArrowPoint, SquarePoint or CirclePoint) selects how drawRecords draws it, and each entry
     * carries its own Paint.
     */
    private val mDrawRecords: MutableList<Pair<Any, Paint>> = mutableListOf()
    private var mDrawCanvas: Canvas? = null
    private val mCanvasPaint = Paint(Paint.DITHER_FLAG)

    /**
     * The paint and shape of the gesture in progress; they are the same objects held in the last
     * record, so changing them changes what is drawn.
     */
    private var mCurrentPaint: Paint? = null
    private var mCurrentPath: Path? = null
    private var mCurrentArrowPoint: ArrowPoint? = null
    private var mCurrentSquarePoint: SquarePoint? = null
    private var mCurrentCirclePoint: CirclePoint? = null

    private var mCurrentColor: Int = Color.parseColor("#EA4E3F")
    private var mDrawStyle: Int = STYLE_LINE
    private var mDrawLineWidth: Int = BSSGUtil.dpToPx(2f)
    private var mLastTouchX = 0f
    private var mLastTouchY = 0f

    /**
     * Offsets of the displayed image from the view's left and top edges, used for drawing, for the
     * touch hit test and to undo the offset in export.
     */
    private var mHorizontalMargin = 0f
    private var mVerticalMargin = 0f

    /**
     * True from ACTION_DOWN until release or until a touch lands outside the image; setBrushColor
     * and setDrawLineWidth refuse changes while it is true.
     */
    var isDrawing = false
        get() = field
        set(value) {
            field = value
        }
    /**
     * When false, dispatchTouchEvent consumes nothing, so no strokes can start.
     */
    var canDraw = true

    /**
     * Takes the current color and width at the moment it is called; later calls to setBrushColor
     * or setDrawLineWidth don't change paints already stored in records.
     */
    private fun createPaint(isStroke: Boolean): Paint {
        val paint = Paint().apply {
            isAntiAlias = true
            isDither = true
            style = if (isStroke) Paint.Style.STROKE else Paint.Style.FILL
            strokeJoin = Paint.Join.ROUND
            strokeCap = Paint.Cap.ROUND
            strokeWidth = mDrawLineWidth.toFloat()
            color = mCurrentColor
        }
        return paint
    }

    /**
     * If the view already has a size, onSizeChanged is called by hand so the new bitmap is scaled
     * and margins recomputed right away rather than waiting for a layout pass.
     */
    public fun setImage(bitmap: Bitmap) {
        mImageBitmap = bitmap
        mOriginBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, false)
        if (width > 0 && height > 0) {
            onSizeChanged(width, height, width, height)
        }
        requestLayout()
        invalidate()
    }

    /**
     * Records are stored in view coordinates. Scaling each axis by origin size over display size
     * and then translating by minus the margins maps a view point onto original pixels; for
     * example, a 2160-wide original shown 1080 wide gives a factor of 2, so view x = 2 + 100
     * becomes original x 200.
     */
    public fun export(): Bitmap? {
        mOriginBitmap ?: return null
        val scaledBitmap = mImageBitmap ?: return null
        // Returns null until setImage has been called.
        val exportBitmap =
            Bitmap.createBitmap(mOriginBitmap!!.width, mOriginBitmap!!.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(exportBitmap)

        canvas.drawBitmap(mOriginBitmap!!, 0f, 0f, mCanvasPaint)
        val verticalScale = mOriginBitmap!!.width / scaledBitmap.width.toFloat()
        val horizontalScale = mOriginBitmap!!.height / scaledBitmap.height.toFloat()

        canvas.scale(verticalScale, horizontalScale)
        canvas.translate(-mHorizontalMargin, -mVerticalMargin)

        drawRecords(canvas)
        return exportBitmap
    }

    /**
     * Scales from whatever mImageBitmap holds at this point, which is the already scaled copy
     * after the first call. Example: a 1080x1920 view and a 2160x1080 bitmap give minScale =
     * min(0.5, 1.78) = 0.5, so the result is 1080x540, with margins (1080-1080)/2+2 = 2 and
     * (1920-540)/2+2 = 692.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        mImageBitmap ?: return

        // 计算适应视图的缩放比例
        val minScale =
            kotlin.math.min(w.toFloat() / mImageBitmap!!.width.toFloat(), h.toFloat() / mImageBitmap!!.height.toFloat())

        val scaledWidth = (mImageBitmap!!.width * minScale).toInt()
        val scaledHeight = (mImageBitmap!!.height * minScale).toInt()

        // The width is reduced by the dp_2 dimension, while the margins below are computed from
        // the unreduced scaledWidth.
        mImageBitmap = Bitmap.createScaledBitmap(
            mImageBitmap!!,
            (scaledWidth - context.resources.getDimension(R.dimen.dp_2)).toInt(),
            scaledHeight,
            true
        )

        // 图片居中显示时的边距
        mHorizontalMargin = (w - scaledWidth) / 2f + 2
        mVerticalMargin = (h - scaledHeight) / 2f + 2
    }

    /**
     * The bitmap is drawn first and then every record on top of it in list order, so later marks
     * cover earlier ones.
     */
    override fun onDraw(canvas: Canvas) {
        mImageBitmap ?: return
        canvas.drawBitmap(mImageBitmap!!, mHorizontalMargin, mVerticalMargin, mCanvasPaint)
        drawRecords(canvas)
    }

    /*
    * 绘制点
    * RectF就是两个点，左上和右下
    * */
    private fun drawRecords(canvas: Canvas) {
        // Shapes are drawn straight from their two stored corners, so a drag up or to the left
        // still draws correctly.
        mDrawRecords.forEach { it ->
            val info = it.first
            val paint = it.second
            if (info is Path) {
                canvas.drawPath(info, paint)
            } else if (info is ArrowPoint) {
                drawArrow(canvas, info.startPoint.x, info.startPoint.y, info.endPoint.x, info.endPoint.y, paint)
            } else if (info is SquarePoint) {
                canvas.drawRect(info.startPoint.x, info.startPoint.y, info.endPoint.x, info.endPoint.y, paint)
            } else if (info is CirclePoint) {
                canvas.drawOval(
                    RectF(info.startPoint.x, info.startPoint.y, info.endPoint.x, info.endPoint.y),
                    paint
                )
            }
        }
    }

    /**
     * Draws a filled arrow from start to end, sized from the paint's stroke width w: a circle at
     * the start, a shaft that widens toward the head, and a triangular head whose tip is the end
     * point. The paint passed in is the record's own paint and is changed here to FILL.
     */
    private fun drawArrow(
        canvas: Canvas,
        startPointX: Float,
        startPointY: Float,
        endPointX: Float,
        endPointY: Float,
        paint: Paint
    ) {

        paint.style = Paint.Style.FILL
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_OVER)

        //arrow的弧度变量应该根据线条宽度而定，设置一半的大小即可
        val arrowAngleX = paint.strokeWidth.run { this * 4 }.toDouble()
        val arrowAngleY = (paint.strokeWidth.run { this * 4 } / 2).toDouble()
        //箭头的大小
        val arrowSize = 5.0
        val endpointX = endPointX - startPointX
        val endpointY = endPointY - startPointY
        //旋转矩阵算法
        val angle = atan(arrowAngleY / 2 / arrowAngleX)
        val length = sqrt(arrowAngleX * arrowAngleX + arrowAngleY * arrowAngleY / 2 / 2) - arrowSize
        //箭头与终点的距离A
        val vector = rotateVec(endpointX, endpointY, angle, length)
        val vector2 = rotateVec(endpointX, endpointY, -angle, length)
        val arrowSideStartX: Float = (endPointX - vector[0])
        val arrowSideStartY: Float = (endPointY - vector[1])
        val arrowSideEndX: Float = (endPointX - vector2[0])
        val arrowSideEndY: Float = (endPointY - vector2[1])

        // Turning the whole shaft vector by ±atan((w/2)/L), with L being its length, and
        // subtracting it from the end lands about w/2 to each side of the start point, which gives
        // the shaft its width at the tail.
        val otherSidelength = sqrt((endpointX * endpointX + endpointY * endpointY).toDouble())
        val leftAngle = atan(arrowAngleY / 2 / 2 / otherSidelength)
        val leftArrowSidevector = rotateVec(endpointX, endpointY, leftAngle, otherSidelength)
        val rightArrowSidevector = rotateVec(endpointX, endpointY, -leftAngle, otherSidelength)
        val otherArrowSideX: Float = endPointX - leftArrowSidevector[0]
        val otherArrowSideY: Float = endPointY - leftArrowSidevector[1]
        val otherArrowEndX: Float = endPointX - rightArrowSidevector[0]
        val otherArrowEndY: Float = endPointY - rightArrowSidevector[1]

        val path = Path()
        //起点处的圆
        val circleD = getDistance(otherArrowSideX, otherArrowSideY, otherArrowEndX, otherArrowEndY) / 2
        val circleO = getMidPoint(otherArrowSideX, otherArrowSideY, otherArrowEndX, otherArrowEndY)
        path.addCircle(circleO.x, circleO.y, circleD, Path.Direction.CW)
        // The circle and the shaft outline go into one path that is filled together.
        path.moveTo(startPointX, startPointY)
        path.lineTo(otherArrowSideX, otherArrowSideY)
        path.lineTo(arrowSideStartX, arrowSideStartY)
        path.lineTo(arrowSideEndX, arrowSideEndY)
        path.lineTo(otherArrowEndX, otherArrowEndY)
        path.close()
        canvas.drawPath(path, paint)

        // Head triangle: atan(12/24) ≈ 26.6° either side of the shaft, with sides sqrt(144 + 576)
        // ≈ 26.8 long for w = 6.
        val bottomAngle = atan(arrowAngleY / arrowAngleX)
        //箭头与终点的距离A
        val length2 = sqrt(arrowAngleY * arrowAngleY + arrowAngleX * arrowAngleX)
        val vector3 = rotateVec(endpointX, endpointY, bottomAngle, length2)
        val vector4 = rotateVec(endpointX, endpointY, -bottomAngle, length2)
        val arrowEndStartX: Float = (endPointX - vector3[0])
        val arrowEndStartY: Float = (endPointY - vector3[1])
        val arrowEndEndX: Float = (endPointX - vector4[0])
        val arrowEndEndY: Float = (endPointY - vector4[1])
        val path2 = Path()
        path2.moveTo(endPointX, endPointY)
        path2.lineTo(arrowEndStartX, arrowEndStartY)
        path2.lineTo(arrowEndEndX, arrowEndEndY)
        path2.close()
        canvas.drawPath(path2, paint)
    }

    /**
     * Turns (px, py) by ang radians, normalises it, and returns it scaled to newLen, so only the
     * direction of the input matters.
     */
    private fun rotateVec(px: Float, py: Float, ang: Double, newLen: Double): FloatArray {
        val vector = FloatArray(2)

        var rotatedX: Double =
            px * Math.cos(ang) - py * Math.sin(ang)
        var rotatedY: Double =
            px * Math.sin(ang) + py * Math.cos(ang)
        val sqrt =
            Math.sqrt(rotatedX * rotatedX + rotatedY * rotatedY)
        rotatedX /= sqrt
        rotatedY /= sqrt

        vector[0] = (rotatedX * newLen).toFloat()
        vector[1] = (rotatedY * newLen).toFloat()
        return vector
    }

    private fun getDistance(x1: Float, y1: Float, x2: Float, y2: Float): Float {
        val x = Math.abs(x2 - x1)
        val y = Math.abs(y2 - y1)
        return Math.sqrt((x * x + y * y).toDouble()).toFloat()
    }

    private fun getMidPoint(x1: Float, y1: Float, x2: Float, y2: Float): PointF {
        return PointF((x1 + x2) / 2, (y1 + y2) / 2)
    }

    /**
     * Touch handling is done here instead of in onTouchEvent, so every accepted event comes to the
     * style handlers first.
     */
    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        if (!canDraw) {
            return false
        }
        // Asks the parent not to intercept the gesture, for example to scroll, while the user
        // draws.
        parent.requestDisallowInterceptTouchEvent(true)

        // 不处理多指操作
        if (event.pointerCount > 1) {
            return false
        }

        val x = event.x
        val y = event.y
        // Only touches inside the displayed image rectangle are handled; one outside clears
        // isDrawing and is not consumed.
        if (x in mHorizontalMargin..(measuredWidth - mHorizontalMargin) &&
            y in mVerticalMargin..(measuredHeight - mVerticalMargin)
        ) {
        } else {
            isDrawing = false
            return false
        }
        isPainted = true
        // The style is read on every event, so the handler is picked again for each event of a
        // gesture.
        when (mDrawStyle) {
            STYLE_LINE -> {
                touchRecordLine(event)
            }
            STYLE_ARROW -> {
                touchRecordArrow(event)
            }
            STYLE_SQUARE -> {
                touchRecordSquare(event)
            }
            STYLE_CIRCLE -> {
                touchRecordCircle(event)
            }
        }
        postInvalidate()
        return true
    }

    /**
     * The record is added on ACTION_DOWN so onDraw shows the stroke while it grows.
     */
    private fun touchRecordLine(event: MotionEvent) {
        val x = event.x
        val y = event.y
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                isDrawing = true
                mCurrentPath = Path()
                mCurrentPaint = createPaint(true)
                mDrawRecords.add(mCurrentPath!! to mCurrentPaint!!)

                mCurrentPath?.moveTo(x, y)
                mLastTouchX = x
                mLastTouchY = y
                mOnDrawListener?.onDrawStart()
            }

            // Each move uses the previous touch as the control point and the midpoint as the end
            // point to smooth the line; with the last touch at (10,10) and the new one at (20,30),
            // this is quadTo(10,10, 15,20).
            MotionEvent.ACTION_MOVE -> {
                val cX = (mLastTouchX + x) / 2
                val cY = (mLastTouchY + y) / 2
                mCurrentPath?.quadTo(mLastTouchX, mLastTouchY, cX, cY)
                mLastTouchX = x
                mLastTouchY = y
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_POINTER_UP -> {
                mLastTouchX = 0f
                mLastTouchY = 0f
                isDrawing = false
            }
        }
    }

    /**
     * Arrows use a fill paint because drawArrow draws a filled outline.
     */
    private fun touchRecordArrow(event: MotionEvent) {
        val x = event.x
        val y = event.y
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                isDrawing = true
                mCurrentArrowPoint = ArrowPoint(PointF(x, y), PointF(x, y))
                mCurrentPaint = createPaint(false)
                mDrawRecords.add(mCurrentArrowPoint!! to mCurrentPaint!!)
                mOnDrawListener?.onDrawStart()
            }

            MotionEvent.ACTION_MOVE -> {
                mCurrentArrowPoint?.endPoint?.x = x
                mCurrentArrowPoint?.endPoint?.y = y
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_POINTER_UP -> {
                mCurrentArrowPoint?.let { pack ->
                    pack.endPoint.x = x
                    pack.endPoint.y = y

                    val distance = getDistance(
                        pack.startPoint.x,
                        pack.startPoint.y,
                        pack.endPoint.x,
                        pack.endPoint.y
                    )

                    // A release 60 px or less from the start point removes the record just added,
                    // so a tap or a tiny drag leaves no arrow; longer arrows are kept and the
                    // current references cleared.
                    if (distance <= 60f) {
                        mDrawRecords.removeLastOrNull()
                    } else {
                        mCurrentPaint = null
                        mCurrentArrowPoint = null
                    }
                }
                isDrawing = false
            }
        }
    }

    /**
     * Same flow as touchRecordArrow, with a stroke paint and the two points used as opposite
     * rectangle corners.
     */
    private fun touchRecordSquare(event: MotionEvent) {
        val x = event.x
        val y = event.y
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                isDrawing = true
                mCurrentSquarePoint = SquarePoint(PointF(x, y), PointF(x, y))
                mCurrentPaint = createPaint(true)
                mDrawRecords.add(mCurrentSquarePoint!! to mCurrentPaint!!)
                mOnDrawListener?.onDrawStart()
            }

            MotionEvent.ACTION_MOVE -> {
                mCurrentSquarePoint?.endPoint?.x = x
                mCurrentSquarePoint?.endPoint?.y = y
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_POINTER_UP -> {
                mCurrentSquarePoint?.let { pack ->
                    pack.endPoint.x = x
                    pack.endPoint.y = y

                    val distance = getDistance(
                        pack.startPoint.x,
                        pack.startPoint.y,
                        pack.endPoint.x,
                        pack.endPoint.y
                    )
                    // A rectangle whose diagonal is 60 px or less is dropped.
                    if (distance <= 60f) {
                        mDrawRecords.removeLastOrNull()
                    } else {
                        mCurrentPaint = null
                        mCurrentSquarePoint = null
                    }
                }
                isDrawing = false
            }
        }
    }

    /**
     * Same flow again; the two points bound the oval that drawRecords draws.
     */
    private fun touchRecordCircle(event: MotionEvent) {
        val x = event.x
        val y = event.y
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                isDrawing = true
                mCurrentCirclePoint = CirclePoint(PointF(x, y), PointF(x, y))
                mCurrentPaint = createPaint(true)
                mDrawRecords.add(mCurrentCirclePoint!! to mCurrentPaint!!)
                mOnDrawListener?.onDrawStart()
            }
            MotionEvent.ACTION_MOVE -> {
                mCurrentCirclePoint?.endPoint?.x = x
                mCurrentCirclePoint?.endPoint?.y = y
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_POINTER_UP -> {
                mCurrentCirclePoint?.let { pack ->
                    pack.endPoint.x = x
                    pack.endPoint.y = y

                    val distance = getDistance(
                        pack.startPoint.x,
                        pack.startPoint.y,
                        pack.endPoint.x,
                        pack.endPoint.y
                    )

                    // An oval whose bounding diagonal is 60 px or less is dropped.
                    if (distance <= 60f) {
                        mDrawRecords.removeLastOrNull()
                    } else {
                        mCurrentPaint = null
                        mCurrentCirclePoint = null
                    }
                }
                isDrawing = false
            }
        }
    }

    /**
     * Returns false and keeps the old color while a gesture is in progress; the new color applies
     * to strokes started afterwards.
     */
    public fun setBrushColor(color: Int): Boolean {
        if (isDrawing) {
            return false
        }
        mCurrentColor = color
        postInvalidate()
        return true
    }

    /**
     * Accepted at any time, including mid-gesture.
     */
    public fun setDrawStyle(style: Int): Boolean {
        mDrawStyle = style
        return true
    }

    /**
     * Like setBrushColor, refused during a gesture and only used by paints created later.
     */
    public fun setDrawLineWidth(lineWidth: Int): Boolean {
        if (isDrawing) {
            return false
        }
        mDrawLineWidth = lineWidth
        invalidate()
        return true
    }

    /**
     * Removes the newest record, if any, and reports whether any remain; on an empty list it does
     * nothing except return false.
     */
    public fun rollback(): Boolean {
        mDrawRecords.removeLastOrNull()
        if (mDrawRecords.isEmpty()) {
            mCurrentPaint = null
            mCurrentPath = null
            mCurrentArrowPoint = null
            mCurrentSquarePoint = null
            mCurrentCirclePoint = null
        }
        invalidate()
        return mDrawRecords.isNotEmpty()
    }

    /**
     * Empties the history and every current reference, so the next gesture starts fresh.
     */
    public fun resetDrawing() {
        mDrawRecords.clear()
        mCurrentPath?.reset()
        mCurrentPaint = null
        mCurrentPath = null
        mCurrentArrowPoint = null
        mCurrentSquarePoint = null
        mCurrentCirclePoint = null
        mDrawCanvas?.drawColor(Color.alpha(0), PorterDuff.Mode.CLEAR)
        postInvalidate()
    }

    /**
     * PointF is mutable, so endPoint is updated in place during a drag even though the property is
     * a val.
     */
    data class ArrowPoint(
        val startPoint: PointF,
        val endPoint: PointF
    )

    data class SquarePoint(
        val startPoint: PointF,
        val endPoint: PointF
    )

    data class CirclePoint(
        val startPoint: PointF,
        val endPoint: PointF
    )

    /**
     * Called on ACTION_DOWN of every style.
     */
    interface OnDrawListener {
        fun onDrawStart()
    }

    /**
     * Values for setDrawStyle; any other value makes dispatchTouchEvent record nothing while still
     * consuming the event.
     */
    companion object {
        const val STYLE_CIRCLE = 0
        const val STYLE_ARROW = 1
        const val STYLE_SQUARE = 2
        const val STYLE_LINE = 3
    }
}
