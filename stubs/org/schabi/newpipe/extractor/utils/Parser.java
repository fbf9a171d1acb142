package org.schabi.newpipe.extractor.utils;

import org.schabi.newpipe.extractor.exceptions.ExtractionException;

/**
 * Stand-in for the NewPipe extractor's Parser (not served): only its "no regex matched" error.
 */
public class Parser {

    public static class RegexException extends ExtractionException {
        public RegexException(String message) {
            super(message);
        }
    }
}
