/*
 * Draws a ring-shaped progress indicator: a full background circle, and over it an arc whose sweep
 * is the current progress as a percentage of 360 degrees. init reads stroke widths, colours, two
 * gradient colours and the starting progress from styled attributes. Setters change the two Paints
 * or the progress, then invalidate. onMeasure fits a square rect inside the padding and rebuilds
 * the gradient shader when gradient colours are stored. onDraw draws nothing until a measure pass
 * has set that rect.
 */
package com.talreto.common.android.lib.widget

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View
import android.view.animation.OvershootInterpolator
import androidx.core.content.ContextCompat
import com.talreto.common.android.lib.R

/**
 * 圆形进度条
 */
class CircularProgressView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : View(context, attrs, defStyleAttr) {

    private var mRectF: RectF? = null
    private val mBackPaint: Paint
    private val mProgPaint: Paint

    /**
     * Gradient colours; when it holds two or more, onMeasure turns it into a LinearGradient
     * shader, which replaces mProgPaint's solid colour.
     */
    private var mColorArray: IntArray? = null
    /**
     * Progress in percent as drawn, not clamped; 100 gives a full ring.
     */
    private var mProgress: Int = 0

    init {
        val array = context.obtainStyledAttributes(attrs,R.styleable.CircularProgressView)
        //圆形背景
        mBackPaint = Paint()
        mBackPaint.style = Paint.Style.STROKE        //设置空心
        mBackPaint.strokeCap = Paint.Cap.ROUND       //定义线段断点形状为圆头
        mBackPaint.isAntiAlias = true                        //设置抗锯齿
        mBackPaint.isDither = true                           //使用抖动效果
        mBackPaint.strokeWidth = array.getDimension(R.styleable.CircularProgressView_backWidth, 5f)
        mBackPaint.color = array.getColor(R.styleable.CircularProgressView_backColor, Color.LTGRAY)
        //圆形进度
        mProgPaint = Paint()
        mProgPaint.style = Paint.Style.STROKE
        mProgPaint.strokeCap = Paint.Cap.ROUND
        mProgPaint.isAntiAlias = true
        mProgPaint.isDither = true
        mProgPaint.strokeWidth = array.getDimension(R.styleable.CircularProgressView_progWidth, 10f)
        mProgPaint.color = array.getColor(R.styleable.CircularProgressView_progColor, Color.BLUE)
        val startColor = array.getColor(R.styleable.CircularProgressView_progStartColor, Color.WHITE)
        val firstColor = array.getColor(R.styleable.CircularProgressView_progFirstColor, Color.WHITE)
        // White is the default for both attributes, so a gradient is built only when both are
        // given colours other than white; otherwise the solid progColor is used.
        if (startColor != Color.WHITE && firstColor != Color.WHITE) {
            mColorArray = intArrayOf(startColor, firstColor)
        }
        mProgress = array.getInteger(R.styleable.CircularProgressView_progress, 0)
        //回收数组
        array.recycle()
    }
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val w = measuredWidth - paddingLeft - paddingRight
        val h = measuredHeight - paddingTop - paddingBottom
        val side = Math.min(w, h)
        // The thicker stroke decides the inset, since a stroke is centred on the rect edge and
        // half of it lies outside.
        val paint = if (mBackPaint.strokeWidth > mProgPaint.strokeWidth) mBackPaint else mProgPaint
        val diameter = (side - paint.strokeWidth).toInt()
        // Example: measured 200x150, no padding, strokes 5 and 10: side 150, diameter 140, left =
        // (200 - 140) / 2 = 30, top = (150 - 140) / 2 = 5, so the 10px stroke spans exactly 0 to
        // 150 vertically.
        val left = paddingLeft + (w - diameter) / 2f
        val top = paddingTop + (h - diameter) / 2f
        mRectF = RectF(left, top, left + diameter, top + diameter)
        val colorArray = mColorArray
        if (colorArray != null && colorArray.size > 1) {
            // The gradient runs vertically from y 0 to y equal to the measured width, mirrored
            // beyond; rebuilding it here lets colours set before measurement get the real size.
            val shader = LinearGradient(0f, 0f, 0f,
                    measuredWidth.toFloat(), colorArray, null, Shader.TileMode.MIRROR)
            mProgPaint.shader = shader
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val rectF = mRectF
        if (rectF != null) {
            canvas.drawArc(rectF, 0f, 360f, false, mBackPaint)
            // Starts at 275 degrees clockwise from three o'clock, just past the top; 360f first
            // keeps the sweep a float, e.g. progress 37 gives 133.2 degrees.
            canvas.drawArc(rectF, 275f, 360f * mProgress / 100, false, mProgPaint)
        }
    }

