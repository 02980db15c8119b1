/*
 * Outcome stored in WalkingRouteResult.error: NO_ERROR, or which server failed.
 */
package com.norrezo.network.data;

public enum ERRORNO {
    NO_ERROR,
    GOOGLE_SERVER_INTERNAL_ERROR,
    SEARCH_SERVER_INTERNAL_ERROR
}
