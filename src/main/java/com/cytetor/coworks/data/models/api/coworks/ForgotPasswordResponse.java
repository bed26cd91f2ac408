package com.cytetor.coworks.data.models.api.coworks;

/**
 * Body of a password reset request; nothing in it is read.
 */
public class ForgotPasswordResponse
{
}
