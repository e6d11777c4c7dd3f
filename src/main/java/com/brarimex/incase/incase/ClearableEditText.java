/*
 * Adds a clear icon as the right compound drawable of an EditText and shows it from onTextChanged
 * whenever the text is not empty. onTouchEvent handles two cases: a press on an unfocusable field
 * makes it focusable and focused, and a release over the icon's area empties the field. setFocus
 * sets both focusable flags together, so the isFocusable check in onTouchEvent sees the same state
 * that setFocus left.
 */
package com.brarimex.incase.incase;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/*
 * An edit field with a clear control: while it holds text, a clear icon shows at its right end,
 * and touching the icon empties it. A field made unfocusable (setFocus(false), setFocusable(false))
 * becomes editable again when it is touched.
 */
public class ClearableEditText extends EditText {

    private Drawable clearDrawable;

    public ClearableEditText(Context context) {
        super(context);
        init(context);
    }

    public ClearableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ClearableEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        clearDrawable = ContextCompat.getDrawable(context, android.R.drawable.ic_menu_close_clear_cancel);
        // Converts 24 dp to pixels, e.g. 72 px at density 3. The bounds must be set because
        // setCompoundDrawables does not size the drawable itself.
        int size = (int) (24 * context.getResources().getDisplayMetrics().density);
        clearDrawable.setBounds(0, 0, size, size);
        setClearIconVisible(getText().length() > 0);
    }

    private void setClearIconVisible(boolean visible) {
        // onTextChanged can run from the super constructor before init has loaded the drawable,
        // and this guard covers that call.
        if (clearDrawable == null) {
            return;
        }
        Drawable[] drawables = getCompoundDrawables();
        // Keeps the left, top and bottom drawables and replaces only the right one.
        setCompoundDrawables(drawables[0], drawables[1], visible ? clearDrawable : null, drawables[3]);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        setClearIconVisible(text.length() > 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN && !isFocusable()) {
            setFocus(true);
            requestFocus();
        }
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() >= getWidth() - getPaddingRight() - clearDrawable.getBounds().width()) {
            clearText();
            return true;
        }
        return super.onTouchEvent(event);
    }

    public void settype() {
        setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
    }

    public void setPasswordType() {
        setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    }

    public void setFocus(boolean focus) {
        setFocusable(focus);
        setFocusableInTouchMode(focus);
        // Focus is cleared only when disabling; enabling leaves focusing to the caller, as
        // onTouchEvent does with requestFocus.
        if (!focus) {
            clearFocus();
        }
    }

    public void clearText() {
        setText("");
    }
}
