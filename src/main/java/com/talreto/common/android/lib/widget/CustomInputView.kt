/*
 * A numeric PIN-style entry field: an EditText whose own text and background are transparent, and
 * which draws itemNum lines, outlined boxes or filled rectangles with one typed character, or the
 * itemText mask, centred in each. initView reads the styled attributes and builds three paints;
 * onMeasure sizes the view from itemWidth and recomputes itemGap. onTextChanged stores
 * currentText, which onDraw reads. A weakly referenced BlinkHandler calls blinkCursor every 500 ms
 * to flip cursorShown and redraw, though only the Rectangle type draws a cursor.
 */
package com.talreto.common.android.lib.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Typeface
import android.os.Handler
import android.os.Message
import android.text.Editable
import android.text.InputType
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText
import com.talreto.common.android.lib.R
import com.talreto.common.android.lib.util.UtilLog
import com.talreto.common.android.lib.util.UtilResource
import java.lang.ref.WeakReference

class CustomInputView : AppCompatEditText {
    /**
     * Called by the text watcher with the whole text each time its length becomes exactly itemNum;
     * the default does nothing.
     */
    var onInputComplete: (input: String) -> Unit = { _: String ->

    }

    /**
     * The order matters: the type_shape attribute is an index into typeArray, which lists these
     * constants in this order.
     */
    enum class Type {
        Line,		//line
        Square,		//square
        Rectangle,	//rectangle
    }

