/*
 * Checks text by requiring all of it to match a regular expression that is compiled once, in the
 * constructor.
 */
package com.RalriNor.AndroidMobileClient.view.widget.material.validation;

import java.util.regex.Pattern;

public class RegexpValidator extends METValidator {
    private Pattern pattern;

    public RegexpValidator(String errorMsg, String regexp) {
        super(errorMsg);
        pattern = Pattern.compile(regexp);
    }

    @Override
    public boolean isValid(CharSequence text, boolean isEmpty) {
        // matches() needs the entire text to fit the pattern, not just a substring, and isEmpty is
        // not consulted.
        return pattern.matcher(text).matches();
    }
}
