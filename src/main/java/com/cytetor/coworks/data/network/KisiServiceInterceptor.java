package com.cytetor.coworks.data.network;

import com.cytetor.coworks.data.models.api.kisi.AuthObject;

import java.io.IOException;

import javax.inject.Inject;
import javax.inject.Singleton;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Signs every Kisi request with the login secret of the signed-in Kisi user. Until someone signs
 * in, requests go out unsigned (the sign-in call itself needs none).
 */
@Singleton
public class KisiServiceInterceptor implements Interceptor
{
    private AuthObject authObject;

    @Inject
    public KisiServiceInterceptor()
    {
    }

    public AuthObject getAuthObject()
    {
        return authObject;
    }

    public void setAuthObject(AuthObject authObject)
    {
        this.authObject = authObject;
    }

    @Override
    public Response intercept(Chain chain) throws IOException
    {
        Request.Builder builder = chain.request().newBuilder();
        if (authObject != null && authObject.getSecret() != null) {
            builder.addHeader("Authorization", "KISI-LOGIN " + authObject.getSecret());
        }
        return chain.proceed(builder.build());
    }
}
