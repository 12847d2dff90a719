package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Scope;

/**
 * Stand-in for Google+ sign-in's entry point.
 */
public class Plus {
    public static final Api API = new Api("Plus.API");
    /**
     * A bare name here, while Google's own login scope is a full URL.
     */
    public static final Scope SCOPE_PLUS_LOGIN = new Scope("plus.login");
}
