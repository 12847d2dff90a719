/*
 * Builds the Api client by delegating to App.getStandardApi with the given interceptor.
 */
package com.zalrotro.schoolboybattle.api;

import com.zalrotro.schoolboybattle.App;

/**
 * API client builder
 */
public class ApiBuilder {

    public static Api build(App.ApiInterceptor apiInterceptor) {
        return App.getStandardApi(apiInterceptor);
    }
}