    /***
     * 设置进度值(带动画)
     */
    fun setProgress(progress: Int, duration: Long) {
        if (duration <= 0) {
            this.progress = progress
        } else {
            // Animates from the value currently drawn, so a call made mid-animation starts from
            // wherever the ring is.
            val progressAnim = ValueAnimator.ofInt(mProgress, progress)
            progressAnim.addUpdateListener { animation ->
                mProgress = animation.animatedValue as Int
                invalidate()
            }
            // OvershootInterpolator carries the value past the target before settling back, so
            // mProgress briefly exceeds it.
            progressAnim.interpolator = OvershootInterpolator()
            progressAnim.duration = duration
            progressAnim.start()
        }
    }
    /**
     * 获取/设置当前进度
     */
    var progress: Int
        get() = mProgress
        set(progress) {
            mProgress = progress
            invalidate()
        }
    /***
     * 设置底层圆环粗细
     */
    fun setBackWidth(width: Float) {
        // Only redraws; the circle bounds, sized from the thicker stroke, are recomputed at the
        // next measure pass.
        this.mBackPaint.strokeWidth = width
        invalidate()
    }
    /***
     * 设置底层圆环颜色(颜色资源值)
     */
    fun setBackColor(colorId: Int) {
        this.mBackPaint.color = ContextCompat.getColor(context,colorId)
        invalidate()
    }
    /***
     * 设置进度圆环粗细
     */
    fun setProgressWidth(width: Float) {
        this.mProgPaint.strokeWidth = width
        invalidate()
    }
    /***
     * 设置进度圆环颜色
     */
    fun setProgressColor(colorId: Int) {
        this.mProgPaint.color = ContextCompat.getColor(context,colorId)
        // A shader overrides the paint colour, so it is cleared for the solid colour to show, and
        // so are the gradient colours that onMeasure would rebuild it from.
        this.mProgPaint.shader = null
        mColorArray = null
        invalidate()
    }
    /***
     * 设置进度圆环颜色
     */
    fun setProgColor(startColorId: Int, firstColorId: Int) {
        // The colours are also kept in mColorArray, so the next onMeasure rebuilds the shader for
        // the measured width; before the first measure, measuredWidth is 0 here.
        mColorArray = intArrayOf(ContextCompat.getColor(context,startColorId), ContextCompat.getColor(context,firstColorId))
        if (mColorArray != null) {
            val shader = LinearGradient(0f, 0f, 0f,
                    measuredWidth.toFloat(), mColorArray!!, null, Shader.TileMode.MIRROR)
            this.mProgPaint.shader = shader
            invalidate()
        }
    }
    /***
     * 渐变颜色，传颜色资源值
     * Gradient Color
     */
    fun setProgressColor(colors: IntArray?) {
        // Null or a single id is ignored, leaving the current colour or gradient as it is.
        if (colors != null && colors.size >= 2) {
            mColorArray = IntArray(colors.size)
            var i = 0
            val length = colors.size - 1
            // The post-increment gives the body i from 1 to size, so i - 1 visits each index once,
            // resolving each resource id to a colour.
            while (i++ <= length) {
                mColorArray!![i - 1] = ContextCompat.getColor(context,colors[i - 1])
            }
            if (mColorArray != null) {
                val shader = LinearGradient(0f, 0f, 0f,
                        measuredWidth.toFloat(), mColorArray!!, null, Shader.TileMode.MIRROR)
                this.mProgPaint.shader = shader
                invalidate()
            }
        }
    }
}
