package org.schabi.newpipe.extractor.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the NewPipe extractor's Utils (not served): regex helper used on page sources.
 */
public class Utils {

    /** The given group of the first of the regexes that matches the input. */
    public static String getStringResultFromRegexArray(String input, String[] regexes, int group)
            throws Parser.RegexException {
        for (String regex : regexes) {
            Matcher m = Pattern.compile(regex).matcher(input);
            if (m.find()) {
                return m.group(group);
            }
        }
        throw new Parser.RegexException("No regex matched the input");
    }
}
