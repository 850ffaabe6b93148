/*
 * A vertical pair of a single-line edit field and an error line under it, built in code. Each edit
 * and the keyboard's done key go to one TextChangedListener. Validity is worked out on demand from
 * the normalized text. The error line changes only through setErrorMessage, showInvalid and
 * clearError, never by typing.
 */
package no.calvadex.mobile.view.module;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import no.calvadex.mobile.R;

/**
 * Single-line input for an app id / instance name, with an error line under it. The input is
 * valid when it holds any non-blank text; it is shown upper-case without spaces.
 */
public class FormattedTextInput extends LinearLayout {

    /** Told about every edit and about the keyboard's done action. */
    public interface TextChangedListener {
        void onTextChanged();

        void onDone();
    }

    private final EditText input;
    private final TextView error;
    private TextChangedListener listener;

    public FormattedTextInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        input = new EditText(context);
        input.setSingleLine(true);
        // These flags are keyboard hints only, so pasted or hardware-typed text can still hold
        // lower case and spaces; getInputText normalizes it for that reason.
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS
                | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        input.setImeOptions(EditorInfo.IME_ACTION_DONE);
        error = new TextView(context);
        error.setTextColor(0xFFC62828);
        error.setVisibility(GONE);
        addView(input);
        addView(error);
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The listener may be unset, and edits made before setTextChangedListener are then
                // not reported.
                if (listener != null) {
                    listener.onTextChanged();
                }
            }
        });
        input.setOnEditorActionListener((v, actionId, event) -> {
            // Returning true only when a listener took the done action consumes it; otherwise
            // false lets the default handling, such as closing the keyboard, run.
            if (actionId == EditorInfo.IME_ACTION_DONE && listener != null) {
                listener.onDone();
                return true;
            }
            return false;
        });
    }

    public void setTextChangedListener(TextChangedListener listener) {
        this.listener = listener;
    }

    /** The entered text, upper-case, without spaces. */
    public String getInputText() {
        // Only the space character is removed, not tabs or other whitespace. The root locale makes
        // the upper-casing independent of the device language; " ab 12 " gives "AB12".
        return input.getText().toString().replace(" ", "").toUpperCase(java.util.Locale.ROOT);
    }

    public boolean isValid() {
        return !getInputText().isEmpty();
    }

    public boolean isInputValid() {
        return isValid();
    }

    /** Whether the user has entered anything. */
    public boolean isActive() {
        // This counts raw characters, so a field holding only spaces is active while isValid is
        // false.
        return input.getText().length() > 0;
    }

    public void showInvalid() {
        setErrorMessage(getContext().getString(R.string.fti_invalid));
    }

    public void setErrorMessage(String message) {
        error.setText(message);
        error.setVisibility(VISIBLE);
    }

    public void clearError() {
        error.setText(null);
        error.setVisibility(GONE);
    }

    public boolean hasError() {
        return error.getVisibility() == VISIBLE;
    }
}