    /**
     * Holds the view weakly, so a pending delayed message does not keep a detached view alive;
     * once the view is collected, incoming messages do nothing.
     */
    class BlinkHandler(private val viewRef: WeakReference<CustomInputView>) : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            viewRef.get()?.blinkCursor()
        }
    }

    private val logTag = "CustomInputView"

    private var typeFacePaint: Typeface? = null
    private var blinkHandler: BlinkHandler? = null
    private lateinit var paint: Paint
    private lateinit var paintText:Paint
    private lateinit var paintCursor: Paint
    private lateinit var rectF: RectF
    private var paintNormalColor = UtilResource.getColor(R.color.grey_9)//normal color
    private var paintSelectColor = UtilResource.getColor(R.color.color212121)//select color
    private var paintTextColor = UtilResource.getColor(R.color.grey_3)//text color
    private var paintCursorColor = UtilResource.getColor(R.color.colorFFAD00)//cursor color
    /**
     * Used as both the width and the base height of each item, in pixels.
     */
    private var itemWidth = UtilResource.getDimensionPixelSize(R.dimen.size_44).toFloat()//size of every item
    /**
     * Only a starting value, because onMeasure overwrites it on every measure pass.
     */
    private var itemGap = UtilResource.getDimensionPixelSize(R.dimen.size_16)        //gap between every item
    private var itemRadius = UtilResource.getDimensionPixelSize(R.dimen.radius_card_view).toFloat()              //corner radius of every item
    private var itemNum = 4                       //number of item
    private var itemText: String? = null
    private val typeArray = arrayOf(Type.Line, Type.Square, Type.Rectangle)
    /**
     * Flipped by every blinkCursor call; onDraw shows the cursor only while it is true.
     */
    private var cursorShown = true
    private var type = Type.Square                    //type of every item
    /**
     * Set only in onTextChanged. It stays null until the first change, and onDraw then treats it
     * as length 0.
     */
    private var currentText: CharSequence? = null

    constructor(context: Context) : super(context) {
        initView(context, null)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView(context, attrs)
    }

    /**
     * Attributes are read before the paints are built, because the shape paint's style depends on
     * type and the text paint uses the typeface captured first.
     */
    private fun initView(context: Context, attrs: AttributeSet?) {
        typeFacePaint = typeface
        UtilLog.d(logTag, "------initView typeFacePaint $typeFacePaint ")
        blinkHandler = BlinkHandler(WeakReference(this))
        UtilLog.d(logTag, "-----initView ${MeasureSpec.AT_MOST} || ${MeasureSpec.EXACTLY} || ${MeasureSpec.UNSPECIFIED}")
        UtilLog.d(logTag, "----$context $attrs $type")

        context.obtainStyledAttributes(attrs, R.styleable.CustomInputView).apply {
            paintNormalColor = getColor(R.styleable.CustomInputView_normal_color, paintNormalColor)
            paintSelectColor = getColor(R.styleable.CustomInputView_select_color, paintSelectColor)
            paintTextColor = getColor(R.styleable.CustomInputView_text_color, paintTextColor)
            paintCursorColor = getColor(R.styleable.CustomInputView_cursor_color, paintCursorColor)
            itemWidth = getDimension(R.styleable.CustomInputView_item_with, itemWidth)
            itemGap = getDimensionPixelSize(R.styleable.CustomInputView_item_gap, itemGap)
            itemRadius = getDimension(R.styleable.CustomInputView_item_radius, itemRadius)
            // Also sizes the input filter and the measured width below, so it must be final before
            // those lines run.
            itemNum = getInt(R.styleable.CustomInputView_item_num, itemNum)
            itemText = getString(R.styleable.CustomInputView_item_text)
            // The default of -1 keeps the Square type when the attribute is absent.
            val typeIndex = getInt(R.styleable.CustomInputView_type_shape, -1)
            if (typeIndex >= 0) {
                type = typeArray[typeIndex]
            }


            recycle()
        }

        rectF = RectF()

        paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            isDither = true
            // Rectangle items are filled solid; Line and Square are stroked 4 px wide.
            style = if (type == Type.Rectangle) Paint.Style.FILL else Paint.Style.STROKE
            color = paintNormalColor
            strokeWidth = 4f
        }

        paintText = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            isDither = true
            style = Paint.Style.FILL
            textAlign = Paint.Align.CENTER
            color = paintTextColor
            typeFacePaint?.let {
                typeface = it
            }
            // The text size comes from a fixed resource, not from an attribute.
            textSize = UtilResource.getDimensionPixelSize(R.dimen.font_18).toFloat()
        }

        paintCursor = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            isDither = true
            style = Paint.Style.FILL
            color = paintCursorColor
            strokeWidth = UtilResource.getDimensionPixelSize(R.dimen.size_2).toFloat()
            strokeCap = Paint.Cap.ROUND
        }

        inputType = InputType.TYPE_CLASS_NUMBER
        isCursorVisible = false//hide cursor
        isLongClickable = false//disable long press
        setTextIsSelectable(false)
        // The real caret is hidden, so a click moves the selection to the end and new digits
        // append instead of going in mid-text.
        setOnClickListener { setSelection(text?.length ?: 0) }
        setBackgroundColor(UtilResource.getColor(R.color.transparent))
        // Makes the EditText's own glyphs invisible, so only the characters drawn in onDraw show.
        setTextColor(UtilResource.getColor(R.color.transparent))
        filters = arrayOf(PinPwdFormatterFilter(itemNum))
        addTextChangedListener(object : DefaultTextWatcher() {
            override fun afterTextChanged(editable: Editable?) {
                super.afterTextChanged(editable)
                // Uses == rather than >=, so the callback fires when the length lands exactly on
                // itemNum.
                if (editable.toString().length == itemNum) {
                    onInputComplete.invoke(editable.toString())
                }
            }
        })
        // cursorShown starts true, so this first toggle hides the cursor until the first
        // message arrives 500 ms later.
        blinkCursor()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)//get width measure mode
        var defaultWidthSize = MeasureSpec.getSize(widthMeasureSpec)//get width value
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)//get height measure mode
        var defaultHeightSize = MeasureSpec.getSize(heightMeasureSpec)//get height value

        // itemWidth is truncated before multiplying. E.g. 44.6 px and 4 items give 176.
        val itemWidthSum = itemWidth.toInt() * itemNum
        // Rectangle items are 1.2 times as tall as wide. E.g. itemWidth 44 gives 52 (52.8
        // truncated).
        val itemHeightSum = (itemWidth * if (type == Type.Rectangle) 1.2f else 1f).toInt()
        // Only AT_MOST (wrap_content) replaces a size with the content size; EXACTLY and
        // UNSPECIFIED keep the size from the spec.
        if (widthMode == MeasureSpec.AT_MOST && heightMode == MeasureSpec.AT_MOST) {
            defaultWidthSize = itemWidthSum + paddingLeft + paddingRight
            defaultHeightSize = itemHeightSum + paddingTop + paddingBottom
        } else if (widthMode == MeasureSpec.AT_MOST) {
            defaultWidthSize = itemWidthSum + paddingLeft + paddingRight
        } else if (heightMode == MeasureSpec.AT_MOST) {
            defaultHeightSize = itemHeightSum + paddingTop + paddingBottom
        }
        UtilLog.d(logTag, "----$paddingTop $paddingBottom $paddingStart $paddingEnd")
        // Recomputes the gap from the measured width, so an item_gap attribute is always
        // overwritten here. E.g. width 280, no padding, itemWidth 44, itemNum 4: (280 - 176) / 3 =
        // 34 (integer division).
        itemGap = (defaultWidthSize - (paddingStart + paddingEnd) - itemWidthSum) / (itemNum - 1)
        setMeasuredDimension(defaultWidthSize, defaultHeightSize)
    }

    // toggles the cursor blink state and schedules the next toggle
    fun blinkCursor() {
        // Clearing the pending message first keeps one toggle at most scheduled, even when
        // blinkCursor is also called from elsewhere.
        blinkHandler?.removeMessages(1)
        blinkHandler?.sendEmptyMessageDelayed(1, 500)
        cursorShown = !cursorShown
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        val textLength = currentText?.length ?: 0

        // The ascent is negative and the descent positive, so half their summed magnitude moves
        // the baseline to centre the glyphs vertically. E.g. ascent -20 and descent 5 add 7.5 to
        // the centre y.
        val baseLine = Math.abs((paintText.fontMetrics?.ascent ?: 0f) + (paintText.fontMetrics?.descent ?: 0f)) / 2f
        (0 until itemNum).forEach { index ->

            val left = paddingStart + (index * (itemWidth + itemGap))//left
            // Equals left plus itemWidth, so consecutive items start itemWidth + itemGap apart.
            val right = index * (itemGap + itemWidth) + itemWidth + paddingStart//right
            val top = paddingTop.toFloat()//top
            // Uses the laid-out height, so items fill the vertical space inside the padding
            // whatever onMeasure chose.
            val bottom = (height.toFloat()) - paddingBottom.toFloat()  //bottom
            rectF.set(left, top, right, bottom)
            // Slots that hold a character use the select colour and empty ones the normal colour.
            // Rectangle resets this to normal below, so its fill never changes with input.
            paint.color = if (index < textLength) paintSelectColor else paintNormalColor
            when (type) {
                Type.Line -> {
                    canvas.drawLine(
                        left, bottom,
                        right, bottom,
                        paint
                    )
                }
                Type.Square -> {
                    canvas.drawRoundRect(rectF, itemRadius, itemRadius, paint)
                }
                Type.Rectangle -> {
                    paint.color = paintNormalColor
                    canvas.drawRoundRect(rectF, itemRadius, itemRadius, paint)
                }
            }

            if (index < textLength) {//draw the entered character, or itemText as a mask when it is set
                paint.color = paintSelectColor
                // index < textLength implies currentText is non-null and long enough for this
                // index.
                val text = if (itemText.isNullOrEmpty()) currentText!![index].toString() else itemText ?: ""
                canvas.drawText(
                    text, left + (right - left) / 2f, (top + bottom) / 2f + baseLine,
                    paintText
                )
            } else {
                paint.color = paintNormalColor
            }

            // Drawn in Rectangle mode only, in the first empty slot, during the shown blink phase,
            // and only while any slot is still empty.
            if (cursorShown && type == Type.Rectangle && index == textLength && textLength < itemNum) {
                val centerX = (left + right) / 2f
                // The cursor spans the middle half of the item. E.g. top 0 and bottom 52 give a
                // line from 13 to 39.
                val startY = top + (bottom - top) * 0.25f
                val endY =  top + (bottom - top) * 0.75f
                canvas.drawLine(centerX, startY, centerX, endY, paintCursor)
            }
        }
    }

    override fun onTextChanged(text: CharSequence?, start: Int, lengthBefore: Int, lengthAfter: Int) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter)


        UtilLog.d(
            "CustomInputView",
            "--- text $text start $start lengthBefore $lengthBefore || $lengthAfter"
        )

        // Once the text fills every item, blinking stops for good: blinkHandler is only created in
        // initView, so later blinkCursor calls still flip the cursor but schedule nothing.
        if (lengthAfter >= itemNum) {
            // lengthAfter is the number of characters this change inserted, not the total length,
            // so this branch runs only when a single change adds itemNum or more characters.
            blinkHandler?.removeCallbacksAndMessages(null)
            blinkHandler = null
        }
        // Stored for onDraw, which reads this copy instead of calling text; invalidate then
        // redraws the items.
        currentText = text
        invalidate()
    }
}
