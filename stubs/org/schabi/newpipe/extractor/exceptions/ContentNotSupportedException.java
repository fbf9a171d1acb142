package org.schabi.newpipe.extractor.exceptions;

/**
 * Stand-in for the NewPipe extractor's ContentNotSupportedException (not served): content the
 * extractor can't read.
 */
public class ContentNotSupportedException extends ExtractionException {

    public ContentNotSupportedException(String message) {
        super(message);
    }
}
