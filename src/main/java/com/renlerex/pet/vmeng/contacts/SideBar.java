/*
 * Vertical index of 27 labels that splits its height into equal rows, draws each label in its row,
 * and turns a finger's y into a row index; the listener hears each newly entered row, and lifting
 * or cancelling the touch clears the highlight.
 */
package com.renlerex.pet.vmeng.contacts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The letter column at the right of the breed list ("A".."Z", "#"). A touch maps its height to a
 * letter and reports each newly touched letter to the OnTouchingLetterChangedListener.
 */
public class SideBar extends View {

	private static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I",
			"J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V",
			"W", "X", "Y", "Z", "#" };

	private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
	/**
	 * -1 means no row is highlighted; otherwise it is an index into LETTERS.
	 */
	private int choose = -1;// 选中的字母
	private Paint paint = new Paint();

	public SideBar(Context context) {
		super(context);
	}

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SideBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int height = getHeight();
		int width = getWidth();
		// Integer division, e.g. a 540 px height gives rows of 20 px; yPos is then each row's
		// bottom edge, used as the text baseline.
		int singleHeight = height / LETTERS.length;
		float textSize = 12 * getResources().getDisplayMetrics().scaledDensity;
		for (int i = 0; i < LETTERS.length; i++) {
			paint.reset();
			paint.setAntiAlias(true);
			paint.setTypeface(Typeface.DEFAULT_BOLD);
			paint.setTextSize(textSize);
			// Only the chosen row is drawn blue; the paint is reset for every label so no setting
			// carries over.
			paint.setColor(i == choose ? Color.rgb(0x33, 0x99, 0xff) : Color.rgb(0x66, 0x66, 0x66));
			float xPos = width / 2 - paint.measureText(LETTERS[i]) / 2;
			float yPos = singleHeight * i + singleHeight;
			canvas.drawText(LETTERS[i], xPos, yPos, paint);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		final int action = event.getAction();
		final float y = event.getY();
		final int oldChoose = choose;
		// 点击y坐标所占总高度的比例*LETTERS的长度就是点中的字母序号
		final int c = (int) (y / getHeight() * LETTERS.length);

		// With height 540, a touch at y 100 gives 100/540*27 = 5, "F"; y equal to the height gives
		// 27, which the range check below ignores.
		switch (action) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			choose = -1;
			invalidate();
			break;
		default:
			// Moves within the same row do nothing; the highlight still changes when no listener
			// is set.
			if (oldChoose != c && c >= 0 && c < LETTERS.length) {
				if (onTouchingLetterChangedListener != null) {
					onTouchingLetterChangedListener.onTouchingLetterChanged(LETTERS[c]);
				}
				choose = c;
				invalidate();
			}
			break;
		}
		// Returning true claims every gesture, so the later move and up events keep arriving here.
		return true;
	}

	public void setOnTouchingLetterChangedListener(
			OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
		this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
	}

	/**
	 * Told the letter under a touch whenever it changes.
	 */
	public interface OnTouchingLetterChangedListener {
		public void onTouchingLetterChanged(String s);
	}

}
