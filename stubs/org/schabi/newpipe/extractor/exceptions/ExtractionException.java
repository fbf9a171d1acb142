package org.schabi.newpipe.extractor.exceptions;

/**
 * Stand-in for the NewPipe extractor's ExtractionException (not served): the base of its errors.
 */
public class ExtractionException extends Exception {

    public ExtractionException(String message) {
        super(message);
    }
}
