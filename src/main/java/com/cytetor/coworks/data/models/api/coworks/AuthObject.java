package com.cytetor.coworks.data.models.api.coworks;

/**
 * Sign-in token headers of the Coworks API (access-token, client, uid), stored as JSON
 * and sent back by CoworksServiceInterceptor on every call.
 */
public class AuthObject
{
    private String uid;
    private String token;
    private String client;

    public AuthObject(String uid, String token, String client)
    {
        this.uid = uid;
        this.token = token;
        this.client = client;
    }

    public String getUid()
    {
        return uid;
    }

    public void setUid(String uid)
    {
        this.uid = uid;
    }

    public String getToken()
    {
        return token;
    }

    public String getClient()
    {
        return client;
    }
}
