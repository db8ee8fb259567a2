package com.ic.genasync12;

/**
 * Callback of PostResponseAsyncTask. It has a single method, so callers may also pass a lambda.
 */
public interface AsyncResponse {

    /**
     * Receives the trimmed response body on the main thread, or "" when the request failed or the
     * server did not answer 200.
     */
    void processFinish(String output);
}
