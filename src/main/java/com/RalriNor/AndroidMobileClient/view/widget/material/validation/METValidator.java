package com.RalriNor.AndroidMobileClient.view.widget.material.validation;

/**
 * A rule for the text of a MaterialEditText, with the message to show when the text breaks it.
 */
public abstract class METValidator {

    protected String errorMessage;

    public METValidator(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * @param text    the current text
     * @param isEmpty whether the text is empty
     */
    public abstract boolean isValid(CharSequence text, boolean isEmpty);
}
