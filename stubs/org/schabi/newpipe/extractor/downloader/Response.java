/*
 * Status, message and body only; the real Response also keeps headers and final URL.
 */
package org.schabi.newpipe.extractor.downloader;

/**
 * Stand-in for the NewPipe extractor's downloader Response (not served): status and body text.
 */
public class Response {

    private final int responseCode;
    private final String responseMessage;
    private final String responseBody;

    public Response(int responseCode, String responseMessage, String responseBody) {
        this.responseCode = responseCode;
        this.responseMessage = responseMessage;
        this.responseBody = responseBody;
    }

    public int responseCode() {
        return responseCode;
    }

    public String responseMessage() {
        return responseMessage;
    }

    public String responseBody() {
        return responseBody;
    }
}
