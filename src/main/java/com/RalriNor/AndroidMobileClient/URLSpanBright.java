package com.RalriNor.AndroidMobileClient;

import android.text.TextPaint;
import android.text.style.URLSpan;

/**
 * A link span drawn in a bright colour, so the km/miles switch stands out on the dark forms.
 */
class URLSpanBright extends URLSpan {

	public URLSpanBright(String url) {
		super(url);
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		super.updateDrawState(ds);
		ds.setColor(0xff66ccff);
	}
}
