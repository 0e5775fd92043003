/*
 * Hands out the OpenApiManager singleton as the IDyApi entry point.
 */
package com.melvilia.gamesdk.openapi;

import com.melvilia.gamesdk.m.OpenApiManager;

public class DyApiImpl {

    public static IDyApi getDyApi() {
        return OpenApiManager.getInstance();
    }
}
