package com.APIListeners;

import com.model.APIResult;

/**
 * Answers an API call with its result.
 */
public interface APIResponse {
    /**
     * Receives the outcome of one API call.
     */
    void onResponse(APIResult result);
}
