package com.dalbemex.zbt.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.text.InputFilter
import android.text.InputType
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText
import com.dalbemex.component.common.util.textChangedListener

/**
 * Code input drawn as one box per digit. It is an EditText, so the keyboard types into it; once
 * every box is filled the code goes to the [InputCallBack].
 */
class PasswordText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatEditText(context, attrs) {

    /**
     * 验证码位数
     */
    private val codeLength = 6

    private var mInputCallBack: InputCallBack? = null

    private val mBoxPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 2f
    }
    private val mTextPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        textAlign = Paint.Align.CENTER
        color = Color.parseColor("#FF23242A")
    }

    init {
        inputType = InputType.TYPE_CLASS_NUMBER
        // The length never passes codeLength, so the callback fires exactly at 6 digits.
        filters = arrayOf(InputFilter.LengthFilter(codeLength))
        // The EditText's own cursor and background are hidden because onDraw paints the boxes.
        isCursorVisible = false
        background = null
        textChangedListener {
            afterTextChanged {
                // Fires once per completed code; clearPassword starts the next one.
                if (it?.length == codeLength) mInputCallBack?.onInputFinish(it.toString())
            }
        }
    }

    fun setInputCallBack(callBack: InputCallBack) {
        mInputCallBack = callBack
    }

    fun clearPassword() {
        // Empty text is shorter than codeLength, so clearing never fires the callback.
        setText("")
    }

    /**
     * Draws the boxes and the typed digits instead of the EditText's own text.
     */
    override fun onDraw(canvas: Canvas) {
        // Example: width 600 and height 80 give box 100, side 72 and text size 36.
        val box = width / codeLength.toFloat()
        val side = minOf(box, height.toFloat()) - 8f
        mTextPaint.textSize = side / 2
        val code = text?.toString() ?: ""
        for (i in 0 until codeLength) {
            val cx = box * i + box / 2
            val cy = height / 2f
            // The box waiting for the next digit is highlighted.
            mBoxPaint.color = if (i == code.length) Color.parseColor("#FF3D7EFF") else Color.parseColor("#FFE5E6EB")
            canvas.drawRect(cx - side / 2, cy - side / 2, cx + side / 2, cy + side / 2, mBoxPaint)
            if (i < code.length) {
                // This offset centres the digit vertically in its box.
                canvas.drawText(code[i].toString(), cx, cy - (mTextPaint.descent() + mTextPaint.ascent()) / 2, mTextPaint)
            }
        }
    }

    interface InputCallBack {
        fun onInputFinish(password: String)
    }
}
