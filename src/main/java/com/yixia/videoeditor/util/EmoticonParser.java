/*
 * Builds one alternation regex from the quoted text codes of all emoticons, plus a map from code
 * to drawable id. replace puts an ImageSpan over each match in a copy of the text.
 */
package com.yixia.videoeditor.util;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.yixia.videoeditor.model.Emoticon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Replaces emoticon text codes in a text with their images. */
public class EmoticonParser {
	private final Context mContext;
	private final HashMap<String, Integer> mResIds = new HashMap<String, Integer>();
	private final Pattern mPattern;

	public EmoticonParser(Context context) {
		mContext = context;
		ArrayList<Emoticon> emoticons = new ArrayList<Emoticon>();
		Emoticon.getAllEmoticon(emoticons);
		StringBuilder regex = new StringBuilder();
		for (Emoticon e : emoticons) {
			// Empty codes are skipped, and for a repeated code the first emoticon's image wins.
			if (StringUtil.isEmpty(e.textString) || mResIds.containsKey(e.textString))
				continue;
			mResIds.put(e.textString, e.drawResId);
			if (regex.length() > 0)
				regex.append('|');
			regex.append(Pattern.quote(e.textString));
		}
		// With no codes there is no pattern, and replace returns the text unchanged.
		mPattern = regex.length() == 0 ? null : Pattern.compile(regex.toString());
	}

	public CharSequence replace(CharSequence text) {
		if (text == null)
			return null;
		SpannableStringBuilder builder = new SpannableStringBuilder(text);
		if (mPattern == null)
			return builder;
		Matcher matcher = mPattern.matcher(text);
		while (matcher.find()) {
			// Every match is one of the map's keys, because the pattern is built only from them.
			int resId = mResIds.get(matcher.group());
			builder.setSpan(new ImageSpan(mContext, resId), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return builder;
	}
}
